/*
 * Logs a user in to the WA account service and keeps that login fresh. loginWA picks either the
 * stored or blank WA credentials from the WALoginSession, and a LoginTask then builds an
 * MD5-signed form, posts it to /v20/init.do on a worker thread and parses the JSON reply into a
 * WALoginResult. Back on the main thread, onLoginResult either saves the session and runs the
 * post-login steps (tracking, order reporting, floating button, ROI events) or reports the
 * failure. One failure path lets a user whose deletion request was accepted cancel it and retry.
 * RefreshTokenTask repeats the same sign, post and parse pattern for /v4/refresh_token.do.
 * initialize must run before any login or refresh, because both read mLoginSession.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.AccountDeletionManager;
import com.wa.sdk.wa.FloatingWebManager;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.OrderReportManager;
import com.wa.sdk.wa.RoiEventSender;
import com.wa.sdk.wa.WASdkVersion;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 使用WA账户登录逻辑
 *
 */
public abstract class BaseUserLogin {

    static final String FIELD_USER_ID = "userId";
    static final String FIELD_TOKEN = "token";
    static final String FIELD_PLATFORM = "platform";
    static final String FIELD_PLATFORM_USER_ID = "puserId";

    protected boolean mOnlyLoginPlatform = false;
    /**
     * Set by the first initialize call; later calls only restore a lost context reference and keep
     * the existing session.
     */
    protected boolean mInitialized = false;
    /**
     * Most recent task started by loginWA; each call overwrites it, and cancelTask cancels it if
     * unfinished and then clears it.
     */
    protected LoginTask mLoginTask;
    /**
     * Created in initialize; loginWA and the success path use it without a null check, so
     * initialize must come first.
     */
    protected WALoginSession mLoginSession;
    /**
     * Holds the application context weakly; it is read on the main thread after each login, and
     * both tracking and failure reporting are skipped once it has been collected.
     */
    protected WeakReference<Context> mContextWeakRef;

    /** 包含该WA登录流程的用户状态监听者 */
    private final WAUserObservable mUserObservable = new WAUserObservable();

    /**
     * 取消当前的异步任务，第三方平台登录或者登录WA
     */
    protected void cancelTask() {
        // A finished task has already delivered its result, so only an unfinished one is cancelled.
        if (mLoginTask != null && !mLoginTask.isCancelled()
                && mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancelLogin notifies the callback and observers before calling cancel(true), so
            // listeners learn of the cancellation even though the task's onPostExecute will not
            // deliver a result.
            mLoginTask.cancelLogin();
        }
        // Cleared even when nothing was cancelled, so a second cancelTask call does nothing.
        mLoginTask = null;
    }

    /**
     * Runs on the main thread after a successful login. Tracking and order reporting need a live
     * context and are skipped without one, while the observer notification, login-day count,
     * floating button and ROI check always run.
     */
    protected void doAfterLoginSuccess(String platformId, String platformUserId, String message, WALoginResult result) {
        Context context = mContextWeakRef != null ? mContextWeakRef.get() : null;
        if (context != null) {
            // A guest has no platform user id, so the client id is tracked instead; any other
            // platform with an empty id is tracked as "_unknown", so the event's puserId is never
            // empty.
            if ("GUEST".equals(platformId)) {
                platformUserId = WASdkProperties.getInstance().getClientId();
            } else if (TextUtils.isEmpty(platformUserId)) {
                platformUserId = "_unknown";
            }

            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("loginPlatform", platformId);
            eventValues.put("puserId", platformUserId);
            // Records a ghw_login event carrying the login platform and the platform user id
            // resolved above.
            new WAEvent.Builder()
                    .setDefaultEventName("ghw_login")
                    .setDefaultEventValues(eventValues)
                    .build()
                    .track(context);

            // 第三方平台登录之后，初始化订单上报
            OrderReportManager.getInstance().init(context);
            // 检查上报待上报的支付订单
            OrderReportManager.getInstance().reportPendingOrders();
        }

        // Success is announced through the observable of WASdkLogin.getInstance(), whereas
        // failures in onLoginResult go to this instance's mUserObservable.
        WAUserObservable observable = WASdkLogin.getInstance().getUserObservable();
        if (observable != null) {
            observable.notifyLoginResult(200, message, result);
        }
        // 统计GHW登录天数
        mLoginSession.countLoginDays();
        // 登录成功，显示悬浮按钮
        FloatingWebManager.getInstance().show();
        // 检查是否有上报ROI的事件等着发
        RoiEventSender sender = new RoiEventSender();
        // Checked on every successful login, so ROI events queued while logged out are retried
        // here.
        sender.checkAndSendEvents();
    }

