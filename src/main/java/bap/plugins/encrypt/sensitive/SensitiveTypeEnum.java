/*
 * Masking categories that a JSONSensitive rule names in its type field.
 */
package bap.plugins.encrypt.sensitive;

/**
 * 脱敏类型
 */
public enum SensitiveTypeEnum {
    CHINESE_NAME, ID_CARD, MOBILE_PHONE, EMAIL, BANK_CARD, CUSTOM
}
