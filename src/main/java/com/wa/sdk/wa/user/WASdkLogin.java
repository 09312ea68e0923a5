/*
 * Fetches the list of enabled login platforms from the server on a background executor, keeps it
 * in an insertion-ordered map, and starts logins through the inherited loginWA path. initialize
 * records a tracking event and, while the inherited initialized flag is false, queries the
 * platform list. On failure it retries on the main looper after one second, up to five times.
 * LoginTypeTask signs the request with an MD5 of app and client properties, parses the returned
 * array, stores per-platform login URLs in the session and preloads logos in the background half.
 * Its UI-thread half then replaces the map and reports to the caller. login refuses to run until
 * initialized, and APPSELF logins unpack user id, token and extra info from a JSON string.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WASDK Login Logic
 */
public class WASdkLogin extends BaseUserLogin {

    /**
     * Lazily created singleton, guarded by the class lock in getInstance so concurrent first calls
     * share one instance.
     */
    private static WASdkLogin mInstance;
    /**
     * Maps platform name to login type. LinkedHashMap keeps the server's order, so
     * getLoginTypeData returns entries in the order the response listed them. The map is filled
     * only by deliverResult, which runs in onPostExecute on the UI thread.
     */
    private final Map<String, WASdkLoginType> mLoginTypeMap;
    /**
     * Counts failed platform queries in the current initialize run; each initialize call resets it
     * to 0.
     */
    private int mRetryQueryTimes;

    private WASdkLogin() {
        mLoginTypeMap = new LinkedHashMap<>();
    }

    public static WASdkLogin getInstance() {
        synchronized (WASdkLogin.class) {
            if (mInstance == null) {
                mInstance = new WASdkLogin();
            }
            return mInstance;
        }
    }

    /**
     * A null collection leaves the previous map untouched; otherwise the map is fully replaced.
     * With duplicate names, e.g. [A, B, A2] where A2 is also platform A, the keys stay A then B
     * and A holds A2, because re-putting a key keeps its first position.
     */
    private void updateLoginTypeData(Collection<WASdkLoginType> loginTypeCollection) {
        if (loginTypeCollection == null) {
            return;
        }
        mLoginTypeMap.clear();
        for (WASdkLoginType loginType : loginTypeCollection) {
            mLoginTypeMap.put(loginType.getPlatform(), loginType);
        }
    }

    /**
     * Only resets the session's last login platform; the platform map is left as is. Without a
     * session there is nothing to reset.
     */
    public void clearLoginCache() {
        LogUtil.v("WA_INTERFACE_4.3.0", "清除登录方式缓存：" + (mLoginSession != null));
        if (mLoginSession == null) {
            return;
        }
        mLoginSession.resetLastLoginPlatform();
    }

    /**
     * Returns the live values view, so a later successful query changes what an earlier caller
     * sees.
     */
    public Collection<WASdkLoginType> getLoginTypeData() {
        return mLoginTypeMap.values();
    }

    public int getLoginTypeSize() {
        return mLoginTypeMap.values().size();
    }

