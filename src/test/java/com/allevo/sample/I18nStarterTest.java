/*
 * Boots a full application on a random port and checks responses over real HTTP with different
 * Accept-Language headers. The nested SampleApplication supplies endpoints for a JSON body, raw
 * bytes and the headers the locale interceptor would add. The tests compare exact body strings, so
 * field order and null serialization are part of what is checked.
 */
package com.allevo.sample;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allevo.i18n.config.I18nFilter;
import com.allevo.i18n.config.LocaleInterceptor;
import com.allevo.starter.entity.BaseResponseBody;
import feign.RequestTemplate;

import java.util.Collection;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 通过内嵌Tomcat和自动装配测试国际化过滤器与本地化拦截器
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class I18nStarterTest {

    /**
     * 测试用的服务，包不在com.allevo.i18n.config下，只能通过spring.factories得到starter
     */
    @SpringBootApplication
    @RestController
    static class SampleApplication {

        /**
         * 自动装配的本地化拦截器
         */
        @Autowired
        LocaleInterceptor localeInterceptor;

        /**
         * Echoes code and message; with no message the JSON shows "message":null unless something
         * fills it.
         */
        @GetMapping("/status")
        BaseResponseBody<Object> status(@RequestParam String code, @RequestParam(required = false) String message) {
            BaseResponseBody<Object> body = new BaseResponseBody<>();
            body.setStatus(code);
            body.setMessage(message);
            return body;
        }

        /**
         * Returns fixed bytes including 0xff and 0, which are not valid UTF-8 text, to prove that
         * non-JSON bodies pass through byte for byte.
         */
        @GetMapping(path = "/bytes", produces = "image/png")
        byte[] bytes() {
            return new byte[] {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff, 0};
        }

        @GetMapping("/headers")
        Map<String, Collection<String>> headers() {
            // Applies the interceptor inside the request thread so it sees this request's locale,
            // then returns the headers it added, for example {"Accept-Language":["en"]}.
            RequestTemplate template = new RequestTemplate();
            localeInterceptor.apply(template);
            return template.headers();
        }
    }

    /**
     * 测试客户端
     */
    @Autowired
    TestRestTemplate rest;

    /**
     * 自动装配的本地化拦截器
     */
    @Autowired
    LocaleInterceptor localeInterceptor;

    /**
     * Reads the body as a raw String so the exact JSON text can be compared.
     */
    private String get(String path, String language) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Accept-Language", language);
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
    }

    @Test
    void fillsEmptyMessageInRequestLanguage() {
        // The same code ok yields 成功 for zh-CN and Success for en.
        assertEquals("{\"status\":\"ok\",\"message\":\"成功\",\"data\":null}", get("/status?code=ok", "zh-CN"));
        assertEquals("{\"status\":\"ok\",\"message\":\"Success\",\"data\":null}", get("/status?code=ok", "en"));
    }

    @Test
    void leavesGivenMessageUnknownCodeAndOtherBodiesUnchanged() {
        // A supplied message is kept, the unknown code nope keeps a null message, a plain map body
        // is untouched, and binary bytes arrive unchanged.
        assertEquals("{\"status\":\"ok\",\"message\":\"mine\",\"data\":null}", get("/status?code=ok&message=mine", "zh-CN"));
        assertEquals("{\"status\":\"nope\",\"message\":null,\"data\":null}", get("/status?code=nope", "zh-CN"));
        assertEquals("{\"Accept-Language\":[\"en\"]}", get("/headers", "en"));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff, 0}, rest.getForObject("/bytes", byte[].class));
    }

    @Test
    void interceptorForwardsRequestLocaleAsLanguageTag() {
        assertEquals("{\"Accept-Language\":[\"zh-CN\"]}", get("/headers", "zh-CN"));
        // Outside any HTTP request there is no request locale, so the interceptor adds no header.
        RequestTemplate outside = new RequestTemplate();
        localeInterceptor.apply(outside);
        assertTrue(outside.headers().isEmpty());
    }

    @Test
    void filterServesAfterAnotherFilterIsDestroyed() {
        // Destroying a separately created filter instance must not stop the registered one from
        // filling messages.
        new I18nFilter().destroy();
        assertEquals("{\"status\":\"ok\",\"message\":\"成功\",\"data\":null}", get("/status?code=ok", "zh-CN"));
    }
}
