/*
 * Wraps a servlet response so that anything written through getOutputStream or getWriter lands in
 * one in-memory byte buffer rather than reaching the client. The caller reads the bytes back with
 * getResponseData and must write them to the real response itself. The writer buffers characters,
 * so its bytes reach the buffer only when it is flushed.
 */
package com.allevo.i18n.config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 响应装饰类，把过滤链写出的内容留在内存中
 */
public class WrappedResponse extends HttpServletResponseWrapper {

    /**
     * 缓存的响应内容
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * 写入缓存的输出流
     */
    private final ServletOutputStream outputStream = new ServletOutputStream() {
        @Override
        public void write(int b) {
            // Each byte goes straight into the shared buffer.
            buffer.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            buffer.write(b, off, len);
        }

        @Override
        public boolean isReady() {
            // Writes only go to memory and never block, so the stream is always ready.
            return true;
        }

        // Listener is ignored, so no async write callbacks ever fire.
        @Override
        public void setWriteListener(WriteListener writeListener) {
        }
    };

    /**
     * 写入缓存的字符输出，UTF-8编码，取用时把响应的字符集也设为UTF-8
     */
    private final PrintWriter writer = new PrintWriter(new OutputStreamWriter(buffer, StandardCharsets.UTF_8));

    public WrappedResponse(HttpServletResponse response) {
        super(response);
    }

    @Override
    public ServletOutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public PrintWriter getWriter() {
        // The writer always encodes UTF-8, so the response charset is set to match whenever the
        // writer is handed out.
        setCharacterEncoding("UTF-8");
        return writer;
    }

    @Override
    public void flushBuffer() {
        // Only moves pending writer characters into the buffer; nothing is committed to the
        // wrapped response.
        writer.flush();
    }

    /**
     * 获取缓存的响应内容
     */
    public byte[] getResponseData() {
        // Without this flush, text still held by the writer would be missing from the returned
        // bytes.
        writer.flush();
        return buffer.toByteArray();
    }
}
