/*
 * Decrypts request bodies for handler parameters annotated with Decrypt before the converter
 * deserializes them. beforeBodyRead reads the raw bytes and asks CryptoUtil for the algorithm, key
 * and field list. It then takes one of two paths: it decrypts the listed JSON fields in place
 * through JsonPath, or it decrypts a single field or the whole body into a new body. The result
 * goes back as a DecryptHttpInputMessage that keeps the original headers, and any failure is
 * logged and rethrown as one EncryptBodyFailException.
 */
package bap.plugins.encrypt.core;

import bap.plugins.encrypt.annotation.decrypt.Decrypt;
import bap.plugins.encrypt.bean.CryptoInfoBean;
import bap.plugins.encrypt.bean.DecryptHttpInputMessage;
import bap.plugins.encrypt.config.EncryptProperties;
import bap.plugins.encrypt.exception.DecryptBodyFailException;
import bap.plugins.encrypt.exception.EncryptBodyFailException;
import bap.plugins.encrypt.util.CryptoUtil;

import cn.hutool.core.annotation.AnnotationUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.minidev.json.JSONArray;

import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdvice;

/**
 * 请求内容解密
 */
@Slf4j
@AllArgsConstructor
@Order(1)
@ControllerAdvice
public class DecryptRequestBodyAdvice implements RequestBodyAdvice {

    private final EncryptProperties properties;

    private final ObjectMapper objectMapper;

    private final ISecretKeyResolver secretKeyResolver;

    /**
     * Spring calls beforeBodyRead only when this returns true, so parameters without Decrypt are
     * read untouched.
     */
    @Override
    public boolean supports(MethodParameter methodParameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // 根据注解判断是否解密处理
        return AnnotationUtil.hasAnnotation(methodParameter.getAnnotatedElement(), Decrypt.class);
    }

    /**
     * This hook and afterBodyRead pass values through unchanged; all the decryption happens before
     * reading.
     */
    @Override
    public Object handleEmptyBody(Object body, HttpInputMessage inputMessage, MethodParameter parameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        return body;
    }

