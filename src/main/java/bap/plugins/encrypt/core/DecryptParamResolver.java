/*
 * Fills the parameters of a Decrypt-annotated handler from an encrypted request parameter.
 * supportsParameter tests the parameter's annotated element, which for a MethodParameter is the
 * method itself, so every parameter of such a method matches. resolveArgument reads the parameter
 * named by bodyJsonKey, builds the algorithm and key from the annotation through CryptoUtil,
 * decrypts, and has Jackson read the plain bytes as the parameter's declared type. Any failure
 * reaches the caller as DecryptBodyFailException.
 */
package bap.plugins.encrypt.core;

import bap.plugins.encrypt.annotation.decrypt.Decrypt;
import bap.plugins.encrypt.bean.CryptoInfoBean;
import bap.plugins.encrypt.config.EncryptProperties;
import bap.plugins.encrypt.exception.DecryptBodyFailException;
import bap.plugins.encrypt.util.CryptoUtil;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 请求参数解密: fills a parameter of a Decrypt method that Spring's own resolvers leave, from the
 * ciphertext in the request parameter named bodyJsonKey.
 */
@Slf4j
@AllArgsConstructor
public class DecryptParamResolver implements HandlerMethodArgumentResolver {

    private final EncryptProperties properties;

    private final ObjectMapper objectMapper;

    /**
     * Asked twice per request: once for the annotation's key, then for the key used in the
     * "decrypt" direction.
     */
    private final ISecretKeyResolver secretKeyResolver;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return AnnotationUtil.hasAnnotation(parameter.getAnnotatedElement(), Decrypt.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        String data = webRequest.getParameter(properties.getBodyJsonKey());
        if (StrUtil.isBlank(data)) {
            // Thrown before the try block, so it keeps this message instead of the generic one
            // below.
            throw new DecryptBodyFailException("请求参数为空");
        }
        try {
            CryptoInfoBean cryptoInfoBean = CryptoUtil.getDecryptInfo(parameter, properties, secretKeyResolver);
            byte[] plain = CryptoUtil.decryptData(data.getBytes(StandardCharsets.UTF_8), cryptoInfoBean, secretKeyResolver);
            // Uses the generic type, so a parameter such as a List of beans keeps its element
            // type.
            return objectMapper.readValue(plain, objectMapper.constructType(parameter.getGenericParameterType()));
        } catch (Exception e) {
            log.error("请求参数解密异常", e);
            throw new DecryptBodyFailException("请求参数解密异常");
        }
    }
}
