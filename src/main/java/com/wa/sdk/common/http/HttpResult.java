/*
 * Pairs a fixed status code and message, set at construction, with a body that is attached
 * afterwards.
 */
package com.wa.sdk.common.http;

/**
 * An HTTP response: its status code, status message and body.
 */
public class HttpResult<T> {

    private final int responseCode;
    private final String responseMessage;
    /**
     * Not final: it stays null until setResponseData is called.
     */
    private T responseData;

    public HttpResult(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public T getResponseData() {
        return responseData;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }
}
