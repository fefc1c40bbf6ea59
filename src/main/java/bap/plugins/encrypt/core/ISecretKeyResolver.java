/*
 * Lookup contract for keys and cipher type: a secret key can be found by name, from an Encrypt or
 * Decrypt annotation, or from a CryptoInfoBean plus a type string, and getEncryptType maps a
 * string to an EncryptType.
 */
package bap.plugins.encrypt.core;

import bap.plugins.encrypt.annotation.decrypt.Decrypt;
import bap.plugins.encrypt.annotation.encrypt.Encrypt;
import bap.plugins.encrypt.bean.CryptoInfoBean;
import bap.plugins.encrypt.enums.EncryptType;

public interface ISecretKeyResolver {

    /**
     * 根据名称获取密钥
     */
    String getSecretKey(String keyName);

    /**
     * 根据Encrypt获取密钥
     */
    String getSecretKey(Encrypt encrypt);

    /**
     * 根据Decrypt获取密钥
     */
    String getSecretKey(Decrypt decrypt);

    /**
     * 根据加密信息获取密钥
     */
    String getSecretKey(CryptoInfoBean cryptoInfoBean, String type);

    /**
     * 获取加密方式枚举
     */
    EncryptType getEncryptType(String encryptType);
}
