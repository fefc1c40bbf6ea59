package bap.plugins.encrypt.util;

import bap.plugins.encrypt.annotation.decrypt.Decrypt;
import bap.plugins.encrypt.annotation.encrypt.Encrypt;
import bap.plugins.encrypt.bean.CryptoInfoBean;
import bap.plugins.encrypt.config.EncryptProperties;
import bap.plugins.encrypt.core.ISecretKeyResolver;
import bap.plugins.encrypt.enums.EncryptType;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.crypto.asymmetric.SM2;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import java.nio.charset.StandardCharsets;

import org.springframework.core.MethodParameter;

/**
 * Reads the method's annotations and runs the ciphers. Ciphertext goes out as Base64 and is taken
 * in as Base64 or hex.
 */
public class CryptoUtil {

    /**
     * The method's Decrypt setup, or null where the method lacks it.
     */
    public static CryptoInfoBean getDecryptInfo(MethodParameter parameter, EncryptProperties properties, ISecretKeyResolver secretKeyResolver) {
        Decrypt decrypt = AnnotationUtil.getAnnotation(parameter.getAnnotatedElement(), Decrypt.class);
        if (decrypt == null) {
            return null;
        }
        return new CryptoInfoBean(decrypt.value(), secretKeyResolver.getSecretKey(decrypt), decrypt.params());
    }

    /**
     * The method's Encrypt setup, or null where the method lacks it.
     */
    public static CryptoInfoBean getEncryptInfo(MethodParameter parameter, EncryptProperties properties, ISecretKeyResolver secretKeyResolver) {
        Encrypt encrypt = AnnotationUtil.getAnnotation(parameter.getAnnotatedElement(), Encrypt.class);
        if (encrypt == null) {
            return null;
        }
        return new CryptoInfoBean(encrypt.value(), secretKeyResolver.getSecretKey(encrypt), encrypt.params());
    }

    /**
     * RSA decrypts with the private key, SM2 with the own private key.
     */
    public static byte[] decryptData(byte[] cipherText, CryptoInfoBean cryptoInfoBean, ISecretKeyResolver secretKeyResolver) {
        String key = secretKeyResolver.getSecretKey(cryptoInfoBean, "decrypt");
        String data = new String(cipherText, StandardCharsets.UTF_8);
        switch (cryptoInfoBean.getType()) {
            case RSA:
                return new RSA(key, null).decrypt(data, KeyType.PrivateKey);
            case SM2:
                return new SM2(key, null).decrypt(data, KeyType.PrivateKey);
            default:
                return symmetric(cryptoInfoBean.getType(), key).decrypt(data);
        }
    }

    /**
     * RSA encrypts with the private key, the only RSA key the settings hold; SM2 to the other
     * side's public key.
     */
    public static String encryptData(byte[] plain, CryptoInfoBean cryptoInfoBean, ISecretKeyResolver secretKeyResolver) {
        String key = secretKeyResolver.getSecretKey(cryptoInfoBean, "encrypt");
        switch (cryptoInfoBean.getType()) {
            case RSA:
                return new RSA(key, null).encryptBase64(plain, KeyType.PrivateKey);
            case SM2:
                return new SM2(null, key).encryptBase64(plain, KeyType.PublicKey);
            default:
                return symmetric(cryptoInfoBean.getType(), key).encryptBase64(plain);
        }
    }

    // The key string's UTF-8 bytes are the raw key; ECB with PKCS5 padding
    private static SymmetricCrypto symmetric(EncryptType type, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        switch (type) {
            case AES:
                return SecureUtil.aes(keyBytes);
            case DES:
                return SecureUtil.des(keyBytes);
            default:
                return SmUtil.sm4(keyBytes);
        }
    }
}
