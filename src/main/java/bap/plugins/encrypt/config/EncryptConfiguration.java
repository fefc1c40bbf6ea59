/*
 * Wires the request-decryption plugin into Spring. It imports the argument-resolver setup and both
 * body advices, builds one EncryptProperties from the encrypt.properties resource, and exposes a
 * DefaultSecretKeyResolver over it. The advice and the parameter configuration receive both beans
 * by constructor injection.
 */
package bap.plugins.encrypt.config;

import bap.plugins.encrypt.core.DecryptRequestBodyAdvice;
import bap.plugins.encrypt.core.DefaultSecretKeyResolver;
import bap.plugins.encrypt.core.EncryptResponseBodyAdvice;
import bap.plugins.encrypt.core.ISecretKeyResolver;
import bap.util.properties.PropertiesUtil;

import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({EncryptParamConfiguration.class, DecryptRequestBodyAdvice.class, EncryptResponseBodyAdvice.class})
public class EncryptConfiguration {

    // Both DecryptRequestBodyAdvice and DecryptParamResolver take their key strings from this
    // resolver.
    @Bean
    public ISecretKeyResolver secretKeyResolver(EncryptProperties encryptProperties) {
        return new DefaultSecretKeyResolver(encryptProperties);
    }

    @Bean
    public EncryptProperties initEncryptProperties() {
        // A key missing from the file yields null, and passing null to the builder overrides the
        // "data" initializers in EncryptProperties; a null body-json-key makes the body advice
        // decrypt the whole body.
        Properties properties = PropertiesUtil.getProperties("encrypt.properties");
        return EncryptProperties.builder()
                .bodyJsonKey(properties.getProperty("security.api.encrypt.body-json-key"))
                .respDataKey(properties.getProperty("security.api.encrypt.resp-data-key"))
                .aesKey(properties.getProperty("security.api.encrypt.aes-key"))
                .desKey(properties.getProperty("security.api.encrypt.des-key"))
                .rsaPrivateKey(properties.getProperty("security.api.encrypt.rsa-private-key"))
                .sm4Key(properties.getProperty("security.api.encrypt.sm4-key"))
                .sm2OwnPrivateKey(properties.getProperty("security.api.encrypt.sm2-own-private-key"))
                .sm2OtherPublicKey(properties.getProperty("security.api.encrypt.sm2-other-public-key"))
                .build();
    }
}
