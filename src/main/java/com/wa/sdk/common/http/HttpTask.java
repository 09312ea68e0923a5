/*
 * Builds signed parameter maps for SDK backend calls and runs one POST per task on an AsyncTask,
 * turning the JSON reply into a WAResult that reaches a WACallback on the main thread. Callers
 * first call getRequestParams to merge the common app and device fields with their own values and
 * attach an MD5 "osign", then pass that map and a relative path to the constructor and execute the
 * task. doInBackground prefixes the configured base URL, posts, and maps the body's "code" and
 * "msg" fields, or any exception, to a result code. onPostExecute or onCancelled then routes that
 * result to onSuccess, onError or onCancel.
 */
package com.wa.sdk.common.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkVersion;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask instance can be executed only once, so each request needs a new HttpTask.
 */
public class HttpTask extends AsyncTask<String, Void, WAResult<JSONObject>> {
    private static final String TAG = "WA_INTERFACE_4.3.0";

    private final String mTag = "WA_INTERFACE_4.3.0";

    /**
     * This is a relative path; doInBackground appends it directly to the base URL without adding
     * any separator.
     */
    private final String mUrl;
    /**
     * These parameters are posted exactly as given, and the task adds no signature of its own, so
     * callers sign them beforehand with getRequestParams.
     */
    private final HashMap<String, Object> mRequestParams;
    /**
     * This may be null, in which case the request still runs but nothing is reported.
     */
    private final WACallback<WAResult<JSONObject>> mCallback;

    public HttpTask(String url,
                    HashMap<String, Object> requestParams,
                    WACallback<WAResult<JSONObject>> callback) {
        this.mUrl = url;
        this.mRequestParams = requestParams;
        this.mCallback = callback;
    }


    /**
     * Uses type 0 signing, where clientId comes last in the fixed prefix.
     */
    public static HashMap<String, Object> getRequestParams(LinkedHashMap<String, Object> params) {
        return getRequestParams(params, 0);
    }

