/*
 * Pairs a replacement body stream with the original request headers, so Spring's message
 * converters read the decrypted bytes instead of the raw request body.
 */
package bap.plugins.encrypt.bean;

import java.io.InputStream;

import lombok.Getter;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;

@Getter
public class DecryptHttpInputMessage implements HttpInputMessage {

    private final InputStream body;

    private final HttpHeaders headers;

    public DecryptHttpInputMessage(InputStream body, HttpHeaders headers) {
        this.body = body;
        this.headers = headers;
    }
}
