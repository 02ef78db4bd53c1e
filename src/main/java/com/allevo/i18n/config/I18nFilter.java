/*
 * Fills in missing messages in JSON response bodies from a MessageSource, keyed by the body's
 * status and the locale resolved for the request. During doFilter the locale sits in a static
 * ThreadLocal so other code on the same thread, such as LocaleInterceptor, can read it through
 * getCurrentLocale; the finally block clears it. The downstream output is collected through
 * WrappedResponse, read back as bytes, and either rewritten as JSON or passed through unchanged.
 * init must run before doFilter, since it is the only place the ObjectMapper is created.
 */
package com.allevo.i18n.config;

import com.allevo.starter.entity.BaseResponseBody;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Highest precedence puts this filter outermost, so the locale is stored before the other filters
 * run and their output reaches this wrapper.
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
@Component
@WebFilter(urlPatterns = "/*", filterName = "I18nFilter")
public class I18nFilter implements Filter {


    /**
     * 日志对象
     */
    private static final Logger log = LoggerFactory.getLogger(I18nFilter.class);

    /**
     * 国际化消息源
     */
    @Autowired
    MessageSource messageSource;

    /**
     * json处理对象
     */
    private ObjectMapper objectMapper;

    /**
     * 用来存放当前请求的本地
     */
    private static ThreadLocal<Locale> threadLocal = new ThreadLocal<Locale>();

    /**
     * 获取当前请求的本地
     */
    public static Locale getCurrentLocale() {
        // Returns null on any thread that is not inside doFilter, including after the finally
        // block has removed the value.
        return threadLocal.get();
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        objectMapper = new ObjectMapper();
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {

        HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse resp = (HttpServletResponse) servletResponse;
        // Set on the real response before the chain runs.
        resp.setHeader("Content-Type", "text/html;charset=UTF-8");

        // 获取本地
        Locale locale = RequestContextUtils.getLocale(req);
        // 存入到ThreadLocal
        threadLocal.set(locale);

        try {
            log.debug("I18n local: " + locale.toString());
            // 创建响应装饰类
            WrappedResponse responseWrapper = new WrappedResponse(resp);
            // 过滤
            filterChain.doFilter(servletRequest, responseWrapper);
            // 响应消息体
            byte[] responseData = responseWrapper.getResponseData();
            // Decoded only for parsing; responseData is kept so pass-through writes the exact
            // original bytes.
            String originalBody = new String(responseData, StandardCharsets.UTF_8);

            // Any failure in parsing, lookup or serialization drops to the catch, which writes the
            // raw bytes; a lookup for a code the MessageSource lacks throws NoSuchMessageException
            // and ends there.
            try {
                // 转为BaseResponseBody对象，如果失败则使用透传
                BaseResponseBody responseBody = objectMapper.readValue(originalBody, new TypeReference<BaseResponseBody<Object>>() {});

                // A message already set is kept; only a null or empty one is looked up. Example: a
                // body with status "E001" and an empty message gets the E001 text for the
                // request's locale. A body that is the JSON literal null parses to null and is
                // written back as null.
                if (responseBody != null && StringUtils.isEmpty(responseBody.getMessage())) {

                    // 获取国际化消息
                    String message = messageSource.getMessage(
                            responseBody.getStatus(), // 消息编码
                            null, // 参数列表，如果中间有参数的话，这里传递参数
                            locale); // 本地
                    log.debug("I18n message: " + message);
                    // 填充消息
                    responseBody.setMessage(message);
                }

                // 将对象重新转为字符串并写入responseBody，失败则直接透传
                writeResponse(servletResponse, objectMapper.writeValueAsString(responseBody));
            }catch (Exception e) {
                // 透传原始字节，二进制内容不经过字符编码
                servletResponse.getOutputStream().write(responseData);
            }
        } finally {
            // 移走本地线程变量
            threadLocal.remove();
        }
    }


    /**
     * 向响应体中写入内容
     */
    private void writeResponse(ServletResponse response, String responseString) throws IOException {
        // The encoding must be set before getWriter, otherwise the writer would not encode the
        // text as UTF-8.
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.print(responseString);
        out.flush();
        // Closing the writer ends the response body, so nothing further can be written to it.
        out.close();
    }

    @Override
    public void destroy() {
        objectMapper = null;
        // Only clears the value for the thread calling destroy.
        threadLocal.remove();

    }
}
