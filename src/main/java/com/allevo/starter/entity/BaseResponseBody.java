/*
 * Holds a generic response with a status code, a message and a data payload. All three start as
 * null and are set through plain getters and setters.
 */
package com.allevo.starter.entity;

/**
 * 服务返回的响应体
 */
public class BaseResponseBody<T> {

    /**
     * 状态码，同时是国际化消息的编码
     */
    private String status;

    /**
     * 消息
     */
    private String message;

    /**
     * 数据
     */
    private T data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
