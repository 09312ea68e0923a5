/*
 * Drives account binding, unbinding, bound-account queries, user-id lookups and guest account
 * creation for the logged-in user against the SDK's HTTP backend. Public entry points check state,
 * then run work on AsyncTask subclasses. Their doInBackground builds a signed POST with key-sorted
 * parameters and parses the JSON reply, and their onPostExecute maps the result code onto the
 * caller's callback on the UI thread. Binding is a chain: bindAccountWithPlatform works out the
 * previous platform and user id, loginAndBindAccount logs into the target platform through
 * BindCallback, and bindAccount sends the token. One shared instance holds the cancel flags, the
 * running bind and unbind tasks and the account-screen callback these flows share.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.user.BindDialog;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manage binding/bind account/unbind account/query account/create account.
 */
public class AccountManager extends BaseUserLogin {
    /**
     * Set by cancelBind and cleared when a bind flow starts. bindAccount,
     * BindCallback.onLoginSuccess and the bound-account query inside bindAccountWithPlatform each
     * check it. A cancel that lands between the asynchronous steps therefore stops the chain with
     * onCancel instead of sending the bind request.
     */
    boolean bindCancelled = false;
    /**
     * Cleared by unbindAccount and checked by UnbindCallback.checkAccounts, which reports onCancel
     * instead of starting the unbind request when it is true.
     */
    boolean unbindCancelled = false;

    /**
     * Returns true early in four cases: binding is switched off in the online client parameters
     * (value 0), no user is logged in, there is no login session, or the session's login platform
     * is anything other than GUEST. Only a guest session reaches the last check. There the result
     * is true when the session's bound-account list holds at least one account and false when it
     * is null or empty.
     */
    public boolean shouldShowBindPrompt() {
        if (WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 0) {
            return true;
        }
        if (!WASdkProperties.getInstance().isLogin()) {
            return true;
        }
        WALoginSession loginSession = WASdkLogin.getInstance().getLoginSession();
        if (loginSession == null) {
            return true;
        }
        if (!loginSession.getLoginPlatform().equals("GUEST")) {
            return true;
        }
        List<WAAccount> accounts = loginSession.getBoundAccount();
        return accounts != null && !accounts.isEmpty();
    }

    /**
     * The account screens are started under this request code, and the constructor registers its
     * result handler under it; both sides use the same value so the screen result is routed back
     * here.
     */
    private static final int accountRequestCode = WACallbackManagerImpl.RequestCodeOffset.AccountManager.toRequestCode();

