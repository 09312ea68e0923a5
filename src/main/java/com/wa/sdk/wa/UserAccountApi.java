/*
 * Sends three user account requests: a deletion request, a deletion revocation and an identity
 * check. Each one is an HttpTask to a fixed path. Parameters are gathered in insertion order and
 * passed through HttpTask.getRequestParams, and each task is executed at once. Replies reach the
 * caller through DelegatingCallback. Its subclasses decide what success data to pass on, while
 * errors and cancels are forwarded without error data.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public abstract class UserAccountApi {
    public static void applyDeletion(String userId, WACallback callback) {
        // LinkedHashMap keeps token and then userId in insertion order when handed to
        // getRequestParams.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ghwToken", WASdkLogin.getInstance().getLoginSession().getToken());
        params.put("userId", userId);
        HashMap<String, Object> values = HttpTask.getRequestParams(params);

        new HttpTask("/v1/game/user/delete_apply.do", values, new DelegatingCallback(callback) {
            @Override
            public void handleSuccess(int retCode, String message, WAResult result) {
                // The success data is cast to JSONObject. optString gives an empty string rather
                // than null when a date field is absent.
                JSONObject obj = (JSONObject)result.getData();
                String applyDate = obj.optString("apply_date");
                String deleteDate = obj.optString("delete_date");
                if (callback != null) {
                    // The caller receives a WADeleteResult holding the two date strings instead of
                    // the raw WAResult.
                    callback.onSuccess(retCode, message, new WADeleteResult(applyDate, deleteDate));
                }
            }
        }).execute();
    }


    public static void cancelDeletion(String userId, WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Only userId is sent here; no session token is added.
        params.put("userId", userId);
        HashMap<String, Object> values = HttpTask.getRequestParams(params);

        new HttpTask("/v1/game/user/delete_revocation.do", values, new DelegatingCallback(callback) {
            @Override
            public void handleSuccess(int retCode, String message, WAResult result) {
                if (callback != null) {
                    callback.onSuccess(retCode, message, result);
                }
            }
        }).execute();
    }

    public static void verifyIdentity(String realName, String id, WACallback callback) {
        LinkedHashMap<String, Object> textParams = new LinkedHashMap<>();
        // The token and user id come from the current login session, while the real name and ID
        // card number come from the caller.
        WALoginSession session = WASdkLogin.getInstance().getLoginSession();
        textParams.put("ghwToken", session.getToken());
        textParams.put("userId", session.getUserId());
        textParams.put("realName", realName);
        textParams.put("idCard", id);
        HashMap<String, Object> values = HttpTask.getRequestParams(textParams);

        new HttpTask("/v1/game/user/identity_check.do", values, new DelegatingCallback(callback) {
            @Override
            public void handleSuccess(int retCode, String message, WAResult result) {
                if (callback != null) {
                    callback.onSuccess(retCode, message, result);
                }
            }
        }).execute();
    }

    /**
     * Lets each request define only its success handling. Errors and cancels go to the wrapped
     * callback, and when that callback is null they are dropped without notice.
     */
    private abstract static class DelegatingCallback implements WACallback {

        private final WACallback delegate;
        public DelegatingCallback(WACallback callback) {
            delegate = callback;
        }
        @Override
        public void onSuccess(int retCode, String message, Object data) {
            handleSuccess(retCode, message, (WAResult) data);
        }

        protected abstract void handleSuccess(int retCode, String message, WAResult retData);

        @Override
        public void onError(int code, String message, Object data, Throwable throwable) {
            // The raw data is cast to WAResult here, but notifyError then forwards null data, so
            // callers see only the code, message and throwable.
            notifyError(code, message, (WAResult) data, throwable);
        }

        protected void notifyError(int code, String message, WAResult retData, Throwable throwable) {
            if (delegate != null)
                delegate.onError(code, message, null, throwable);
        }

        public void onCancel() {
            if (delegate != null)
                delegate.onCancel();
        }
    }
}
