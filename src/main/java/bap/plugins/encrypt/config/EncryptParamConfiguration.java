/*
 * Plugs parameter decryption into Spring MVC. When MVC collects argument resolvers, it calls
 * addArgumentResolvers, which appends a DecryptParamResolver built from the shared properties, the
 * application's ObjectMapper and the key resolver. Every other WebMvcConfigurer callback is
 * overridden with an empty body or a null return, so MVC's defaults and any other configurers stay
 * in charge of those concerns.
 */
package bap.plugins.encrypt.config;

import bap.plugins.encrypt.core.DecryptParamResolver;
import bap.plugins.encrypt.core.ISecretKeyResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.validation.MessageCodesResolver;
import org.springframework.validation.Validator;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@AllArgsConstructor
public class EncryptParamConfiguration implements WebMvcConfigurer {

    /**
     * These three fields are filled through the Lombok all-args constructor, which Spring uses as
     * the only constructor for this configuration bean.
     */
    private final EncryptProperties encryptProperties;

    private final ObjectMapper objectMapper;

    private final ISecretKeyResolver secretKeyResolver;

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Custom resolvers are consulted after Spring's built-in annotation-based ones.
        // DecryptParamResolver therefore sees only parameters that those resolvers do not already
        // claim.
        argumentResolvers.add(new DecryptParamResolver(encryptProperties, objectMapper, secretKeyResolver));
    }

    /**
     * This override and the empty ones below register nothing, so they leave the corresponding MVC
     * setup unchanged.
     */
    @Override
    public void addFormatters(FormatterRegistry registry) {}

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {}

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {}

    /**
     * Returning null means this configurer supplies no validator, so MVC keeps its default one.
     */
    @Override
    public Validator getValidator() {
        return null;
    }

    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {}

    @Override
    public void configureAsyncSupport(AsyncSupportConfigurer configurer) {}

    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {}

    @Override
    public void addReturnValueHandlers(List<HandlerMethodReturnValueHandler> returnValueHandlers) {}

    @Override
    public void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers) {}

    @Override
    public void extendHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers) {}

    @Override
    public void addInterceptors(InterceptorRegistry registry) {}

    /**
     * As with the validator, null leaves MVC's default message-codes resolver in place.
     */
    @Override
    public MessageCodesResolver getMessageCodesResolver() {
        return null;
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {}

    @Override
    public void configureViewResolvers(ViewResolverRegistry registry) {}

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {}

    @Override
    public void configureDefaultServletHandling(DefaultServletHandlerConfigurer configurer) {}

    @Override
    public void addCorsMappings(CorsRegistry registry) {}

}