    /**
     * 包装请求消息体为 DecryptHttpInputMessage, 并解密请求消息参数
     *
     * @param inputMessage  HttpInputMessage
     * @param parameter     MethodParameter
     * @param targetType    Type
     * @param converterType Class
     * @return HttpInputMessage
     */
    @Override
    public HttpInputMessage beforeBodyRead(HttpInputMessage inputMessage, MethodParameter parameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        try {
            InputStream messageBody;
            try {
                messageBody = inputMessage.getBody();
                // A stream that reports no available bytes is treated as an empty body and
                // forwarded unchanged, without resolving any crypto settings.
                if (messageBody.available() <= 0) {
                    return inputMessage;
                }
            } catch (IOException e) {
                throw new DecryptBodyFailException("获取请求体异常");
            }
            CryptoInfoBean cryptoInfoBean = CryptoUtil.getDecryptInfo(parameter, properties, secretKeyResolver);
            if (cryptoInfoBean == null) {
                throw new DecryptBodyFailException("获取解密注解配置为空");
            }
            // 请求消息数据
            byte[] bodyByteArray;
            try {
                bodyByteArray = StreamUtils.copyToByteArray(messageBody);
            } catch (IOException e) {
                throw new DecryptBodyFailException("请求体数据类型转换异常");
            }

            String jsonstr;

            // A non-empty params list selects field mode. Each entry is a path relative to the
            // root: for example, "user.phone" becomes "$.user.phone", and that value is decrypted
            // and written back as plain text while every other field stays as sent.
            if (cryptoInfoBean.getParams().length > 0) {
                jsonstr = new String(bodyByteArray, StandardCharsets.UTF_8);
                DocumentContext result = JsonPath.parse(jsonstr);
                for (String param : cryptoInfoBean.getParams()) {
                    String path = "$." + param;
                    Object text = JsonPath.read(jsonstr, path);
                    // Null or empty values are left as they are. A path absent from the body makes
                    // JsonPath.read throw, which ends in the outer catch.
                    if (StringUtils.isEmpty(text)) continue;

                    // 如果数据是集合
                    if (path.contains("[*]")) {
                        JSONArray array = (JSONArray) text;
                        // The concrete path of each match, in the same order as the array.
                        List<String> paths = JsonPath.using(Configuration.defaultConfiguration().addOptions(Option.AS_PATH_LIST, Option.SUPPRESS_EXCEPTIONS)).parse(jsonstr).read(path);
                        for (int i = 0; i < array.size(); i++) {
                            // An empty element is skipped, but i still advances, so i stays
                            // aligned with the entries of paths.
                            if (StringUtils.isEmpty(array.get(i))) continue;
                            String readValue;
                            try {
                                readValue = new String(CryptoUtil.decryptData(array.get(i).toString()
                                        .getBytes(StandardCharsets.UTF_8), cryptoInfoBean, secretKeyResolver)
                                        , StandardCharsets.UTF_8);
                            } catch (Exception e) {
                                throw new DecryptBodyFailException("请求参数解密异常");
                            }
                            // The concrete path, such as $['items'][1]['card'], targets element i
                            // only; setting the wildcard path would write one value into every
                            // match.
                            String savePath = paths.get(i);
                            result.set(savePath, readValue);
                        }
                    } else {
                        String readValue;
                        try {
                            readValue = new String(CryptoUtil.decryptData(text.toString()
                                    .getBytes(StandardCharsets.UTF_8), cryptoInfoBean, secretKeyResolver)
                                    , StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            throw new DecryptBodyFailException("请求参数解密异常");
                        }
                        result.set(path, readValue);
                    }
                }
                // The whole document, with only the listed fields replaced, is serialized again
                // and becomes the body that the converter reads.
                InputStream inputStream = new ByteArrayInputStream(result.jsonString().getBytes(StandardCharsets.UTF_8));
                return new DecryptHttpInputMessage(inputStream, inputMessage.getHeaders());
            } else {

                // In envelope mode an empty key means the entire body is ciphertext. Otherwise
                // only the value at "$." + key is decrypted and the rest of the envelope is
                // dropped: {"data":"<cipher>"} becomes the decrypted text itself.
                String bodyJsonKey = properties.getBodyJsonKey();

                // 获取解密后的数据
                byte[] decryptedBody;
                // 数据源为整个 body 体
                if (StringUtils.isEmpty(bodyJsonKey)) {
                    try {
                        decryptedBody = CryptoUtil.decryptData(bodyByteArray, cryptoInfoBean, secretKeyResolver);
                    } catch (Exception e) {
                        throw new DecryptBodyFailException("请求参数解密异常");
                    }
                } else {
                    decryptedBody = null;
                    jsonstr = new String(bodyByteArray, StandardCharsets.UTF_8);
                    Object content = JsonPath.read(jsonstr, "$." + bodyJsonKey);
                    // A key that is present but null leaves decryptedBody null, and the check
                    // below turns that into a failure.
                    if (content != null) {
                        try {
                            decryptedBody = CryptoUtil.decryptData(content.toString()
                                    .getBytes(StandardCharsets.UTF_8), cryptoInfoBean, secretKeyResolver);
                        } catch (Exception e) {
                            throw new DecryptBodyFailException("请求参数解密异常");
                        }
                    }
                }
                // 解密数据为空
                if (decryptedBody == null) {
                    throw new DecryptBodyFailException("请求参数解密异常");
                }

                InputStream inputStream = new ByteArrayInputStream(decryptedBody);

                return new DecryptHttpInputMessage(inputStream, inputMessage.getHeaders());
            }
        } catch (Exception e) {
            log.error("请求参数解密异常", e);
            throw new EncryptBodyFailException("请求参数解密异常");
        }
    }

    @Override
    public Object afterBodyRead(Object body, HttpInputMessage inputMessage, MethodParameter parameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        return body;
    }

}
