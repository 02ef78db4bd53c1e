/*
 * Registers the i18n response filter and the Feign locale interceptor as beans, only when both
 * classes are on the classpath, and each bean only when the context holds none of its type yet, so
 * an application can supply its own.
 */
package com.allevo.i18n.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 国际化自动装配
 */
@Configuration
@ConditionalOnClass({I18nFilter.class, LocaleInterceptor.class})
public class I18nAutoConfig {

    private static final Logger log = LoggerFactory.getLogger(I18nAutoConfig.class);
    public I18nAutoConfig() {
        // Logs the class name followed directly by "load", with no separator, when the
        // configuration is instantiated.
        log.info(I18nAutoConfig.class.toString() + "load");
    }

    /**
     * i18n过滤器
     */
    @Bean
    @ConditionalOnMissingBean(I18nFilter.class)
    public I18nFilter i18nFilter() {
        return new I18nFilter();
    }

    /**
     * 本地化拦截器
     *
     */
    @Bean
    @ConditionalOnMissingBean(LocaleInterceptor.class)
    public LocaleInterceptor localeInterceptor() {
        return new LocaleInterceptor();
    }

}
