/*
 * Copies the locale stored by I18nFilter into the Accept-Language header of each outgoing Feign
 * request; this works only when the call runs on the thread handling the request.
 */
package com.allevo.i18n.config;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Locale;

import org.springframework.stereotype.Component;

/**
 *  FeignClient的全局拦截器
 *  将当前请求的本地信息传递给下游的服务
 */
@Component
public class LocaleInterceptor implements RequestInterceptor {

    @Override
    public void apply(RequestTemplate requestTemplate) {
        // 获取当前请求的本地
        Locale locale = I18nFilter.getCurrentLocale();

        // Null outside a filtered request thread, so no header is added then.
        if (locale != null) {
            // 设置请求头中的本地
            requestTemplate.header("Accept-Language", locale.toLanguageTag());
        }

    }
}
