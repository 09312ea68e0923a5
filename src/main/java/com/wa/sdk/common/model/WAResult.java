/*
 * A plain mutable holder of code, message and optional typed data; protected fields let subclasses
 * fill them directly.
 */
package com.wa.sdk.common.model;

/**
 * The result of an SDK call: a code, a message and optional data.
 */
public class WAResult<T> {

    protected int code;
    protected String message;
    protected T data;

    /**
     * Leaves code 0 and message and data null until the setters run.
     */
    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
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

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data prints through its own toString, or as null.
        return "WAResult{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
