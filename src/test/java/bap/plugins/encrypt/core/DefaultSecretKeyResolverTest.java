/*
 * Checks how DefaultSecretKeyResolver picks an algorithm and key from a name, and which SM2 key it
 * picks for each direction.
 */
package bap.plugins.encrypt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bap.plugins.encrypt.bean.CryptoInfoBean;
import bap.plugins.encrypt.config.EncryptProperties;
import bap.plugins.encrypt.enums.EncryptType;

import org.junit.jupiter.api.Test;

class DefaultSecretKeyResolverTest {

    /**
     * Only the AES, SM4 and SM2 keys are set, so other algorithms fall back to the builder
     * defaults.
     */
    private final DefaultSecretKeyResolver resolver = new DefaultSecretKeyResolver(EncryptProperties.builder()
            .aesKey("aes").sm4Key("sm4").sm2OwnPrivateKey("own-private").sm2OtherPublicKey("other-public").build());

    @Test
    void namesPickTypeAndKeyWithTheLaterMatchWinning() {
        // The name holds both SM4 and Aes, and SM4 is chosen; the key lookup on the next line
        // follows the same choice.
        assertEquals(EncryptType.SM4, resolver.getEncryptType("DecryptSM4,DecryptAes"));
        assertEquals("sm4", resolver.getSecretKey("DecryptSM4,DecryptAes"));
        // A name that matches no algorithm falls back to SM2.
        assertEquals(EncryptType.SM2, resolver.getEncryptType("other"));
        assertEquals("", resolver.getSecretKey("other"));
    }

    @Test
    void onlyEncryptPicksTheSm2PublicKey() {
        CryptoInfoBean sm2 = new CryptoInfoBean(EncryptType.SM2, null, new String[0]);
        assertEquals("other-public", resolver.getSecretKey(sm2, "encrypt"));
        assertEquals("own-private", resolver.getSecretKey(sm2, "decrypt"));
        // The direction match is case-sensitive, so only the exact "encrypt" yields the other
        // side's public key; "Encrypt" and null both give the own private key.
        assertEquals("own-private", resolver.getSecretKey(sm2, "Encrypt"));
        assertEquals("own-private", resolver.getSecretKey(sm2, null));
    }
}
