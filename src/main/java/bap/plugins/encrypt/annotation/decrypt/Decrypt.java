package bap.plugins.encrypt.annotation.decrypt;

import bap.plugins.encrypt.enums.EncryptType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求数据解密, 标注在控制器方法上
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Decrypt {

    EncryptType value();

    /**
     * JSON paths relative to the root, such as "name" or "list[*].name". Empty means the whole body.
     */
    String[] params() default {};
}
