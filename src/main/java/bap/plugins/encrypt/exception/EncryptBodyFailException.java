/*
 * Unchecked error for response data that could not be encrypted.
 */
package bap.plugins.encrypt.exception;

/**
 * 响应数据加密失败
 */
public class EncryptBodyFailException extends RuntimeException {

    public EncryptBodyFailException(String message) {
        super(message);
    }
}