   /**
    * Callback of the caller that last opened an account screen; a later startAccountManager or
    * startCnAccountManager call replaces it. It receives login-account changes from the screen
    * result and bound-account changes from notifyBoundAccountChanged.
    */
   private WAAccountCallback accountCallback = null;
   /**
    * The bind request currently in flight, kept so cancelBind can stop it; each completion path of
    * BindAccountTask clears it.
    */
   private BindAccountTask bindTask;
   /**
    * Last unbind task started by executeUnbind.
    */
   private UnbindAccountTask unbindTask;
    private static AccountManager instance = null;
    /**
     * Lazily creates the one shared instance. The lock on the class object keeps two threads from
     * each building an instance and registering the result handler twice.
     */
    public static AccountManager getInstance() {
        synchronized (AccountManager.class) {
            if (instance == null) {
                instance = new AccountManager();
            }
            return instance;
        }
    }
    /**
     * Private so instances come only from getInstance; the constructor registers the handler for
     * results of account screens started with accountRequestCode.
     */
    private AccountManager() {
        registerCallback(accountRequestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Result code 2 with data is the only case treated as a login-account change: the
                // WALoginResult stored under the wa_sdk_extra_data extra goes to accountCallback,
                // and true marks the result as handled. Any other result returns false so it is
                // not consumed here.
                if (2 == resultCode && data != null) {
                    WALoginResult loginResult = data.getParcelableExtra("wa_sdk_extra_data");
                    if (accountCallback != null) {
                        accountCallback.onLoginAccountChanged(loginResult);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * WACallbackManager routes each activity result to the callback registered for its request
     * code.
     */
    private void registerCallback(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
    }

    /**
     * Looks up the user component registered for the platform name (kind USR) and starts its
     * login; if no component can be created, the callback gets -102 and no login happens. For a
     * multi-platform module the platform name is wrapped by WAUtil.extraWrapper and passed as the
     * extra login argument; for any other platform that argument is null.
     */
    private void loginPlatform(Activity activity, String platform, WACallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(-102, "Login api not supported for " + platform + " platform : load api failed", null, null);
            }
            return;
        }
        String arg = null;
        if (WASdkProperties.getInstance().isMultiPlatformModule(platform)) {
            arg = WAUtil.extraWrapper(platform);
        }
        user.login(activity, true, callback, arg);
    }

    /**
     * Clears the bind cancel flag, tells the caller a platform login is starting, then logs in to
     * the target platform. BindCallback keeps the user and previous-account values so that, when
     * the login succeeds, it can call bindAccount with the platform token and platform user id.
     */
    private void loginAndBindAccount(final Activity activity, final String platform, final String userId, final String preUserId, final String prePlatform, final String thirdPartyInfo, final WABindCallback callback) {
        bindCancelled = false;
        if (callback != null) {
            callback.onLoginAccount(platform);
        }
        resetContextIfNeeded(activity);
        loginPlatform(activity, platform, new BindCallback(this, callback, platform, userId, preUserId, prePlatform, thirdPartyInfo));
    }

    /**
     * Sends the bind request for a platform login that has already succeeded; a cancel recorded
     * before this point ends the flow with onCancel and no request. Google binds carry the extra
     * JSON object {"googleNewAuth":"Y"}, and every other platform sends an empty extra. Null
     * token, platform user id and extInfo become empty strings, so the task always receives eight
     * non-null arguments in the order its background step reads them.
     */
    final void bindAccount(String userId, String preUserId, String prePlatform, final String platform, final String accessToken, String puserId, String extInfo, final WABindCallback callback) {
        if (bindCancelled) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        if (callback != null) {
            callback.onBindingAccount(accessToken, platform);
        }
        String extra = "";
        if ("GOOGLE".equals(platform)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("googleNewAuth", "Y");
                extra = jsonObject.toString();
            } catch (JSONException e) {
                LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
            }
        }
        // Storing the task lets cancelBind reach it while the request runs.
        bindTask = new BindAccountTask(callback);
        bindTask.execute(userId, preUserId, prePlatform, platform, accessToken == null ? "" : accessToken,
                puserId == null ? "" : puserId, extInfo == null ? "" : extInfo, (extra != null)?extra:"");
    }

    /**
     * Runs the bind HTTP request off the UI thread and delivers the outcome on the UI thread to
     * the WABindCallback it was built with.
     */
    private class BindAccountTask extends AsyncTask<String, Void, WABindResult> {
        private WABindCallback callback;

        public BindAccountTask(WABindCallback callback) {
            this.callback = callback;
        }

        @Override
        protected WABindResult doInBackground(String... args) {
            return bindInBackground(args);
        }
        @Override
        protected void onPostExecute(WABindResult wABindResult) {
            onBindResult(wABindResult);
        }
        /**
         * Arguments by position: 0 userId, 1 preUserId, 2 prePlatform, 3 platform, 4 accessToken,
         * 5 platform user id, 6 extInfo, 7 extra. Positions 6 and 7 default to empty when absent.
         * Fewer than five arguments give code 400 "Parameters error" without a request.
         */
        private WABindResult bindInBackground(String... args) {
            WABindResult bindResult = new WABindResult();
            if (args == null || args.length < 5) {
                bindResult.setCode(400);
                bindResult.setMessage("Parameters error");
                return bindResult;
            }
            String userId = args[0];
            String preUserId = args[1];
            String prePlatform = args[2];
            String platform = args[3];
            int loginFlowType = mLoginSession.getLoginFlowType();
            if (!StringUtil.isEmpty(prePlatform) && prePlatform.equals(platform) && loginFlowType == 2) { // same platform in login flow type 2: the previous user is the current user
                // Example: with flow type 2, prePlatform FACEBOOK and platform FACEBOOK, the
                // preUserId passed in is replaced by userId. With different platforms or another
                // flow type it is sent as given.
                preUserId = userId;
            }
            String accessToken = args[4];
            String puserId = args[5];

            String extInfo = "";
            if (args.length > 6) {
                extInfo = args[6];
            }
            String extra = "";
            if (args.length > 7) {
                extra = args[7];
            }

            // Token and platform are copied into the result up front, so the callback sees them
            // whether the request succeeds or fails.
            bindResult.setAccessToken(accessToken);
            bindResult.setPlatform(platform);

            StringBuilder stringBuilder = new StringBuilder();
            // The signature string joins, in this fixed order, the app id, app key, token, client
            // id, extInfo, timestamp, platform, prePlatform, preUserId, SDK version, userId and
            // extra. The ots timestamp used here is the same value later sent as the ots
            // parameter.
            long ots = WAUtil.getCurrentTimestamp();
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey());
            stringBuilder.append(accessToken).append(WASdkProperties.getInstance().getClientId());
            stringBuilder.append(extInfo).append(ots).append(platform).append(prePlatform).append(preUserId);
            stringBuilder.append(WASdkVersion.SDK_VER).append(userId).append(extra);

            // If the digest cannot be computed, sign stays null and the request is still sent with
            // that null osign value.
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(stringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            LogUtil.d(LogTags.TAG, "WAAccountManager--Bind account/sign:" + sign);

            // TreeMap keeps the parameters sorted by key name, so they reach httpPostRequest in
            // alphabetical order.
            Map<String, Object> params = new TreeMap<String, Object>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("ots", ots);
            params.put("userId", userId); //userId
            params.put("preUserId", preUserId); //preUserId
            params.put("prePlatform", prePlatform); //prePlatform
            params.put("platform", platform); //platform
            params.put("accessToken", accessToken); //accessToken
            params.put("puserId", puserId); //puserId
            params.put("extInfo", extInfo); //extInfo
            params.put("extra", extra); // extra
            params.put("osign", sign);

            try {
                // The path comes from LogTags.BIND_ACCOUNT_URL, added to the SDK request base URL.
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + LogTags.BIND_ACCOUNT_URL, params);
                String responseData = httpResult.getResponseData();
                LogUtil.d(LogTags.TAG, "WAAccountManager--Bind account/response data:"+responseData);
                // On HTTP 200 the server's own code becomes the result code, with a default
                // success or failure message when msg is empty. Only server code 200 also stores
                // the returned puserId.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    bindResult.setCode(code);
                    if (200 == code) {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Binding account success";
                        }
                        bindResult.setMessage(msg);
                        bindResult.setPlatformUserId(jsonObject.optString("puserId"));
                    } else {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Binding account failed";
                        }
                        bindResult.setMessage(msg);
                    }
                } else {
                    // On any other HTTP status the body is still parsed as JSON and the result
                    // code is forced to 400. The server message is kept; when it is empty, a
                    // fallback text holding the server code is used instead.
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    bindResult.setCode(400);
                    if (StringUtil.isEmpty(msg)) {
                        msg = "Bidding account error: " + code + "--" + msg;
                    }
                    bindResult.setMessage(msg);
                }

            } catch (IOException | JSONException e) {
                // Network failures and unparsable bodies both become code 400 with the exception
                // text as the message.
                bindResult.setCode(400);
                bindResult.setMessage(e.toString());
                e.printStackTrace();
            }
            return bindResult;
        }
        /**
         * Runs on the UI thread; a cancelled task only clears bindTask. Code 200 reports success.
         * Codes 400, 4015, 4048, 4017 and 4018 reach the callback unchanged, and any other code,
         * for example 500, is reported as 400 with the server message. Every path clears bindTask.
         */
        private void onBindResult(WABindResult bindResult) {
            super.onPostExecute(bindResult);
            if (isCancelled()) {
                bindTask = null;
                return;
            }
            int code = bindResult.getCode();
            if (200 == code) {
                if (callback != null) {
                    callback.onSuccess(200, bindResult.getMessage(), bindResult);
                }
                bindTask = null;
                return;
            }
            switch (code) {
                case 400:
                case 4015:
                case 4048:
                case 4017:
                case 4018:
                    if (callback != null) {
                        callback.onError(bindResult.getCode(), bindResult.getMessage(), null, null);
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(400, bindResult.getMessage(), null, null);
                    }
                    break;
            }
            bindTask = null;
        }

        /**
         * Reports onCancel to the callback first, then interrupts the task. Once a cancel takes
         * effect, AsyncTask does not call onPostExecute, so this onCancel is the only outcome the
         * caller sees.
         */
        public boolean cancelTask() {
            if (callback != null) {
                callback.onCancel();
            }
            bindTask = null;
            return cancel(true);
        }
    }

    /**
     * Asks the server which SDK user ids belong to the given platform user ids and writes each one
     * onto the matching WAUser with setGhwUserId. Users are keyed by id in a HashMap, so duplicate
     * ids collapse to the last one and the returned list does not keep input order. Returns null
     * for a null or empty input. A non-200 status or server code leaves the users unchanged but
     * still returns them.
     */
    private List<WAUser> fetchUserList(String platform, List<WAUser> userList) throws IOException, JSONException {
        if (userList == null || userList.isEmpty()) {
            return null;
        }
        List<WAUser> list = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, WAUser> userMap = new HashMap<>();
        for (WAUser user : userList) {
            userMap.put(user.getId(), user);
            stringBuilder.append(user.getId()).append(",");
        }
        // Example: ids a, b and c give "a,b,c"; the trailing comma from the loop is removed.
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        String puserIds = stringBuilder.toString();

        stringBuilder.setLength(0);
        // Signature order: app id, app key, current user id, client id, SDK version, platform,
        // then the comma-joined ids.
        stringBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey()).append(WASdkProperties.getInstance().getUserId()).append(WASdkProperties.getInstance().getClientId());
        stringBuilder.append(WASdkVersion.SDK_VER).append(platform).append(puserIds);

        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(stringBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        LogUtil.d(LogTags.TAG, "WAAccountManager--Query WA user id/sign:" + sign);

        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("userId", WASdkProperties.getInstance().getUserId()); //userId
        params.put("platform", platform); //platform
        params.put("puserIds", puserIds); //puserIds
        params.put("osign", sign);

        HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/user_list.do", params);
        String responseData = httpResult.getResponseData();
        LogUtil.d(LogTags.TAG, "WAAccountManager--Query WA user id/response data:"+responseData);
        if (200 == httpResult.getResponseCode()) {
            JSONObject jsonObject = new JSONObject(responseData);
            int code = jsonObject.optInt("code");
            if (200 == code) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each data entry pairs a puserId from the request with the SDK userId
                        // that is written onto that user.
                        JSONObject userObject = dataArray.getJSONObject(i);
                        if (userObject != null) {
                            String puserId = userObject.optString("puserId");
                            String userId = userObject.optString("userId");
                            userMap.get(puserId).setGhwUserId(userId);
                        }
                    }
                }
            }
        }

        // Users the server did not list are still returned, with their SDK user id left as it was.
        list.addAll(userMap.values());
        return list;
    }

    /**
     * The callback receives the task's raw result code, so an UnbindRefreshCallback passed here
     * can see 4014 and refresh the token.
     */
    final void executeUnbind(String platform, String puserId, WACallback callback) {
        unbindTask = new UnbindAccountTask(callback);
        unbindTask.execute(platform, puserId);
    }

    /**
     * Splits the input into chunks of at most 100 by recursing on everything past the first 100,
     * then looking up the first 100 itself. Example: 250 users lead to a recursive call on 150,
     * which recurses on 50; results are added deepest chunk first. A chunk whose lookup throws is
     * added as given, without SDK user ids, and a null or empty input gives an empty list. The
     * requests run on the calling thread.
     */
    public List<WAUser> queryUserList(String platform, List<WAUser> userList) {
        List<WAUser> users = new ArrayList<>();
        if (userList == null || userList.isEmpty()) {
            return users;
        }
        if (userList.size() > 100) {
            List<WAUser> firstPart = userList.subList(0, 100);
            users.addAll(queryUserList(platform, userList.subList(100, userList.size())));
            userList = firstPart;
        }
        try {
            users.addAll(fetchUserList(platform, userList));
        } catch (Exception e) {
            users.addAll(userList);
        }
        return users;
    }

    /**
     * Runs the unbind HTTP request off the UI thread and reports the result on the UI thread.
     */
    private class UnbindAccountTask extends AsyncTask<String, Void, WAResult<WAAccountResult>> {
        private WACallback callback;

        public UnbindAccountTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected WAResult<WAAccountResult> doInBackground(String... strings) {
            return unbindInBackground(strings);
        }
        @Override
        protected void onPostExecute(WAResult<WAAccountResult> wAResult) {
            onUnbindResult(wAResult);
        }
        /**
         * Takes the platform and the platform user id as arguments 0 and 1; fewer than two give
         * 400 "Parameters error". The SDK user id and the session token must both be present,
         * otherwise the result is -202 and no request is made.
         */
        private WAResult<WAAccountResult> unbindInBackground(String... strings) {
            WAResult<WAAccountResult> bindResult = new WAResult<WAAccountResult>();
            if (strings == null || strings.length < 2) {
                bindResult.setCode(400);
                bindResult.setMessage("Parameters error");
                return bindResult;
            }
            String platform = strings[0];
            String puserId = strings[1];
            String userId = WASdkProperties.getInstance().getUserId();
            String ghwToken = mLoginSession.getToken();
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(ghwToken)) {
                bindResult.setCode(-202);
                bindResult.setMessage("Not loginAccount yet");
                return bindResult;
            }

            StringBuilder stringBuilder = new StringBuilder();
            // Signature order: app id, app key, client id, session token, platform, platform user
            // id, SDK version, user id. Note that the request parameter is named pUserId here.
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey()).append(WASdkProperties.getInstance().getClientId()).append(ghwToken).append(platform).append(puserId);
            stringBuilder.append(WASdkVersion.SDK_VER).append(userId);

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(stringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            LogUtil.d(LogTags.TAG, "WAAccountManager--Unbind account/sign:" + sign);

            Map<String, Object> params = new TreeMap<String, Object>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("userId", userId); //userId
            params.put("ghwToken", ghwToken); //ghwToken
            params.put("platform", platform); //platform
            params.put("pUserId", puserId); //pUserId
            params.put("osign", sign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/disbind.do", params);
                String responseData = httpResult.getResponseData();
                LogUtil.d(LogTags.TAG, "WAAccountManager--Unbind account/response data:" + responseData);
                // On HTTP 200 the server code and message, or a default message, pass on as they
                // are. On any other status only the message is built: "Unbind account error: "
                // plus the server code, plus "---" and the server message when there is one. No
                // code is set on that path.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    bindResult.setCode(code);
                    if (200 == code) {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Unbind account success";
                        }
                    } else {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Unbind account failed";
                        }
                    }
                    bindResult.setMessage(msg);
                } else {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (StringUtil.isEmpty(msg)) {
                        msg = "";
                    } else {
                        msg = "---" + msg;
                    }
                    bindResult.setMessage("Unbind account error: " + code + msg);
                }

            } catch (IOException | JSONException e) {
                bindResult.setCode(400);
                bindResult.setMessage(e.toString());
                e.printStackTrace();
            }
            return bindResult;
        }
        /**
         * Code 200 reports success. 4049 reports an error that also carries the result object.
         * Every other code, 4014 included, goes to onError with its own code and no data.
         */
        private void onUnbindResult(WAResult<WAAccountResult> bindResult) {
            super.onPostExecute(bindResult);
            if (isCancelled()) {
                return;
            }
            int code = bindResult.getCode();
            if (200 == code) {
                if (callback != null) {
                    callback.onSuccess(200, bindResult.getMessage(), bindResult);
                }
                bindTask = null;
                return;
            }
            switch (code) {
                case 4049:
                    if (callback != null) {
                        callback.onError(bindResult.getCode(), bindResult.getMessage(), bindResult, null);
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(bindResult.getCode(), bindResult.getMessage(), null, null);
                    }
                    break;
            }
            bindTask = null;
        }
    }

    /**
     * Package-private rather than private so RefreshBoundAccountsCallback can create one through
     * the manager instance. It reads the logged-in user's bound accounts; argument 0, when given,
     * says whether GUEST accounts are left out.
     */
    class QueryBoundAccountsTask extends AsyncTask<Boolean, Void, WAAccountResult> {
        private WACallback callback;

        public QueryBoundAccountsTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected WAAccountResult doInBackground(Boolean... params) {
            return queryBoundInBackground(params);
        }
        @Override
        protected void onPostExecute(WAAccountResult waAccountResult) {
            onQueryResult(waAccountResult);
        }

        private WAAccountResult queryBoundInBackground(Boolean... params) {
            WAAccountResult result = new WAAccountResult();
            String userId = WASdkProperties.getInstance().getUserId();
            String ghwToken = mLoginSession.getToken();
            // Needs both the SDK user id and the session token; if either is empty the result is
            // -202 "Not loginAccount yet" and no request is made.
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(ghwToken)) {
                result.setCode(-202);
                result.setMessage("Not loginAccount yet");
                return result;
            }
            boolean excludeGuest = false;
            // A missing or empty argument list means GUEST accounts are included.
            if (params != null && params.length > 0) {
                excludeGuest = params[0];
            }

            StringBuilder stringBuilder = new StringBuilder();
            // Signature order: app id, app key, session token, client id, SDK version, user id.
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey()).append(ghwToken).append(WASdkProperties.getInstance().getClientId());
            stringBuilder.append(WASdkVersion.SDK_VER).append(userId);

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(stringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            LogUtil.d(LogTags.TAG, "WAAccountManager--Query bound accounts/sign:" + sign);

            Map<String, Object> params1 = new TreeMap<String, Object>();
            params1.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params1.put("clientId", WASdkProperties.getInstance().getClientId());
            params1.put("os", WASdkProperties.getInstance().getOS());
            params1.put("sdkVer", WASdkVersion.SDK_VER);
            params1.put("userId", userId);
            params1.put("ghwToken", ghwToken);
            params1.put("osign", sign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v4/bind_list.do", params1);
                String responseData = httpResult.getResponseData();
                LogUtil.d(LogTags.TAG, "WAAccountManager--Query bound accounts/response data:"+responseData);
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    result.setCode(code);
                    if (200 == code) {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Get data success";
                        }
                        result.setMessage(msg);
                        // A missing data array leaves the account list empty while the code stays
                        // 200.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                WAAccount account = new WAAccount();
                                JSONObject object = jsonArray.getJSONObject(i);
                                String platform = object.optString("platform");
                                // With excludeGuest set, entries whose platform is GUEST are
                                // skipped. Each other entry becomes a WAAccount with platform,
                                // platform user id, mobile and email.
                                if (excludeGuest && !StringUtil.isEmpty(platform) && "GUEST".equals(platform)) {
                                    continue;
                                }
                                account.setPlatform(platform);
                                account.setPlatformUserId(object.optString("puserId"));
                                account.setMobile(object.optString("mobile"));
                                account.setEmail(object.optString("email"));
                                result.add(account);
                            }
                        }
                    } else {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Get data failed";
                        }
                        result.setMessage(msg);
                    }
                } else {
                    // On a non-200 HTTP status only the message is built, from the server code and
                    // "---" plus any server message.
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (StringUtil.isEmpty(msg)) {
                        msg = "";
                    } else {
                        msg = "---" + msg;
                    }
                    result.setMessage("Query bound account error: " + code + msg);
                }
            } catch (IOException | JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Any code other than 200 goes to onError unchanged, which lets BoundAccountsCallback see
         * a 4014 and refresh the token.
         */
        private void onQueryResult(WAAccountResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            if (result.getCode() != 200) {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), null, null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(200, result.getMessage(), result);
                }
            }
        }
    }

    /**
     * Sets the flag first, so steps still waiting on a login or a query stop at their next check.
     * Then it cancels a running bind request, if any, through cancelTask, which itself reports
     * onCancel.
     */
    public void cancelBind() {
        bindCancelled = true;
        if (bindTask != null && !bindTask.isCancelled()) {
            bindTask.cancelTask();
        }
        bindTask = null;
    }

    /**
     * Does nothing for a null activity. The callback is stored before the screen opens, so the
     * result handler registered in the constructor can report a login change back to it.
     */
    public void startAccountManager(Activity activity, WAAccountCallback callback) {
        if (activity == null) {
            return;
        }
        resetContextIfNeeded(activity);
        accountCallback = callback;
        Intent intent = new Intent(activity, WAAccountActivity.class);
        activity.startActivityForResult(intent, accountRequestCode);
    }

    /**
     * Same flow as startAccountManager, but opens CNAccountActivity with extra_page_type 2.
     */
    public void startCnAccountManager(Activity activity, WAAccountCallback callback) {
        if (activity == null) {
            return;
        }
        resetContextIfNeeded(activity);
        accountCallback = callback;
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 2);
        activity.startActivityForResult(intent, accountRequestCode);
    }

    /**
     * Shows BindDialog and forwards its success and cancel events to bindCallback.
     */
    public void startBindDialog(final Activity activity, final String distinctId, final String mailToAddresses, final WABindCallback bindCallback) {
        BindDialog bindDialog = new BindDialog(activity);
        bindDialog.setBindDialogListener(new BindDialog.BindDialogListener() {
            @Override
            public void onBindSuccess(int code, String message, WABindResult bindResult) {
                if (bindCallback != null) {
                    bindCallback.onSuccess(code, message, bindResult);
                }
            }

            @Override
            public void onCancel() {
                if (bindCallback != null) {
                    bindCallback.onCancel();
                }
            }
        });
        bindDialog.show();
    }

    /**
     * Runs the account creation in the background; the callback is reported on the UI thread.
     */
    public void createAccount(WACallback callback) {
        new CreateAccountTask(callback).execute();
    }

    private class CreateAccountTask extends AsyncTask<String, Void, WALoginResult> {
        private WACallback callback;

        public CreateAccountTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... strings) {
            return createInBackground(strings);
        }
        @Override
        protected void onPostExecute(WALoginResult waLoginResult) {
            onCreateResult(waLoginResult);
        }

        /**
         * When a user id and a session token both exist, they are added to the signature after the
         * client id and sent as userId and ghwToken. Otherwise the request carries only the app,
         * client, os and SDK fields.
         */
        private WALoginResult createInBackground(String... strings) {
            WALoginResult loginResult = new WALoginResult();
            StringBuilder stringBuilder = new StringBuilder();
            String userId = WASdkProperties.getInstance().getUserId();
            String ghwToken = mLoginSession.getToken();

            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId()).
                    append(WASdkProperties.getInstance().getSdkAppKey()).
                    append(WASdkVersion.SDK_VER).
                    append(WASdkProperties.getInstance().getClientId());
            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
                stringBuilder.append(ghwToken).append(userId);
            }

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(stringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "WAAccountManager--Create account/Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(LogTags.TAG, "WAAccountManager--Create account/sign:" + sign);

            Map<String, Object> params = new TreeMap<String, Object>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("sdkVer", WASdkVersion.SDK_VER);
            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
                params.put("userId", userId);
                params.put("ghwToken", ghwToken);
            }
            params.put("osign", sign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/new_account.do", params);
                String responseData = httpResult.getResponseData();
                LogUtil.d(LogTags.TAG, "WAAccountManager--Create account/response data:"+responseData);

                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    loginResult.setCode(code);
                    String msg = jsonObject.optString("msg");
                    // On code 200 the returned userId and token fill both the SDK and the platform
                    // fields of the result, with platform GUEST, so it can be stored like a guest
                    // login.
                    if (200 == code) {
                        loginResult.setMessage(msg == null ? "Get data success" : msg);
                        String uid = jsonObject.optString("userId");
                        String token = jsonObject.optString("token");

                        loginResult.setUserId(uid);
                        loginResult.setToken(token);
                        loginResult.setPlatformUserId(uid);
                        loginResult.setPlatformToken(token);
                        loginResult.setPlatform("GUEST");
                    } else {
                        // Server codes other than 200 are reported as 400 with the server message.
                        loginResult.setCode(400);
                        loginResult.setMessage(msg == null ? "Http request error" : msg);
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    loginResult.setCode(400);
                    loginResult.setMessage(msg == null ? "http request error: " + code + "--" + msg : msg);
                }
            } catch (Exception e) {
                loginResult.setCode(400);
                loginResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WAAccountManager--Create account/error: " + LogUtil.getStackTrace(e));
            }
            return loginResult;
        }

        /**
         * On 200 it saves the result into the login session and makes its user id the current SDK
         * user id before calling onSuccess, so the caller finds the new account already active.
         * Every other code reaches the caller as 400.
         */
        private void onCreateResult(WALoginResult loginResult) {
            super.onPostExecute(loginResult);
            if (isCancelled()) {
                return;
            }
            int code = loginResult.getCode();
            switch (code) {
                case 200:
                    mLoginSession.saveLoginData(loginResult);
                    WASdkProperties.getInstance().setUserId(loginResult.getUserId());
                    if (callback != null) {
                        callback.onSuccess(200, loginResult.getMessage(), loginResult);
                    }
                    break;
                case 400:
                default:
                    if (callback != null) {
                        callback.onError(400, loginResult.getMessage(), null, null);
                    }
                    break;
            }
        }
    }

    /**
     * Refuses to run before initialization. Otherwise it queries the bound accounts first;
     * UnbindCallback checks that the account may be removed and only then starts the request.
     */
    public void unbindAccount(String platform, String puserId, final WACallback callback) {
        if (!mInitialized) {
            LogUtil.e(LogTags.TAG, "Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }
        // Both WINGA and GUEST are refused here with the same message, which names WINGA.
        if ("WINGA".equals(platform) || "GUEST".equals(platform)) {
            if (callback != null) {
                callback.onError(400, "The account platform WINGA is not allowed", null, null);
            }
            return;
        }

        unbindCancelled = false;
        // The query passes through BoundAccountsCallback, so UnbindCallback sees the list only
        // after any token refresh.
        queryBoundAccounts(false, new UnbindCallback(this, callback, platform, puserId));
    }

    /**
     * The caller's callback is wrapped in BoundAccountsCallback. A 4014 reply therefore triggers
     * one token refresh and one repeat of the query before the caller hears anything.
     */
    public void queryBoundAccounts(boolean excludeGuest, WACallback callback) {
        if (!mInitialized) {
            LogUtil.e(LogTags.TAG, "Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Login sdk uninitialized", null, null);
            }
            return;
        }
        new QueryBoundAccountsTask(new BoundAccountsCallback(this, callback, excludeGuest)).execute(excludeGuest);
    }

    /**
     * Forwards to the callback stored by the last account screen start; does nothing when none has
     * been set.
     */
    public void notifyBoundAccountChanged(boolean needAccountChanged, WABindResult result) {
        if (accountCallback != null) {
            accountCallback.onBoundAccountChanged(needAccountChanged, result);
        }
    }

    /**
     * Binding to WINGA goes through the bind dialog. Every other platform needs a logged-in user
     * and gets -202 otherwise. When the session itself logged in through WINGA, the current user
     * id serves as both user and previous user id. For other login platforms the bound accounts
     * are queried first to choose the previous platform and user id.
     */
    public void bindAccountWithPlatform(final Activity activity, final String platform, final String thirdPartyInfo, final WABindCallback bindCallback) {
        if (!mInitialized) {
            LogUtil.e(LogTags.TAG, "Sdk uninitialized!");
            if (bindCallback != null) {
                bindCallback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }

        resetContextIfNeeded(activity);

        if ("WINGA".equals(platform)) {
            startBindDialog(activity, platform, thirdPartyInfo, bindCallback);
            return;
        }

        // The user id comes from the SDK properties and the login platform from the inherited
        // session.
        final String userId = WASdkProperties.getInstance().getUserId();
        final String loginPlatform = mLoginSession.getLoginPlatform();

        if (StringUtil.isEmpty(userId)) {
            if (bindCallback != null) {
                bindCallback.onError(-202, "Not loginAccount yet", null, null);
            }
            return;
        }
        bindCancelled = false;
        if ("WINGA".equals(loginPlatform)) {
            loginAndBindAccount(activity, platform, userId, userId, loginPlatform, thirdPartyInfo, bindCallback);
        } else {
            queryBoundAccounts(false, new WACallback<WAAccountResult>() {
                @Override
                public void onSuccess(int code, String message, WAAccountResult result) {
                    String prePlatform = loginPlatform;
                    String preUserId = userId;
                    List<WAAccount> accounts = new ArrayList<>();
                    // This device's guest account (platform GUEST whose platform user id equals
                    // the client id from WACoreProxy for this activity) is set apart; every other
                    // bound account goes to accounts.
                    Set<String> guestSet = new TreeSet<>();
                    for (WAAccount account : result.getAccounts()) {
                        if ("GUEST".equals(account.getPlatform()) && account.getPlatformUserId().equals(WACoreProxy.getClientId(activity))) {
                            guestSet.add(account.getPlatformUserId());
                        } else {
                            accounts.add(account);
                        }
                    }
                    // Example: bound accounts are this device's guest and FACEBOOK, and the login
                    // platform is GOOGLE. GOOGLE is not among the other platforms, so prePlatform
                    // becomes GUEST and preUserId the user id; with FACEBOOK as the login
                    // platform, prePlatform would stay FACEBOOK. Without a device guest, the first
                    // other bound account gives both values. With no bound accounts at all, the
                    // login platform and user id are kept.
                    if (guestSet.contains(WASdkProperties.getInstance().getClientId())) {
                        preUserId = userId;
                        List<String> platformList = new ArrayList<>();
                        for (WAAccount account : accounts) {
                            platformList.add(account.getPlatform());
                        }
                        if (!platformList.contains(loginPlatform)) {
                            prePlatform = "GUEST";
                        }
                    } else {
                        if (accounts.size() > 0) {
                            prePlatform = accounts.get(0).getPlatform();
                            preUserId = accounts.get(0).getPlatformUserId();
                        }
                    }
                    // The query is asynchronous, so a cancelBind made during it is honoured here
                    // before the platform login starts.
                    if (bindCancelled) {
                        if (bindCallback != null) {
                            bindCallback.onCancel();
                        }
                        return;
                    }
                    loginAndBindAccount(activity, platform, userId, preUserId, prePlatform, thirdPartyInfo, bindCallback);
                }

                @Override
                public void onError(int code, String message, WAAccountResult result, Throwable throwable) {
                    if (bindCallback != null) {
                        bindCallback.onError(code, message, null, throwable);
                    }
                }

                @Override
                public void onCancel() {
                    if (bindCallback != null) {
                        bindCallback.onCancel();
                    }
                }
            });
        }
    }
}
