/*
 * Example endpoints under /example: one per algorithm, one with field paths, and one filled from a
 * query parameter. Each @RequestBody handler receives its body already decrypted and bound. Most
 * handlers return JSON text, which is then encrypted as a whole. paths returns the bean itself,
 * and only the listed fields become ciphertext.
 */
package bap.plugins.encrypt.example;

import static bap.plugins.encrypt.enums.EncryptType.AES;
import static bap.plugins.encrypt.enums.EncryptType.DES;
import static bap.plugins.encrypt.enums.EncryptType.RSA;
import static bap.plugins.encrypt.enums.EncryptType.SM2;
import static bap.plugins.encrypt.enums.EncryptType.SM4;

import bap.plugins.encrypt.annotation.decrypt.Decrypt;
import bap.plugins.encrypt.annotation.encrypt.Encrypt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each handler echoes the bean it received as JSON, so a client sees what reached it.
 */
@RestController
@RequestMapping("/example")
@AllArgsConstructor
public class ExampleController {

    /**
     * Turns the received bean back into text, so the encrypted response shows exactly what the
     * handler got.
     */
    private final ObjectMapper objectMapper;

    /**
     * Both annotations name AES, so one symmetric key serves the request and the response.
     */
    @Decrypt(AES)
    @Encrypt(AES)
    @PostMapping("/aes")
    public String aes(@RequestBody ExampleBean bean) throws JsonProcessingException {
        return objectMapper.writeValueAsString(bean);
    }

    @Decrypt(DES)
    @Encrypt(DES)
    @PostMapping("/des")
    public String des(@RequestBody ExampleBean bean) throws JsonProcessingException {
        return objectMapper.writeValueAsString(bean);
    }

    /**
     * Per CryptoUtil, RSA decrypts and encrypts with the one private key, so the client needs the
     * matching public key.
     */
    @Decrypt(RSA)
    @Encrypt(RSA)
    @PostMapping("/rsa")
    public String rsa(@RequestBody ExampleBean bean) throws JsonProcessingException {
        return objectMapper.writeValueAsString(bean);
    }

    /**
     * SM2 decrypts with the own private key and encrypts to the other side's public key, so each
     * direction uses a different key pair.
     */
    @Decrypt(SM2)
    @Encrypt(SM2)
    @PostMapping("/sm2")
    public String sm2(@RequestBody ExampleBean bean) throws JsonProcessingException {
        return objectMapper.writeValueAsString(bean);
    }

    @Decrypt(SM4)
    @Encrypt(SM4)
    @PostMapping("/sm4")
    public String sm4(@RequestBody ExampleBean bean) throws JsonProcessingException {
        return objectMapper.writeValueAsString(bean);
    }

    // only the listed values are ciphertext, both ways; the bean is written as JSON by the advice
    @Decrypt(value = AES, params = {"name", "items[*].name"})
    @Encrypt(value = AES, params = {"name", "items[*].name"})
    @PostMapping("/paths")
    public ExampleBean paths(@RequestBody ExampleBean bean) {
        // Returned unchanged; writing it as JSON and encrypting the listed fields happen after the
        // handler.
        return bean;
    }

    // filled by DecryptParamResolver from ?data=<ciphertext>
    @Decrypt(AES)
    @GetMapping("/param")
    public String param(ExampleBean bean) throws JsonProcessingException {
        // Reached only after DecryptParamResolver has built the bean from the data parameter.
        return objectMapper.writeValueAsString(bean);
    }
}
