/*
 * Round-trips each algorithm between CryptoUtil and a client built directly on hutool. The client
 * encrypts and CryptoUtil decrypts; then CryptoUtil encrypts and the client decrypts. Both results
 * must equal the plain bytes. Keys are fixed or generated here and reach CryptoUtil only through
 * DefaultSecretKeyResolver and EncryptProperties.
 */
package bap.plugins.encrypt.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import bap.plugins.encrypt.bean.CryptoInfoBean;
import bap.plugins.encrypt.config.EncryptProperties;
import bap.plugins.encrypt.core.DefaultSecretKeyResolver;
import bap.plugins.encrypt.core.ISecretKeyResolver;
import bap.plugins.encrypt.enums.EncryptType;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.crypto.asymmetric.SM2;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class CryptoUtilTest {

    /**
     * Non-ASCII JSON, so the UTF-8 conversions on both sides are covered.
     */
    private static final byte[] PLAIN = "{\"name\":\"张三\",\"count\":1}".getBytes(StandardCharsets.UTF_8);

    @Test
    void eachAlgorithmRoundTripsWithAClient() {
        // A fresh RSA key pair and two SM2 pairs (own and other) are generated for each run.
        RSA rsa = new RSA();
        SM2 own = SmUtil.sm2();
        SM2 other = SmUtil.sm2();
        // The keys are 16, 8 and 16 UTF-8 bytes: the raw key sizes AES, DES and SM4 take.
        ISecretKeyResolver resolver = new DefaultSecretKeyResolver(EncryptProperties.builder()
                .aesKey("0123456789abcdef").desKey("01234567").sm4Key("fedcba9876543210")
                .rsaPrivateKey(rsa.getPrivateKeyBase64())
                .sm2OwnPrivateKey(own.getPrivateKeyBase64()).sm2OtherPublicKey(other.getPublicKeyBase64())
                .build());

        SymmetricCrypto aes = SecureUtil.aes("0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        assertRoundTrip(EncryptType.AES, resolver, aes::encryptBase64, aes::decrypt);
        // hex ciphertext is taken in too
        assertRoundTrip(EncryptType.AES, resolver, aes::encryptHex, aes::decrypt);
        SymmetricCrypto des = SecureUtil.des("01234567".getBytes(StandardCharsets.UTF_8));
        assertRoundTrip(EncryptType.DES, resolver, des::encryptBase64, des::decrypt);
        SymmetricCrypto sm4 = SmUtil.sm4("fedcba9876543210".getBytes(StandardCharsets.UTF_8));
        assertRoundTrip(EncryptType.SM4, resolver, sm4::encryptBase64, sm4::decrypt);
        // the client holds the RSA public key
        RSA rsaClient = new RSA(null, rsa.getPublicKeyBase64());
        assertRoundTrip(EncryptType.RSA, resolver,
                data -> rsaClient.encryptBase64(data, KeyType.PublicKey), text -> rsaClient.decrypt(text, KeyType.PublicKey));
        // the client encrypts to the own public key and decrypts with the other side's private key
        SM2 sm2Client = new SM2(null, own.getPublicKeyBase64());
        assertRoundTrip(EncryptType.SM2, resolver,
                data -> sm2Client.encryptBase64(data, KeyType.PublicKey), text -> other.decrypt(text, KeyType.PrivateKey));
    }

    private static void assertRoundTrip(EncryptType type, ISecretKeyResolver resolver,
                                        Function<byte[], String> clientEncrypt, Function<String, byte[]> clientDecrypt) {
        // The key is null here, because CryptoUtil takes the key from the resolver by algorithm
        // and direction.
        CryptoInfoBean info = new CryptoInfoBean(type, null, new String[0]);
        // The ciphertext is handed over as the UTF-8 bytes of its text, as DecryptParamResolver
        // does.
        byte[] cipherText = clientEncrypt.apply(PLAIN).getBytes(StandardCharsets.UTF_8);
        // The type in each message names the algorithm and direction that failed.
        assertArrayEquals(PLAIN, CryptoUtil.decryptData(cipherText, info, resolver), type + " decrypt");
        assertArrayEquals(PLAIN, clientDecrypt.apply(CryptoUtil.encryptData(PLAIN, info, resolver)), type + " encrypt");
    }
}