    /**
     *
     * @param params extra request parameters, their values are appended to the sign in order
     * @param type 0:osign(appId+appKey+sdkVer+sdkType+os+runPlatform+gamePlatform+clientId)  1:osign(appId+appKey+sdkVer+sdkType+clientId+os+runPlatform+gamePlatform)  2:osign(appId+appKey+sdkVer+sdkType+os+runPlatform+gamePlatform);不带clientId
     * @return the request parameters including osign
     */
    public static HashMap<String, Object> getRequestParams(LinkedHashMap<String, Object> params, int type) {
        // 基本参数
        String sdkVer = getSdkVersion();
        // Each value is read once and reused for both the parameter map and the sign string.
        String os = WASdkProperties.getInstance().getOS();
        String kingUserId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("sdkVer", sdkVer);
        requestParams.put("sdkType", "android");
        requestParams.put("os", os);
        requestParams.put("runPlatform", "android");
        requestParams.put("gamePlatform", "android");
        // Type 2 leaves clientId out of both the map and the sign; every other type, including
        // values outside 0 to 2, puts it in the map.
        if (type != 2) {
            requestParams.put("clientId", kingUserId);
        }
        requestParams.put("appId", appId);

        // Caller entries are merged after the base fields, so a caller key such as "os" replaces
        // the base value in the map.
        if (params != null) {
            requestParams.putAll(params);
        }

        StringBuilder signBuilder = new StringBuilder();
        // With appId "a", appKey "k", sdkVer "1", os "o" and clientId "c", type 0 gives the prefix
        // "ak1androidoandroidandroidc", and type 1 moves "c" right after the sdkType, giving
        // "ak1androidcoandroidandroid"; a type outside 0 to 2 leaves the prefix empty.
        if (type == 0) {
            signBuilder.append(appId)
                    .append(appKey)
                    .append(sdkVer)
                    .append("android")
                    .append(os)
                    .append("android")
                    .append("android")
                    .append(kingUserId);
        } else if (type == 1) {
            signBuilder.append(appId)
                    .append(appKey)
                    .append(sdkVer)
                    .append("android")
                    .append(kingUserId)
                    .append(os)
                    .append("android")
                    .append("android");
        } else if (type == 2) {
            signBuilder.append(appId)
                    .append(appKey)
                    .append(sdkVer)
                    .append("android")
                    .append(os)
                    .append("android")
                    .append("android");
        }
        // Only values are appended, never keys, in the LinkedHashMap's insertion order, and a null
        // value appends the text "null"; reordering the caller's entries therefore changes the
        // sign.
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                signBuilder.append(param.getValue());
            }
        }

        try {
            // The hex MD5 of the whole string is stored under "osign"; if MD5 is unavailable, the
            // error is logged and the map is returned without osign.
            requestParams.put("osign", WAUtil.getMD5Hex(signBuilder.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "HttpTask osign error:" + LogUtil.getStackTrace(e));
        }

        return requestParams;
    }

    /**
     * Reads SDK_VER by reflection and returns an empty string if the lookup fails, so sdkVer then
     * adds nothing to the sign and is sent empty.
     */
    private static String getSdkVersion() {
        String sdkVersion = "";
        try {
            Class<?> sdkVersionClazz = Class.forName("com.wa.sdk.wa.WASdkVersion");
            String sdkBuild = WASdkVersion.BUILD;
            sdkVersion = (String) sdkVersionClazz.getField("SDK_VER").get(sdkVersionClazz);
            LogUtil.v(TAG, "HttpTask 反射 sdk ver:" + sdkVersion);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            LogUtil.e(TAG, "反射获取sdkVer失败：" + LogUtil.getStackTrace(e));
        }

        return sdkVersion;
    }

    @Override
    protected WAResult<JSONObject> doInBackground(String... params) {
        WAResult<JSONObject> result = new WAResult<JSONObject>();
        String requestUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl() + mUrl;
        try {
            HttpResult<String> httpResponse = HttpRequest.httpPostRequest(TAG, requestUrl, mRequestParams);
            String responseStr = httpResponse.getResponseData();

            // Both branches parse the body as JSON; a body that is not JSON ends in the
            // JSONException path below.
            if (HttpURLConnection.HTTP_OK == httpResponse.getResponseCode()) {
                JSONObject response = new JSONObject(responseStr);
                // optInt gives 0 and optString gives "" when a field is missing, so a 200 reply
                // without "code" becomes code 0 with the message "Http request error: 0" and ends
                // in onError.
                int code = response.optInt("code");
                String message = response.optString("msg");
                result.setCode(code);
                // Success depends on the body's code being 200, not on the HTTP status, and only
                // then is the whole response attached as data; for example, HTTP 200 with
                // {"code":4011} yields code 4011, the message "Http request error: 4011" and no
                // data.
                if (WACallback.CODE_SUCCESS == code) {
                    if (TextUtils.isEmpty(message)) {
                        message = "Get data success";
                    }
                    result.setMessage(message);
                    result.setData(response);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = "Http request error: " + code;
                    }
                    result.setMessage(message);
                }
            } else {
                // For a non-200 status, the result code comes from the JSON body and the HTTP
                // status itself is discarded.
                JSONObject response = new JSONObject(responseStr);
                int code = response.optInt("code");
                String message = response.optString("msg");
                result.setCode(code);
                if (TextUtils.isEmpty(message)) {
                    message = "request error: " + code;
                }
                result.setMessage(message);
            }
        } catch (IOException e) {
            // Exceptions are mapped in order: IOException becomes -402 "Network error",
            // JSONException becomes 500 "Server error", and anything else becomes 400 with the
            // exception text; the URL and stack trace are logged in every case.
            result.setCode(WACallback.CODE_NETWORK_UNAVAILABLE);
            result.setMessage("Network error");
            LogUtil.e(TAG, requestUrl + " IOException:" + LogUtil.getStackTrace(e));
        } catch (JSONException e) {
            result.setCode(WACallback.CODE_SERVER_ERROR);
            result.setMessage("Server error");
            LogUtil.e(TAG, requestUrl + " JSONException:" + LogUtil.getStackTrace(e));
        } catch (Exception e) {
            result.setCode(WACallback.CODE_ERROR);
            result.setMessage(e.toString());
            LogUtil.e(TAG, requestUrl + " http exception:" + LogUtil.getStackTrace(e));
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // AsyncTask calls onCancelled instead of onPostExecute once the task is cancelled, so this
        // is where a cancelled request reports onCancel.
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    @Override
    protected void onPostExecute(WAResult<JSONObject> result) {
        if (mCallback != null) {
            if (isCancelled()) {
                mCallback.onCancel();
                return;
            }

            // A null result is reported as CODE_ERROR with no result object.
            if (result == null) {
                mCallback.onError(WACallback.CODE_ERROR, "Http request error, result is null.", null, null);
                return;
            }

            // Only an exact CODE_SUCCESS goes to onSuccess; every other code, including local
            // network and parse failures, goes to onError with the full result and a null
            // Throwable.
            if (result.getCode() == WACallback.CODE_SUCCESS) {
                mCallback.onSuccess(result.getCode(), result.getMessage(), result);
            } else {
                mCallback.onError(result.getCode(), result.getMessage(), result, null);
            }
        }
    }
}