    @Override
    public void initialize(Context context) {
        // Reset happens on every call, even when already initialized and no query is started.
        mRetryQueryTimes = 0;
        if (!mInitialized) {
            new WAEvent.Builder()
                    .setDefaultEventName("ghw_initiated_login_way")
                    .build()
                    .track(context);
            // The anonymous callback passes itself back into queryLoginType on retry, so the
            // shared retry counter and handling carry across attempts.
            queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String message, WASdkLoginTypeResult data) {
                    handleSuccess(code, message, data);
                }

                @Override
                public void onError(int code, String message, WASdkLoginTypeResult data, Throwable e) {
                    handleError(code, message, data, e);
                }

                @Override
                public void onCancel() {
                }

                private void handleSuccess(int code, String message, WASdkLoginTypeResult data) {
                    LogUtil.d(LogTags.TAG, "LoginWay", "initialize query success.");
                }

                private void handleError(int code, String message, WASdkLoginTypeResult data, Throwable e) {
                    // The counter increments before the check, so errors one to five each schedule
                    // a retry and the sixth gives up: at most six queries per initialize.
                    mRetryQueryTimes++;
                    LogUtil.w(LogTags.TAG, "LoginWay", "start retry query, last error:" + code + ", " + message);
                    if (mRetryQueryTimes > 5) {
                        LogUtil.e(LogTags.TAG, "LoginWay", "over retry times ...");
                        return;
                    }
                    // Retries are posted to the main looper with a 1000 ms delay; the next query
                    // then runs on the executor again.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> retry(), 1000L);
                }

                private void retry() {
                    queryLoginType(this);
                }
            });
        }

        // The query has only been scheduled at this point, so the platform map may still be empty
        // when super.initialize runs and returns.
        super.initialize(context);
    }

    /**
     * True only once a successful query has listed the platform; before that every platform
     * reports off.
     */
    public boolean isLoginPlatformOn(String platform) {
        return mLoginTypeMap.containsKey(platform);
    }

    public void login(Activity activity, String platform, WACallback<WALoginResult> callback, String extra) {
        // Callers get error 400 here and nothing is tracked; the callback may be null.
        if (!mInitialized) {
            LogUtil.e(LogTags.TAG, "Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }

        resetContextIfNeeded(activity);
        // For any platform other than APPSELF, user id and token stay empty and extra is passed
        // through unchanged.
        String puserId = "";
        String token = "";
        String realExtInfo = extra;

        if ("APPSELF".equals(platform)) {
            try {
                // A null extra becomes an empty string, which JSONObject rejects, so an APPSELF
                // login with no extra ends in the parse-error callback.
                JSONObject jsonObject = new JSONObject(extra == null ? "" : extra);
                jsonObject.optBoolean("appSelfLogin", true);
                // optString returns an empty string for missing keys, so absent fields do not fail
                // the parse.
                puserId = jsonObject.optString("puserId");
                token = jsonObject.optString("accessToken");
                realExtInfo = jsonObject.optString("extInfo");
            } catch (JSONException e) {
                LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
                if (callback != null) {
                    callback.onError(400, "App Self Login Extra Info Parse Error.", null, e);
                }
                return;
            }
        }

        // Tracking happens only after a successful parse, so a failed APPSELF parse records no
        // login attempt.
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(
                activity,
                platform
        );
        loginWA(platform, puserId, token, callback, realExtInfo);
    }

    public void queryLoginType(WACallback<WASdkLoginTypeResult> callback) {
        // Each call builds a new task, because an AsyncTask runs once. It uses the SDK's shared
        // executor rather than AsyncTask's default serial one.
        new LoginTypeTask(callback).executeOnExecutor(WAExecutor.getInstance().getExecutorService());
    }

    /**
     * Reads age and real-name status from a fresh session built on the activity. Nothing happens
     * when the callback is null, and any exception is reported as error 400.
     */
    public void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {
        if (callback != null) {
            try {
                WALoginSession loginSession = new WALoginSession(activity);
                WACertificationInfo certificationInfo = new WACertificationInfo();
                certificationInfo.setAge(loginSession.getAge());
                certificationInfo.setUserRealNameStatus(loginSession.getUserRealNameStatus());
                callback.onSuccess(200,"success", certificationInfo);
            } catch (Exception exception) {
                callback.onError(400,"call queryUserCertificationInfo error", null, null);
            }
        }
    }

    /**
     * Inner class: the background half calls fetchLoginTypes, which writes login URLs into the
     * outer session. The UI-thread half calls deliverResult, which updates the outer map and calls
     * back.
     */
    private class LoginTypeTask extends AsyncTask<String, String, WASdkLoginTypeResult> {

        private WACallback callback;

        public LoginTypeTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected WASdkLoginTypeResult doInBackground(String... params) {
            return fetchLoginTypes(params);
        }

        @Override
        protected void onPostExecute(WASdkLoginTypeResult result) {
            deliverResult(result);
        }

        /**
         * Returns quietly once the context has been collected; an empty logo URL is only logged.
         */
        private void preloadPlatformImage(WeakReference<Context> mContextWeakRef, final String platform, final String logoUrl) {
            if (mContextWeakRef == null || mContextWeakRef.get() == null) {
                return;
            }

            LogUtil.v(LogTags.TAG, "start preload " + platform + " platform image ..." + logoUrl);
            if (!StringUtil.isEmpty(logoUrl)) {
                ImageUtils.preloadImage(mContextWeakRef.get(),
                        logoUrl,
                        new ImageUtils.ImageLoadCallback() {

                            @Override
                            public void success() {
                                LogUtil.v(LogTags.TAG, "preload " + platform + " platform image success:" + logoUrl);
                            }

                            @Override
                            public void fail(Exception e) {
                                LogUtil.v(LogTags.TAG, "preload " + platform + " platform image fail url:" + logoUrl);
                            }

                        }
                );
            } else {
                LogUtil.v(LogTags.TAG, "preload " + platform + " platform image fail: logoUrl is NULL");
            }
        }

        /**
         * Never throws: network, HTTP or JSON failures all come back as code 400 with the
         * exception text as message.
         */
        protected WASdkLoginTypeResult fetchLoginTypes(String... params) {
            WASdkLoginTypeResult result = new WASdkLoginTypeResult();
            StringBuilder loginTypeStringBuilder = new StringBuilder();
            // The sign input is the plain concatenation, without separators, of app id, app key,
            // SDK version, OS, "android" twice and client id. The app key enters the signature but
            // is not itself sent.
            loginTypeStringBuilder
                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getOS())
                    .append("android")
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId());
            // If MD5 is unavailable, osign stays null and the request is still sent.
            String loginTypeSign = null;
            try {
                loginTypeSign = WAUtil.getMD5Hex(loginTypeStringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "WASdkLogin type--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.v(LogTags.TAG, "WASdkLogin type--sign:" + loginTypeSign);
            // TreeMap orders the parameters alphabetically by key.
            Map<String, Object> paramMap = new TreeMap<>();
            paramMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            paramMap.put("clientId", WASdkProperties.getInstance().getClientId());
            paramMap.put("os", WASdkProperties.getInstance().getOS());
            paramMap.put("runPlatform", "android");
            paramMap.put("sdkVer", WASdkVersion.SDK_VER);
            paramMap.put("sdkType", "android");
            paramMap.put("osign", loginTypeSign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                        LogTags.TAG,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v8/login_way.do",
                        paramMap
                );
                String responseData = httpResult.getResponseData();
                int responseHttpCode = httpResult.getResponseCode();

                // Both the HTTP status and the JSON code must be 200 for the platform list to be
                // read.
                if (200 == responseHttpCode) {
                    JSONObject jsonRet = new JSONObject(responseData);
                    int code = jsonRet.optInt("code");
                    String msg = jsonRet.optString("msg");
                    result.setCode(code);

                    if (200 == code) {
                        result.setMessage(TextUtils.isEmpty(msg) ? "Get data success"
                                : msg);
                        // The server's size is stored as given (0 if missing) and is not derived
                        // from the array length.
                        result.setSize(jsonRet.optInt("size", 0));

                        JSONArray dataArray = jsonRet.optJSONArray("data");
                        if (dataArray != null) {
                            // Entries that are not objects or have an empty platform are skipped
                            // without affecting the rest.
                            for (int index = 0; index < dataArray.length(); index++) {
                                JSONObject objModel = dataArray.optJSONObject(index);
                                if (objModel != null) {
                                    String platform = objModel.optString("platform");
                                    if (!StringUtil.isEmpty(platform)) {
                                        String loginUrl = objModel.optString("loginUrl");
                                        if (!TextUtils.isEmpty(loginUrl)) {
                                            // Login URLs reach the session as they are parsed, on
                                            // the background thread, before the map itself is
                                            // updated.
                                            mLoginSession.savePlatformLoginUrl(platform, loginUrl);
                                        }
                                        String logoUrl = objModel.optString("logoUrl");
                                        WASdkLoginType loginType = new WASdkLoginType(platform, logoUrl);
                                        // Official only when the field is exactly the string "1".
                                        loginType.setOfficial("1".equals(objModel.optString("isOfficialWebPackage")));
                                        result.addData(loginType);

                                        // 预加载平台图标
                                        preloadPlatformImage(mContextWeakRef, platform, logoUrl);
                                    }
                                }
                            }
                        }
                    } else {
                        result.setMessage(msg == null ? "Http request error: " + code
                                : msg);
                    }
                } else {
                    // A non-200 body is parsed as JSON as well; a body that is not JSON falls to
                    // the catch below.
                    JSONObject jsonRet = new JSONObject(responseData);
                    int code = jsonRet.optInt("code");
                    String msg = jsonRet.optString("msg");
                    result.setCode(code);
                    result.setCode(400);
                    result.setMessage(msg == null ? "http request error: " + code
                            : msg);
                }
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
            }

            return result;
        }

        /**
         * Runs on the UI thread, so the map update and the callbacks happen there.
         */
        protected void deliverResult(WASdkLoginTypeResult data) {
            super.onPostExecute(data);
            if (isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                if (200 == data.getCode()) {
                    if (mContextWeakRef != null) {
                        // Reports the parsed platform count as a string, e.g. three entries give
                        // "3"; any failure reports "-1".
                        LoginTrack.getInstance().ghwPostLoginWay(mContextWeakRef.get(), "" + data.getData().size());
                    }
                    // The map is replaced before the callback runs, so onSuccess handlers already
                    // see the new data through getLoginTypeData.
                    updateLoginTypeData(data.getData());
                    if (callback != null) {
                        callback.onSuccess(data.getCode(), data.getMessage(), data);
                    }
                } else {
                    if (mContextWeakRef != null) {
                        LoginTrack.getInstance().ghwPostLoginWay(mContextWeakRef.get(), "-1");
                    }
                    if (callback != null) {
                        callback.onError(data.getCode(), data.getMessage(), data, null);
                    }
                }
            }
        }
    }
}
