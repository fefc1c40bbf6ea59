/*
 * Encrypts the JSON response of any handler whose return type carries Encrypt, just before Spring
 * writes the body. beforeBodyWrite turns the body into JSON text and asks CryptoUtil for the
 * cipher settings built from the annotation, the properties and the key resolver. It then either
 * replaces only the listed JSON paths with ciphertext strings or encrypts the whole document.
 * Whole-document ciphertext goes out bare, or wrapped in an object under the configured response
 * key. Any failure ends as an EncryptBodyFailException, with the cause logged.
 */
package bap.plugins.encrypt.core;

import bap.plugins.encrypt.annotation.encrypt.Encrypt;
import bap.plugins.encrypt.bean.CryptoInfoBean;
import bap.plugins.encrypt.config.EncryptProperties;
import bap.plugins.encrypt.exception.EncryptBodyFailException;
import bap.plugins.encrypt.util.CryptoUtil;
import bap.plugins.encrypt.util.DataTypeUtil;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.Predicate;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@Order(1)
@ControllerAdvice
public class EncryptResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    private final static Logger log = LoggerFactory.getLogger(EncryptResponseBodyAdvice.class);

    /**
     * Supplies the response key used to wrap whole-document ciphertext, and is passed to
     * CryptoUtil when the cipher settings are built.
     */
    private final EncryptProperties properties;

    private final ObjectMapper objectMapper;

    private final ISecretKeyResolver secretKeyResolver;


    /**
     * 确认是否使用此Advice
     */
    @Override
    public boolean supports(MethodParameter returnType, Class converterType) {
        // Only handlers whose return type is marked with Encrypt get their body rewritten; all
        // others pass through untouched.
        return AnnotationUtil.hasAnnotation(returnType.getAnnotatedElement(), Encrypt.class);
    }

    /**
     * 加密响应体数据处理方法
     */
    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        try {
            // A null body is written as is, with no key lookup or encryption.
            if (body == null) {
                return null;
            }

            //获取加密配置，需要关注读取区域
            CryptoInfoBean cryptoInfoBean =CryptoUtil.getEncryptInfo(returnType,properties, secretKeyResolver);
            if (cryptoInfoBean == null) {
                throw new EncryptBodyFailException("获取加密注解配置为空");
            }
            String respDataKey = properties.getRespDataKey();
            String respStr="";
            try {
                // A String body is taken as JSON text; any other body is written as JSON first.
                respStr = body instanceof String ? (String) body : objectMapper.writeValueAsString(body);
            } catch (Exception e) {
                throw new EncryptBodyFailException("响应体数据类型转换异常");
            }
            // result is the copy that gets edited, while the reads below go to the unchanged
            // respStr, so each param sees the original values even after earlier params were
            // replaced.
            DocumentContext result = JsonPath.parse(respStr);
            //局部加密
            if (cryptoInfoBean.getParams().length>0){
                for (String param : cryptoInfoBean.getParams()) {
                    // Each param is taken relative to the root, e.g. "data.phone" becomes
                    // "$.data.phone".
                    String path = "";
                    if (param.startsWith("[*]")){
                        path= "$."+param ;
                    }else{
                        path= "$."+param;
                    }
                    Object text = JsonPath.read(respStr,path);
                    // A null or empty-string value is left as it is.
                    if (StringUtils.isEmpty(text)){
                        continue;
                    }
                    if (path.contains("[*]")){
                        // With a wildcard the read returns every match as one JSONArray, e.g.
                        // "$.list[*].phone" over two items gives two phone values.
                        JSONArray array = (JSONArray)text;
                        // The concrete path of each match, in the same order as the array.
                        List<String> paths = JsonPath.using(Configuration.defaultConfiguration().addOptions(Option.AS_PATH_LIST, Option.SUPPRESS_EXCEPTIONS)).parse(respStr).read(path);
                        // Index i pairs each value with its concrete path, such as
                        // "$['list'][0]['phone']", so both lists must come from the same text and
                        // path to stay aligned.
                        for(int i=0;i<array.size();i++){
                            if (StringUtils.isEmpty(array.get(i))) continue;
                            String readValue ="";
                            try {
                                // Each element is encrypted from the UTF-8 bytes of its string
                                // form, so a number or nested object becomes one ciphertext
                                // string.
                                readValue = CryptoUtil.encryptData(array.get(i).toString().getBytes(StandardCharsets.UTF_8), cryptoInfoBean, secretKeyResolver);
                            }catch (Exception e){
                                log.error("响应数据加密异常", e);
                                throw new EncryptBodyFailException("响应数据加密异常");
                            }
                            String savePath = paths.get(i);
                            result.set(savePath, readValue);
                        }
                    }else{
                        String readValue="";
                        try {
                            // Single-path case: the matched value, of any JSON type, is replaced
                            // by the ciphertext of its string form.
                            readValue = CryptoUtil.encryptData(text.toString().getBytes(StandardCharsets.UTF_8), cryptoInfoBean, secretKeyResolver);
                        }catch (Exception e){
                            throw new EncryptBodyFailException("响应数据加密异常");
                        }

                        result.set(path, readValue);
                    }

                }
                // The response is the full document, with only the listed fields replaced by
                // ciphertext strings. A non-String body goes back as a document for the JSON converter.
                return body instanceof String ? result.jsonString() : result.json();
            }else{
                // Global mode: the whole document is encrypted as one value.
                JSONObject rs = new JSONObject();
                //全局加密
                String path = "$";
                byte[] bodyJsonBytes ;
                try {
                    // The root is read back with the type DataTypeUtil picks for it and turned to
                    // text; those UTF-8 bytes are what gets encrypted.
                    Object read = result.read(path, DataTypeUtil.getJSONType(result,"$"));
                    bodyJsonBytes=read.toString().getBytes(StandardCharsets.UTF_8);
                }catch (Exception e) {
                    throw new EncryptBodyFailException("响应体数据类型转换异常");
                }
                // With a response key set, e.g. "data", the reply becomes {"data":"<ciphertext>"};
                // a String body gets this as JSON text, otherwise the JSONObject goes to the
                // converter.
                if(!StrUtil.isBlank(respDataKey)) {
                    //如果前端需要指定返回数据key 添加至json对象中处理
                    try {
                        rs.put(respDataKey, CryptoUtil.encryptData(bodyJsonBytes,cryptoInfoBean,secretKeyResolver));
                    }catch (Exception e){
                        log.error("响应数据加密异常", e);
                        throw new EncryptBodyFailException("响应数据加密异常");
                    }
                    return body instanceof String ? rs.toJSONString() : rs;
                }else {
                    //进行通用加密处理
                    try {
                        // Without a key the bare ciphertext string replaces the body entirely.
                        return CryptoUtil.encryptData(bodyJsonBytes,cryptoInfoBean,secretKeyResolver);
                    }catch (Exception e){
                        throw new EncryptBodyFailException("响应数据加密异常");
                    }
                }
            }

        } catch (Exception e) {
            // Every exception, including the EncryptBodyFailExceptions thrown above, is logged and
            // rethrown with one generic message, so the inner messages reach only the log.
            log.error("响应数据加密方法异常", e);
            throw new EncryptBodyFailException("响应数据加密异常");
        }
    }

    /**
     * The three collaborators are set once here and never reassigned.
     */
    public EncryptResponseBodyAdvice(EncryptProperties properties, ObjectMapper objectMapper, ISecretKeyResolver secretKeyResolver) {
        this.properties = properties;
        this.objectMapper = objectMapper;
        this.secretKeyResolver = secretKeyResolver;
    }
}
