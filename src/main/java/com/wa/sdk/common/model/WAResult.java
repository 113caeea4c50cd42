/*
 * A server or SDK answer: the result code, its message and the data that came with it.
 */
package com.wa.sdk.common.model;

/**
 * Code and message can be changed after creation; data is set only through the three-argument
 * constructor.
 */
public class WAResult<T> {
    private int code;
    private String message;
    private T data;

    /**
     * Leaves code 0 and the message and data null.
     */
    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public WAResult(int code, String message, T data) {
        this(code, message);
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    @Override
    public String toString() {
        // For logs; data prints through its own toString.
        return "WAResult{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
