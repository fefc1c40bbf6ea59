/*
 * Immutable holder for one decryption setup: the algorithm, its key string, and the JSON field
 * paths that DecryptRequestBodyAdvice decrypts in place.
 */
package bap.plugins.encrypt.bean;

import bap.plugins.encrypt.enums.EncryptType;

import lombok.Getter;

@Getter
public class CryptoInfoBean {

    private final EncryptType type;

    private final String secretKey;

    private final String[] params;

    public CryptoInfoBean(EncryptType type, String secretKey, String[] params) {
        this.type = type;
        this.secretKey = secretKey;
        this.params = params;
    }
}
