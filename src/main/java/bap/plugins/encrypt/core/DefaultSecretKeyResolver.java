/*
 * Maps a decryption or encryption request to a key string from EncryptProperties and, for names
 * given as strings, to an EncryptType. The string overloads match substrings of a name. The
 * annotation overloads switch on the annotation's value, and the CryptoInfoBean overload switches
 * on the bean's type plus a direction flag. SM2 is the only algorithm split by direction:
 * decryption uses the own private key and encryption the peer's public key, while RSA returns the
 * private key in every overload.
 */
package bap.plugins.encrypt.core;

import bap.plugins.encrypt.annotation.decrypt.Decrypt;
import bap.plugins.encrypt.annotation.encrypt.Encrypt;
import bap.plugins.encrypt.bean.CryptoInfoBean;
import bap.plugins.encrypt.config.EncryptProperties;
import bap.plugins.encrypt.enums.EncryptType;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DefaultSecretKeyResolver implements ISecretKeyResolver {

    private final EncryptProperties properties;

    /**
     * The checks run in this order and each match overwrites earlier ones, so a name with several
     * markers takes the last in the list. A name matching none falls back to SM2: "DecryptAesX"
     * gives AES, "Other" gives SM2, and null throws at the first contains.
     */
    @Override
    public EncryptType getEncryptType(String decryptType) {
        // 设置默认
        EncryptType type = EncryptType.SM2;
        // 数据解密方式
        if (decryptType.contains("DecryptAes")) {
            type = EncryptType.AES;
        }
        if (decryptType.contains("DecryptDes")) {
            type = EncryptType.DES;
        }
        if (decryptType.contains("DecryptRsa")) {
            type = EncryptType.RSA;
        }
        if (decryptType.contains("DecryptSM2")) {
            type = EncryptType.SM2;
        }
        if (decryptType.contains("DecryptSM4")) {
            type = EncryptType.SM4;
        }
        return type;
    }

    @Override
    public String getSecretKey(String decryptType) {
        // Unlike getEncryptType, an unmatched name returns the empty string rather than the SM2
        // key; later matches overwrite earlier ones in the same order.
        String secretKey = "";
        // 数据解密方式
        if (decryptType.contains("DecryptAes")) {
            secretKey = properties.getAesKey();
        }
        // 数据解密方式
        if (decryptType.contains("DecryptDes")) {
            secretKey = properties.getDesKey();
        }
        // 数据解密方式
        if (decryptType.contains("DecryptRsa")) {
            secretKey = properties.getRsaPrivateKey();
        }
        // 数据解密方式
        if (decryptType.contains("DecryptSM2")) {
            secretKey = properties.getSm2OwnPrivateKey();
        }
        // 数据解密方式
        if (decryptType.contains("DecryptSM4")) {
            secretKey = properties.getSm4Key();
        }
        return secretKey;
    }

    @Override
    public String getSecretKey(Decrypt decrypt) {
        // The default branch covers SM4 and any other enum value, so a type without its own case
        // receives the SM4 key.
        switch (decrypt.value()) {
            case DES:
                return properties.getDesKey();
            case RSA:
                return properties.getRsaPrivateKey();
            case AES:
                return properties.getAesKey();
            case SM2:
                return properties.getSm2OwnPrivateKey();
            default:
                return properties.getSm4Key();
        }
    }

    @Override
    public String getSecretKey(Encrypt encrypt) {
        switch (encrypt.value()) {
            case DES:
                return properties.getDesKey();
            case RSA:
                return properties.getRsaPrivateKey();
            case AES:
                return properties.getAesKey();
            case SM2:
                // Encryption with SM2 uses the peer's public key, whereas the Decrypt overload
                // above returns the own private key.
                return properties.getSm2OtherPublicKey();
            default:
                return properties.getSm4Key();
        }
    }

    @Override
    public String getSecretKey(CryptoInfoBean infoBean, String type) {
        switch (infoBean.getType()) {
            case DES:
                return properties.getDesKey();
            case RSA:
                return properties.getRsaPrivateKey();
            case AES:
                return properties.getAesKey();
            case SM2:
                // Only the exact string "encrypt" selects the peer's public key; any other value,
                // null included, selects the own private key.
                if ("encrypt".equals(type))
                    return properties.getSm2OtherPublicKey();
                else
                    return properties.getSm2OwnPrivateKey();
            default:
                return properties.getSm4Key();
        }
    }
}
