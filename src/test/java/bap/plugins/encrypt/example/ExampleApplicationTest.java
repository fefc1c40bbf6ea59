/*
 * Drives the example host through MockMvc. The client encrypts with hutool using the same AES key,
 * and responses are decrypted the same way before comparing. The tests cover whole-body mode,
 * field paths, a query parameter, failing requests, and the two advices called directly with blank
 * wrapper keys.
 */
package bap.plugins.encrypt.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import bap.plugins.encrypt.config.EncryptProperties;
import bap.plugins.encrypt.core.DecryptRequestBodyAdvice;
import bap.plugins.encrypt.core.DefaultSecretKeyResolver;
import bap.plugins.encrypt.core.EncryptResponseBodyAdvice;
import bap.plugins.encrypt.core.ISecretKeyResolver;
import bap.plugins.encrypt.exception.DecryptBodyFailException;
import bap.plugins.encrypt.exception.EncryptBodyFailException;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import jakarta.servlet.ServletException;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.mock.http.MockHttpInputMessage;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.util.StreamUtils;

/**
 * Requests through the example host, with a client made with hutool and the example AES key.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {

    /**
     * Sixteen UTF-8 bytes, which AES takes as a 128-bit raw key, as CryptoUtil does.
     */
    private static final String AES_KEY = "example-aes-key1";

    /**
     * Built the way CryptoUtil builds its symmetric ciphers, so its ciphertext matches the
     * server's.
     */
    private static final SymmetricCrypto CLIENT = SecureUtil.aes(AES_KEY.getBytes(StandardCharsets.UTF_8));

    /**
     * Includes non-ASCII text, a number and an array of objects, so UTF-8 handling and nested
     * paths are both exercised.
     */
    private static final String JSON = "{\"name\":\"张三\",\"count\":2,\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}]}";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void wholeBodyIsDecryptedAndWholeResponseEncrypted() throws Exception {
        // In whole-body mode the request is a JSON object whose data field holds the Base64
        // ciphertext of the entire JSON, and the response carries its ciphertext under data as
        // well.
        String response = send(post("/example/aes").contentType(MediaType.APPLICATION_JSON)
                .content("{\"data\":\"" + CLIENT.encryptBase64(JSON) + "\"}"));
        // Compared as parsed trees, so key order and whitespace in the controller's output do not
        // matter.
        assertJson(JSON, CLIENT.decryptStr(JsonPath.<String>read(response, "$.data")));
    }

    @Test
    void listedPathsAreCiphertextBothWays() throws Exception {
        // the middle item has no name, so each match must go back to its own element
        String request = String.format("{\"name\":\"%s\",\"count\":2,\"items\":[{\"name\":\"%s\"},{},{\"name\":\"%s\"}]}",
                CLIENT.encryptBase64("张三"), CLIENT.encryptBase64("a"), CLIENT.encryptBase64("b"));
        DocumentContext response = JsonPath.parse(send(post("/example/paths")
                .contentType(MediaType.APPLICATION_JSON).content(request)));
        // count is not in the listed paths, so it stays a plain number.
        assertEquals(2, (int) response.read("$.count"));
        assertEquals("张三", CLIENT.decryptStr(response.read("$.name", String.class)));
        assertEquals("a", CLIENT.decryptStr(response.read("$.items[0].name", String.class)));
        // The item without a name comes back with a null name, not a ciphertext.
        assertNull(response.read("$.items[1].name"));
        assertEquals("b", CLIENT.decryptStr(response.read("$.items[2].name", String.class)));
    }

    @Test
    void getParameterIsDecryptedIntoTheBean() throws Exception {
        // The /example/param handler has no Encrypt, so its response is plain JSON.
        assertJson(JSON, send(get("/example/param").param("data", CLIENT.encryptBase64(JSON))));
    }

    @Test
    void requestsThatDoNotDecryptFail() {
        // MockMvc rethrows an unhandled handler exception wrapped in ServletException, so each
        // check inspects the cause.
        ServletException body = assertThrows(ServletException.class, () -> send(post("/example/aes")
                .contentType(MediaType.APPLICATION_JSON).content("{\"data\":\"not ciphertext\"}")));
        assertInstanceOf(EncryptBodyFailException.class, body.getCause());
        // With no data parameter the resolver fails on the blank check before any decryption.
        ServletException param = assertThrows(ServletException.class, () -> send(get("/example/param")));
        assertInstanceOf(DecryptBodyFailException.class, param.getCause());
    }

    @Test
    void blankKeysMakeTheWholeBodyCiphertext() throws Exception {
        // Blank wrapper keys mean the body and the response are bare ciphertext rather than a JSON
        // object. The advices are built here by hand, so the running host's settings are
        // untouched.
        EncryptProperties properties = EncryptProperties.builder().bodyJsonKey("").respDataKey("").aesKey(AES_KEY).build();
        ISecretKeyResolver resolver = new DefaultSecretKeyResolver(properties);
        // The method supplies the annotations. Index 0 is its body parameter and -1 its return
        // value.
        Method aes = ExampleController.class.getMethod("aes", ExampleBean.class);

        HttpInputMessage decrypted = new DecryptRequestBodyAdvice(properties, objectMapper, resolver).beforeBodyRead(
                new MockHttpInputMessage(CLIENT.encryptBase64(JSON).getBytes(StandardCharsets.UTF_8)),
                new MethodParameter(aes, 0), ExampleBean.class, null);
        // The decrypted stream must equal the JSON exactly, byte for byte.
        assertEquals(JSON, StreamUtils.copyToString(decrypted.getBody(), StandardCharsets.UTF_8));

        // Only the body and the return-value parameter are passed. The other arguments are null
        // and are not needed on this path.
        Object encrypted = new EncryptResponseBodyAdvice(properties, objectMapper, resolver)
                .beforeBodyWrite(JSON, new MethodParameter(aes, -1), null, null, null, null);
        assertJson(JSON, CLIENT.decryptStr((String) encrypted));
    }

    private String send(RequestBuilder request) throws Exception {
        // Decoded as UTF-8 explicitly, so the Chinese text survives whatever charset the response
        // declares.
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    private void assertJson(String expected, String actual) throws Exception {
        assertEquals(objectMapper.readTree(expected), objectMapper.readTree(actual));
    }
}