    /**
     * 获取WA的登录Session
     *
     * @return 登录Session
     */
    public WALoginSession getLoginSession() {

        return mLoginSession;
    }

    /**
     * 获取WA的用户监听
     *
     * @return WAUserObservable
     */
    public WAUserObservable getUserObservable() {

        return mUserObservable;
    }

    /**
     * Can be called repeatedly. The first call stores the application context and creates the
     * session; later calls only replace the context if the old one was collected.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            resetContextIfNeeded(context);
            return;
        }
        // Storing the application context instead of the caller's context keeps a finished
        // Activity from being held.
        mContextWeakRef = new WeakReference<>(context.getApplicationContext());

        // The session is built from the context passed in, not from the application context stored
        // above.
        mLoginSession = new WALoginSession(context);
        mInitialized = true;
    }

    /**
     * 登录WA，向 /v20/init.do 接口提交游戏信息和第三方信息请求登录，post方式。
     * 登录平台与本地保存的登录平台相同时，带上本地保存的userId和token，否则清除本地WA登录数据。
     *
     * @param loginPlatform 登录平台
     * @param puserId       三方用户ID，为空时传递空字符串
     * @param accessToken   三方平台TOKEN，为空时传递空字符串
     * @param callback      回调
     * @param extInfo       扩展信息
     */
    public void loginWA(String loginPlatform, String puserId, String accessToken, WACallback<WALoginResult> callback,String extInfo){
        // Delegates with an empty extra value.
        loginWA(loginPlatform,puserId,accessToken,callback,extInfo,"");
    }
    /**
     * Sends the stored WA userId and token only when the stored platform matches the requested
     * one. For example, with "GUEST" stored, a "GUEST" login reuses the stored credentials, while
     * a login on any other platform wipes the stored WA data and sends blanks. loginPlatform must
     * not be null, because equals is called on it.
     */
    public void loginWA(String loginPlatform, String puserId, String accessToken, WACallback<WALoginResult> callback,String extInfo,String extra) {
        String userId, token;
        if (loginPlatform.equals(mLoginSession.getLoginPlatform())) {
            userId = mLoginSession.getUserId();
            token = mLoginSession.getToken();
        } else {
            mLoginSession.resetWALoginData();
            userId = "";
            token = "";
        }

        mLoginTask = new BaseUserLogin.LoginTask(callback);
        // requestLogin reads these values by position: userId, token, platform, puserId,
        // accessToken, extInfo, extra. A null puserId or accessToken is sent as "".
        mLoginTask.execute(userId, token, loginPlatform,
                StringUtil.isEmpty(puserId) ? "" : puserId,
                StringUtil.isEmpty(accessToken) ? "" : accessToken,
                extInfo,
                extra
        );
    }

    /**
     * 登录WA
     *
     * @param userId      用户ID
     * @param token       用户token
     * @param loginPlatform 登录平台
     * @param puserId     三方用户ID，为空时传递空字符串
     * @param accessToken 三方平台TOKEN，为空时传递空字符串
     * @param callback    回调
     * @param extInfo     扩展信息
     */
    public void loginWA(String userId, String token, final String loginPlatform, String puserId, String accessToken, final WACallback<WALoginResult> callback, String extInfo) {
        // Uses the credentials the caller passes, without comparing platforms or resetting the
        // stored data. Only six values are passed, so requestLogin sends extra as "".
        mLoginTask = new BaseUserLogin.LoginTask(callback);
        mLoginTask.execute(userId, token, loginPlatform,
                StringUtil.isEmpty(puserId) ? "" : puserId,
                StringUtil.isEmpty(accessToken) ? "" : accessToken,
                extInfo
        );
    }

