package bap.plugins.encrypt.config;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 加密插件参数
 */
@Setter
@Getter
@Builder
public class EncryptProperties {

    /**
     * 请求数据(json string) 形参参数 名
     */
    private String bodyJsonKey = "data";

    /**
     * 控制器返回对象属性中,需要加密的 名
     */
    private String respDataKey = "data";

    /**
     * aes secret key
     */
    private String aesKey;

    /**
     * des secret key
     */
    private String desKey;

    /**
     * private key
     */
    private String rsaPrivateKey;

    /**
     * sm4 secret key
     */
    private String sm4Key;

    /**
     * sm2 自己的私钥
     */
    private String sm2OwnPrivateKey;

    /**
     * sm2 对方的公钥的
     */
    private String sm2OtherPublicKey;

}
