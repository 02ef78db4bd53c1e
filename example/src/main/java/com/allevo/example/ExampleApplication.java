/*
 * Runs a web service whose /status endpoint echoes a code and an optional message into a response
 * body. Its /relay endpoint sends the code back to this same service's /status over HTTP, through
 * a Feign client aimed at the local port, and returns the body it gets as is.
 */
package com.allevo.example;

import com.allevo.starter.entity.BaseResponseBody;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 使用国际化starter的示例服务
 */
@SpringBootApplication
@EnableFeignClients
@RestController
public class ExampleApplication {

    /**
     * 调用本服务/status的Feign客户端，当作下游服务
     */
    @FeignClient(name = "self", url = "http://localhost:${server.port:8080}")
    interface StatusClient {

        /**
         * Bound to the controller's own /status below; only code is sent as a query parameter, so
         * the downstream message always starts out null.
         */
        @GetMapping("/status")
        BaseResponseBody<Object> status(@RequestParam("code") String code);
    }

    /**
     * 下游服务客户端
     */
    @Autowired
    StatusClient statusClient;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 返回状态码为code的响应体，消息为空时由I18nFilter填充
     */
    @GetMapping("/status")
    public BaseResponseBody<Object> status(@RequestParam String code, @RequestParam(required = false) String message) {
        BaseResponseBody<Object> body = new BaseResponseBody<>();
        body.setStatus(code);
        // Message is null when the request has no message parameter.
        body.setMessage(message);
        return body;
    }

    /**
     * 通过Feign调用下游的/status，LocaleInterceptor把当前请求的语言传下去
     */
    @GetMapping("/relay")
    public BaseResponseBody<Object> relay(@RequestParam String code) {
        // Makes a second HTTP request to this service and returns the deserialized body unchanged.
        return statusClient.status(code);
    }
}