    /**
     * 无论退登成功或失败，本地数据均清除
     */
    public void logout() {
        // Local data is cleared before observers are told, so an observer that reads the session
        // during notifyLogout already sees it reset.
        WASdkProperties.getInstance().logout();
        if (mLoginSession != null) {
            mLoginSession.reset();
        }

        mUserObservable.notifyLogout();

        // 注销后，隐藏所有悬浮
        FloatingWebManager.getInstance().hideAll();
    }

    /**
     * 刷新token
     *
     * @param callback 回调
     */
    public void refreshToken(WACallback<WALoginResult> callback) {
        // Without initialize there is no session to read credentials from, so the callback gets a
        // 400 error and no request is made.
        if (mLoginSession == null) {
            if (callback != null) {
                callback.onError(400, "SDK uninitialized error.", null, null);
            }
            return;
        }

        String userId = mLoginSession.getUserId();
        String token = mLoginSession.getToken();

        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(callback);
        // The stored credentials are sent; onRefreshResult later checks the returned userId
        // against the current one in WASdkProperties before saving.
        refreshTokenTask.execute(userId, token);
    }

    /**
     * 注册WA登录状态监听
     *
     * @param observer WA监听
     */
    public void registerUserObserver(WAUserObserver observer) {
        // WA登录 用户退登监听
        if (!mUserObservable.containsObserver(observer)) {
            // Registering an observer that is already registered does nothing, so it is notified
            // only once per event.
            mUserObservable.registerObserver(observer);
        }
    }

    protected void resetContextIfNeeded(Context context) {
        // Only a missing or collected reference is replaced; a live one is kept even if a
        // different context is passed.
        if (mContextWeakRef == null || mContextWeakRef.get() == null) {
            mContextWeakRef = new WeakReference<>(context.getApplicationContext());
        }
    }

    /**
     * 注销所有用户监听
     */
    public void unregisterAllUserObserver() {
        // Removes every observer from this instance's observable, including those that receive
        // login failures and logout.
        mUserObservable.unregisterAll();
    }

    /**
     * 注销用户监听
     *
     * @param observer 用户监听
     */
    void unregisterUserObserver(WAUserObserver observer) {
        // Removing an observer that was never registered is ignored.
        if (mUserObservable.containsObserver(observer)) {
            mUserObservable.unregisterObserver(observer);
        }
    }

    /**
     * An AsyncTask can execute only once, so each login attempt creates a new task. doInBackground
     * performs the HTTP call, and onPostExecute delivers the result on the main thread.
     */
    protected class LoginTask extends AsyncTask<String, Integer, WALoginResult> {

        private WACallback<WALoginResult> callback;
        /**
         * Keeps the execute arguments so the deletion-cancel flow can replay exactly the same
         * request.
         */
        private String[] params;

