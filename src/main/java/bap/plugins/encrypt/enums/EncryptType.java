/*
 * The cipher a Decrypt or Encrypt annotation selects.
 */
package bap.plugins.encrypt.enums;

/**
 * 加解密算法
 */
public enum EncryptType {
    AES, DES, RSA, SM2, SM4
}
