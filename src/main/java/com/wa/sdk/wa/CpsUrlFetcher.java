/*
 * Asks the shared online-parameter singleton for its parameters and passes the outcome to the
 * caller's callback, giving only the CPS download URL from the result on success. Instances come
 * only from create(), and a null listener drops every outcome.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

public class CpsUrlFetcher {

    private CpsUrlFetcher() {

    }

    public static CpsUrlFetcher create() {
        return new CpsUrlFetcher();
    }

    public void fetchCpsDownloadUrl(final WACallback listener) {
        WASdkOnlineParameter.getInstance().requestParameters(new WACallback<WAParameterResult>() {

            @Override
            public void onSuccess(int code, String message, WAParameterResult result) {
                if (listener != null) {
                    listener.onSuccess(code, message, result.getCpsDownloadUrl());
                }
            }

            @Override
            public void onError(int code, String message, WAParameterResult result, Throwable throwable) {
                if (listener != null) {
                    // The parameter result is not passed on when the request fails; the listener
                    // receives null in its place.
                    listener.onError(code, message, null, throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