        public LoginTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        /**
         * Returns true only for code 4084, and only when showLoginRemindDialog returns true; the
         * dialog's callbacks then report the outcome. In every other case the caller reports the
         * error itself.
         */
        private boolean handleDeletedAccount(final String[] params, WALoginResult result) {
            if (result.getCode() == 4084) {
                // 该用户注销申请被认可
                return AccountDeletionManager.getInstance().showLoginRemindDialog(
                        result.getDeleteDate(),
                        new WACallback() {
                            // The user declined to cancel the deletion, so the original server
                            // code goes to the callback and observers get 400.
                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    callback.onError(result.getCode(), result.getMessage(), result, null);
                                }
                                mUserObservable.notifyLoginResult(400, result.getMessage(), result);
                            }

                            @Override
                            public void onError(int i, String s, Object o, Throwable throwable) {

                            }

                            // The user chose to keep the account, so cancellation of the deletion
                            // is requested for the userId taken from the 4084 response.
                            @Override
                            public void onSuccess(int i, String s, Object o) {
                                // 调取消注册接口
                                AccountDeletionManager.getInstance().deleteAccountWithToken(result.getUserId(), new WACallback<WAResult>() {

                                    @Override
                                    public void onCancel() {
                                        // Goes through cancelLogin, so the callback gets onCancel
                                        // and observers get -100.
                                        cancelLogin();
                                    }

                                    @Override
                                    public void onError(int i, String s, WAResult waResult, Throwable throwable) {
                                        onDeleteError(i, s, waResult, throwable);
                                    }

                                    @Override
                                    public void onSuccess(int i, String s, WAResult waResult) {
                                        onDeleteSuccess(i, s, waResult);
                                    }

                                    // The deletion service's code and message go to the callback,
                                    // while observers get 400 with the original login message.
                                    void onDeleteError(int i, String s, WAResult waResult, Throwable throwable) {
                                        if (callback != null) {
                                            callback.onError(i, s, null, null);
                                        }
                                        mUserObservable.notifyLoginResult(400, result.getMessage(), result);
                                    }

                                    void onDeleteSuccess(int i, String s, WAResult waResult) {
                                        LogUtil.d("WA_INTERFACE_4.3.0", "取消账号删除成功，再次请求进行登录");

                                        // A new task replays the saved parameters, since this task
                                        // has already run; the retry reports to the same callback.
                                        new LoginTask(callback).execute(params);
                                    }
                                });
                            }
                        }
                );
            }
            // Reached for every code except 4084.
            return false;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            return requestLogin(params);
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            onLoginResult(result);
        }

        /**
         * Runs on the worker thread; it never throws and always returns a result with a code set.
         */
        protected WALoginResult requestLogin(String... params) {
            this.params = params;
            WALoginResult loginResult = new WALoginResult();
            // Fewer than two parameters yields code 400 and no request.
            if (params == null || params.length < 2) {
                loginResult.setCode(400);
                loginResult.setMessage("Parameters error");
                LogUtil.e(LogTags.TAG, "WASdkLogin--Parameters error");
                return loginResult;
            }

            String userId = params[0];
            String token = params[1];
            String platformID = params[2];
            String channelId = WASdkProperties.getInstance().getChannel();
            // Optional trailing values default to "", so a task started with six values sends
            // extra as "".
            String puserId = params.length > 3 ? params[3] : "";
            String pToken = params.length > 4 ? params[4] : "";
            // A null or empty extInfo becomes "".
            String extInfo = (params.length > 5) ? (StringUtil.isEmpty(params[5]) ? "" :params[5])   : "";
            String extra = (params.length > 6) ? (params[6])  : "";

            // sign字段顺序：appId appKey bindType sdkVer sdkType clientId runPlatform gamePlatform platform requestFrom accessToken (userFlag || ghwToken userId) channelId
            StringBuilder signString = new StringBuilder();
            // Values are joined with no separators, in the exact order given in the comment above;
            // changing the order or any value changes the hash. Each signed value is also sent in
            // requestMap below.
            signString.append(WASdkProperties.getInstance().getSdkAppId());
            signString.append(WASdkProperties.getInstance().getSdkAppKey());
            signString.append(WASdkProperties.getInstance().getLoginFlowType());
            signString.append(WASdkVersion.SDK_VER);
            signString.append("android");
            signString.append(WASdkProperties.getInstance().getClientId());
            signString.append("android");
            signString.append("android");
            signString.append(platformID);
            // requestFrom is empty, so it adds nothing but keeps its place in the documented
            // order.
            signString.append("");//requestFrom
            signString.append(pToken);
            String userFlag = WASdkProperties.getInstance().getUserFlag();
            // A non-empty userFlag takes precedence. Otherwise the token and then the userId are
            // appended, and only when both are non-empty: for example, with no userFlag, userId
            // "u1" and token "t1", "t1u1" is appended.
            if (userFlag != null && !"".equals(userFlag)) {
                signString.append(userFlag);
            } else if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token)) {
                signString.append(token).append(userId);
            }
            // The channel is signed only when non-empty, matching the conditional cpsChannel entry
            // below.
            if (!StringUtil.isEmpty(channelId)) {
                signString.append(channelId);
            }

            String signMD5 = null;
            try {
                // If MD5 is unavailable, signMD5 stays null and that null is put into the map as
                // osign.
                signMD5 = WAUtil.getMD5Hex(signString.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(LogTags.TAG, "WASdkLogin--sign:" + signMD5);

            // A TreeMap iterates keys in alphabetical order, whatever order they are put in.
            Map<String, Object> requestMap = new TreeMap<>();
            requestMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestMap.put("clientId", WASdkProperties.getInstance().getClientId());
            requestMap.put("os", WASdkProperties.getInstance().getOS());
            requestMap.put("sdkVer", WASdkVersion.SDK_VER);
            requestMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
            requestMap.put("sdkType", "android");
            requestMap.put("runPlatform", "android");
            requestMap.put("gamePlatform", "android");
            requestMap.put("platform", platformID);
            requestMap.put("requestFrom", "");
            requestMap.put("puserId", puserId);
            requestMap.put("accessToken", pToken);

            // Uses the same branch as the sign, so the credentials sent are the ones that were
            // signed.
            if (userFlag != null && !"".equals(userFlag)) {
                requestMap.put("userFlag", userFlag);
            } else if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token)) {
                requestMap.put("userId", userId);
                requestMap.put("ghwToken", token);
            }
            if (!StringUtil.isEmpty(channelId)) {
                requestMap.put("cpsChannel", channelId);
            }
            requestMap.put("extInfo", extInfo);
            requestMap.put("extra", extra);
            requestMap.put("osign", signMD5);

            try {
                String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v20/init.do";
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, url, requestMap);
                String response = httpResult.getResponseData();
                // An HTTP 200 only means a JSON body is expected; the body's code decides success.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject resultJson = new JSONObject(response);
                    // optInt returns 0 when code is missing, so such a reply takes the error
                    // branch, with "http request error: 0" when msg is empty too.
                    int code = resultJson.optInt("code");
                    String message = resultJson.optString("msg");
                    loginResult.setCode(code);
                    if (200 == code) {
                        // optString returns "" rather than null for a missing key, so an absent
                        // msg leaves an empty message.
                        loginResult.setMessage(message == null ? "Get data success" : message);
                        loginResult.setUserId(resultJson.optString("userId"));
                        loginResult.setToken(resultJson.optString("token"));
                        // The caller's platform user id wins; the server's puserId is used only
                        // when the caller sent an empty one.
                        loginResult.setPlatformUserId(StringUtil.isEmpty(puserId) ? resultJson.optString("puserId") : puserId);
                        loginResult.setPlatformToken(pToken);
                        loginResult.setPlatform(platformID);
                        // Flags count as true only for the value 1; a missing flag reads as 0 and
                        // gives false.
                        loginResult.setBindMobile(1 == resultJson.optInt("isBindMobile", 0));
                        loginResult.setFirstLogin(1 == resultJson.optInt("isFirstLogin", 0));
                        // 实名制相关
                        if(resultJson.has("userRealNameStatus")){
                            loginResult.setUserRealNameStatus(resultJson.optInt("userRealNameStatus"));
                        }
                        if(resultJson.has("age")){
                            loginResult.setAge(resultJson.optInt("age"));
                        }
                        if(resultJson.has("gameAddiction")){
                            loginResult.setGameAddiction(resultJson.optInt("gameAddiction"));
                        }
                        if(resultJson.has("isBindAccount")){
                            loginResult.setIsBindAccount(resultJson.optInt("isBindAccount"));
                        }
                        if(resultJson.has("userFlag")){
                            // userFlag is stored as the string form of the integer, and isBindUser
                            // is read only when userFlag is present.
                            loginResult.setUserFlag(resultJson.optInt("userFlag")+"");
                            loginResult.setBindUser(resultJson.optBoolean("isBindUser"));
                        }
                        // A guest login counts as a guest account only when isBindAccount reads 0.
                        if("GUEST".equals(platformID)&&loginResult.getIsBindAccount()==0)loginResult.setIsGuestAccount(1);
                    } else {
                        loginResult.setMessage(TextUtils.isEmpty(message) ? "http request error: " + code : message);
                        // For 4080 the raw server message replaces the fallback text, even when it
                        // is empty; onLoginResult shows this message in a toast.
                        if (code == 4080) { // 4080 该用户被封禁，禁止登录
                            loginResult.setMessage(message);
                        } else if (code == 4084) {
                            // 4084 该用户注销申请被认可
                            loginResult.setApplyDeleteStatus(resultJson.optInt("apply_delete_status"));
                            // handleDeletedAccount uses delete_date for the reminder dialog and
                            // userId as the account passed to deleteAccountWithToken.
                            loginResult.setDeleteDate(resultJson.optString("delete_date"));
                            loginResult.setUserId(resultJson.optString("userId"));
                        }
                    }
                } else {
                    // On a non-200 HTTP status the body is still parsed as JSON; a body that is
                    // not JSON throws and is handled by the catch below.
                    JSONObject resultJson = new JSONObject(response);
                    int code = resultJson.optInt("code");
                    String message = resultJson.optString("msg");
                    loginResult.setCode(code);
                    loginResult.setMessage(TextUtils.isEmpty(message) ? "http request error: " + code : message);
                }
            } catch (Exception e) {
                // Any failure, including network errors and malformed JSON, becomes code 400 with
                // the exception text as the message.
                loginResult.setCode(400);
                loginResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
            }
            return loginResult;
        }

        /**
         * Called from onPostExecute on the main thread. A cancelled task returns at once, because
         * cancelLogin has already reported the cancellation.
         */
        protected void onLoginResult(WALoginResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (result.getCode() != 200) {
                // Failure tracking and the ban toast need a live context; the callback and
                // observers are still told without one.
                Context context = mContextWeakRef != null ? mContextWeakRef.get() : null;
                if (context != null) {
                    // Every non-200 code is tracked as a failed login, including 4084 before its
                    // dialog.
                    LoginTrack.getInstance().ghwPostWingLogin(context, result.getCode() + "");
                    if (result.getCode() == 4080) {
                        LogUtil.d(LogTags.TAG, "toast 提示封禁登录");
                        // Code 4080 also shows the server's message to the user in a long toast.
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                // 检查是否是注销账号被申请的特殊情况
                if (handleDeletedAccount(params, result)) {
                    return;
                }

                // An ordinary failure reaches the callback with the server code and the full
                // result, and reaches observers with 400.
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
                mUserObservable.notifyLoginResult(400, result.getMessage(), result);
            } else {
                // 保存WA登录 token等信息
                mLoginSession.saveLoginData(result);
                // The user id is copied into WASdkProperties, where onRefreshResult later compares
                // it with a refresh result.
                WASdkProperties.getInstance().setUserId(result.getUserId());
                String loginPlatform = result.getPlatform();
                String platformUserId = result.getPlatformUserId();
                // The post-login steps run before the callback, so code in the callback sees the
                // session saved and observers already notified.
                doAfterLoginSuccess(loginPlatform, platformUserId, result.getMessage(), result);

                if (callback != null) {
                    callback.onSuccess(200, result.getMessage(), result);
                }
            }
        }

        /**
         * 取消本次登录操作，调用此方法后 {@link WACallback#onCancel()} 将被执行
         *
         * @return 如果取消成功则返回true，否则false
         */
        public boolean cancelLogin() {
            // Listeners are notified before cancel(true), so they hear of the cancellation even if
            // the task has already finished and cancel returns false.
            if (callback != null) {
                callback.onCancel();
            }

            // Observers get code -100 and a null result.
            mUserObservable.notifyLoginResult(-100, "User canceled!", null);

            return cancel(true);
        }
    }

    /**
     * Refreshes the WA token for the stored user; it follows the same execute-once pattern as
     * LoginTask.
     */
    protected class RefreshTokenTask extends AsyncTask<String, Integer, WALoginResult> {

        private WACallback<WALoginResult> callback;

        public RefreshTokenTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            return requestRefreshToken(params);
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            onRefreshResult(result);
        }

        protected WALoginResult requestRefreshToken(String... params) {
            WALoginResult loginResult = new WALoginResult();
            // Fewer than two parameters yields code 400 and no request.
            if (params == null || params.length < 2) {
                loginResult.setCode(400);
                loginResult.setMessage("Parameters error");
                LogUtil.e(LogTags.TAG, "WASdkLogin--Parameters error");
                return loginResult;
            }

            String userId = params[0];
            String token = params[1];

            // sign字段顺序：os sdkType runPlatform gamePlatform appId appKey sdkVer clientId ghwToken userId
            StringBuilder signString = new StringBuilder();
            // The sign order differs from login: os comes first, and the token is appended before
            // the userId, with no separators.
            signString.append(WASdkProperties.getInstance().getOS());
            signString.append("android");
            signString.append("android");
            signString.append("android");
            signString.append(WASdkProperties.getInstance().getSdkAppId());
            signString.append(WASdkProperties.getInstance().getSdkAppKey());
            signString.append(WASdkVersion.SDK_VER);
            signString.append(WASdkProperties.getInstance().getClientId());
            signString.append(token);
            signString.append(userId);

            String signMD5 = null;
            try {
                signMD5 = WAUtil.getMD5Hex(signString.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(LogTags.TAG, "WASdkLogin--sign:" + signMD5);

            // Sorted keys again; these are the signed values plus osign.
            Map<String, Object> requestMap = new TreeMap<>();
            requestMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestMap.put("clientId", WASdkProperties.getInstance().getClientId());
            requestMap.put("os", WASdkProperties.getInstance().getOS());
            requestMap.put("sdkVer", WASdkVersion.SDK_VER);
            requestMap.put("userId", userId);
            requestMap.put("ghwToken", token);
            requestMap.put("osign", signMD5);
            requestMap.put("sdkType", "android");
            requestMap.put("runPlatform", "android");
            requestMap.put("gamePlatform", "android");

            try {
                // Posted to the refresh endpoint on the same base URL as login.
                String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v4/refresh_token.do";
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, url, requestMap);
                String response = httpResult.getResponseData();
                if (200 == httpResult.getResponseCode()) {
                    JSONObject resultJson = new JSONObject(response);
                    int code = resultJson.optInt("code");
                    String message = resultJson.optString("msg");
                    loginResult.setCode(code);
                    // The requested userId is copied into the result so onRefreshResult can check
                    // it against the current user.
                    loginResult.setUserId(userId);
                    if (200 == code) {
                        loginResult.setMessage(message == null ? "Refresh token success" : message);
                        // The new token comes back under ghwToken, the same name used when sending
                        // it.
                        loginResult.setToken(resultJson.optString("ghwToken"));
                    } else {
                        loginResult.setMessage(message == null ? "Refresh token error: " + code : message);
                    }
                } else {
                    // A non-200 status still expects a JSON body; anything else falls into the
                    // catch below.
                    JSONObject resultJson = new JSONObject(response);
                    int code = resultJson.optInt("code");
                    String message = resultJson.optString("msg");
                    loginResult.setCode(code);
                    loginResult.setMessage(message == null ? "Refresh token error: " + code : message);
                }
            } catch (Exception e) {
                // Network or parse failures become code 400 with the exception text.
                loginResult.setCode(400);
                loginResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkLogin--Refresh token error: " + LogUtil.getStackTrace(e));
            }
            return loginResult;
        }

        /**
         * Runs on the main thread; a server error reaches the callback without a result object.
         */
        protected void onRefreshResult(WALoginResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (result.getCode() != 200) {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), null, null);
                }
            } else {
                // The new token is saved only if the current user id still matches the one sent.
                // For example, if another account logged in while the refresh was running, the
                // token is dropped and the callback gets a 400 "userId changed" error.
                if (WASdkProperties.getInstance().getUserId().equals(result.getUserId())) {
                    // Only the userId and token are written; the other session fields are left
                    // unchanged.
                    mLoginSession.saveWALoginData(result.getUserId(), result.getToken());
                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(400, "Refresh token error: userId changed", null, null);
                    }
                }
            }
        }
    }
}
