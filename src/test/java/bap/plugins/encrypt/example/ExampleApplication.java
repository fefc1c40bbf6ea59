package bap.plugins.encrypt.example;

import bap.plugins.encrypt.config.EncryptConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Example host: a Spring Boot application that turns the plug-in on. Started by
 * `mvn spring-boot:test-run`, with the settings in src/test/resources/encrypt.properties.
 */
@SpringBootApplication
@Import(EncryptConfiguration.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
