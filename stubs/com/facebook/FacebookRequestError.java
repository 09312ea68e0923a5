/*
 * Stand-in for com.facebook.FacebookRequestError (Facebook Android SDK): the error a Graph API request
 * answered with.
 */
package com.facebook;

public final class FacebookRequestError {

    /**
     * The code can be read here only through toString, while the SDK also offers getErrorCode.
     */
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
