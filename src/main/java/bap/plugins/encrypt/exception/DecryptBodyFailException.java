/*
 * Unchecked error for request ciphertext that is missing or does not decrypt.
 */
package bap.plugins.encrypt.exception;

/**
 * 请求数据解密失败
 */
public class DecryptBodyFailException extends RuntimeException {

    public DecryptBodyFailException(String message) {
        super(message);
    }
}
