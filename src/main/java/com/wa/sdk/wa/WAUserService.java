/*
 * Builds signed form parameters for account endpoints (verification codes, sign-in, sign-up, fast
 * sign-in, password update, account binding, ad tracking) and posts them on an AsyncTask. Each
 * public method fills an ordered LinkedHashMap, adds the shared client fields and an MD5 osign
 * over the app key and the parameter values, then starts a SignedRequestTask. The task posts in
 * the background and maps the HTTP status and JSON body to a WAResult. On the main thread it sends
 * a 4084 reply through account-deletion handling before calling the caller's WACallback.
 * parseLoginResult turns a login reply into a WALoginResult and stores it in the shared login
 * session.
 */
package com.wa.sdk.wa;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.BaseUserLogin;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WAUserService extends BaseUserLogin {
    /**
     * Lazily created singleton; creation happens under the class lock, so only one instance ever
     * exists.
     */
    private static WAUserService sInstance;

    /**
     * Private, so getInstance is the only way to get the service.
     */
    private WAUserService() {
    }

    /**
     * Locks on the class on every call, not only on first creation.
     */
    public static WAUserService getInstance() {
        synchronized (WAUserService.class) {
            if (sInstance == null) {
                sInstance = new WAUserService();
            }
            return sInstance;
        }
    }

    /**
     * Signs every supplied value; the same as buildSignedParamsExcept with no excluded keys.
     */
    private HashMap buildSignedParams(LinkedHashMap params) {
        return buildSignedParamsExcept(params, null);
    }

    /**
     * Returns a new map holding params plus sdkVer, os, clientId and appId, with osign set to the
     * MD5 hex of appId + app key + sdkVer + clientId followed by each param value in insertion
     * order. The LinkedHashMap order therefore fixes the signed string. os is sent but not signed,
     * and the app key is signed but never sent. Keys in excludeOSignKeys are still sent but
     * skipped in the signature.
     */
    private HashMap buildSignedParamsExcept(LinkedHashMap params, List<String> excludeOSignKeys) {
        final String sdkVer = WASdkVersion.SDK_VER;
        final String clientId = WASdkProperties.getInstance().getClientId();
        final String appId = WASdkProperties.getInstance().getSdkAppId();
        final String sdkKey = WASdkProperties.getInstance().getSdkAppKey();

        HashMap commonParams = new HashMap();
        // Params go in first, so a caller key named sdkVer, os, clientId or appId is replaced by
        // the common value.
        if (params != null) {
            commonParams.putAll(params);
        }
        commonParams.put("sdkVer", sdkVer);
        commonParams.put("os", WASdkProperties.getInstance().getOS());
        commonParams.put("clientId", clientId);
        commonParams.put("appId", appId);

        StringBuilder osignSb = new StringBuilder();
        // Example for sendEmailValidateCode with email e and sendType 1: the signed string is
        // appId + key + sdkVer + clientId + "e1androidandroid".
        osignSb.append(appId).append(sdkKey).append(sdkVer).append(clientId);
        if (params != null) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                // Exclusions are checked only for a non-empty list; null or empty means every
                // value is signed.
                if (excludeOSignKeys != null && !excludeOSignKeys.isEmpty()) {
                    String key = (String)entry.getKey();
                    if (excludeOSignKeys.contains(key)) {
                        LogUtil.d("WA_INTERFACE_4.3.0", "忽略Osign:" + key);
                        continue;
                    }
                }
                osignSb.append(entry.getValue());
            }
        }

        // If MD5 is unavailable, the map is returned without osign rather than throwing.
        try {
            commonParams.put("osign", WAUtil.getMD5Hex(osignSb.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }

        return commonParams;
    }

    /**
     * 构建通用请求参数，公参全部参与签名
     */
    private HashMap buildCommonParams(LinkedHashMap params, List<String> excludeOSignKeys) {
        // Unlike buildSignedParamsExcept, the common fields here also include sdkType, runPlatform
        // and gamePlatform, and all of them are signed in a fixed order.
        final String sdkVer = WASdkVersion.SDK_VER;
        final String clientId = WASdkProperties.getInstance().getClientId();
        final String appId = WASdkProperties.getInstance().getSdkAppId();
        final String sdkKey = WASdkProperties.getInstance().getSdkAppKey();

        HashMap commonParams = new HashMap();
        commonParams.put("sdkVer", sdkVer);
        commonParams.put("sdkType", "android");
        commonParams.put("os", WASdkProperties.getInstance().getOS());
        commonParams.put("runPlatform", "android");
        commonParams.put("gamePlatform", "android");
        commonParams.put("clientId", clientId);
        commonParams.put("appId", appId);
        // Params are put after the common fields, so a caller value with the same key replaces the
        // common one and is the value signed below.
        if (params != null) {
            commonParams.putAll(params);
        }

        StringBuilder osignSb = new StringBuilder();
        // Values are read back from commonParams, so overridden common values are signed exactly
        // as sent. Example: appId A, key K, version V, os O and client C give A K V android O
        // android android C, then the param values.
        osignSb.append(commonParams.get("appId"))
                .append(sdkKey)
                .append(commonParams.get("sdkVer"))
                .append(commonParams.get("sdkType"))
                .append(commonParams.get("os"))
                .append(commonParams.get("runPlatform"))
                .append(commonParams.get("gamePlatform"))
                .append(commonParams.get("clientId"));
        // Caller params are appended again in insertion order, so a key that overrides a common
        // field contributes its value twice.
        if (params != null) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                if (excludeOSignKeys != null && !excludeOSignKeys.isEmpty()) {
                    String key = (String)entry.getKey();
                    if (excludeOSignKeys.contains(key)) {
                        LogUtil.d("WA_INTERFACE_4.3.0", "忽略Osign:" + key);
                        continue;
                    }
                }
                osignSb.append(entry.getValue());
            }
        }
        try {
            commonParams.put("osign", WAUtil.getMD5Hex(osignSb.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }

        return commonParams;
    }

    /*
     * 发送邮箱验证码
     */
    public AsyncTask sendEmailValidateCode(String email, int optType, WACallback callback) {
        // The insertion order email, sendType, runPlatform, gamePlatform fixes the order of their
        // values in osign.
        LinkedHashMap params = new LinkedHashMap();
        params.put("email", email);
        params.put("sendType", optType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        // Uses the same endpoint as sendMobileValidateCode; only the email key differs.
        SignedRequestTask httpTask = new SignedRequestTask(
                "/v4/send_validate_code.do",
                buildSignedParams(params), callback);
        // execute starts the task at once; the returned task lets the caller cancel it, which
        // leads to callback.onCancel.
        httpTask.execute(new String[0]);
        return httpTask;
    }

    /*
     * 快速登录（使用ghwToken）
     */
    public AsyncTask fastSignIn(String guestToken, WACallback callback) {
        LinkedHashMap params = new LinkedHashMap();
        // The guest token is the only request-specific value, and it is signed.
        params.put("ghwToken", guestToken);
        // A 4084 reply on this path goes through account-deletion handling in SignedRequestTask.
        SignedRequestTask httpTask = new SignedRequestTask(
                "/v6/fast_sign_in.do",
                buildSignedParams(params), callback);
        httpTask.execute(new String[0]);
        return httpTask;
    }

    /**
     * Builds and signs its own map instead of using the helpers. The signed order is appId, key,
     * sdkVer, two android literals (the runPlatform and gamePlatform values), clientId, then the
     * mobile or email, validateCode and sendType. os is sent but not signed.
     */
    public AsyncTask validateCode(String mobile, String email, String validateCode, int sendType, WACallback callback) {
        LinkedHashMap params = new LinkedHashMap();

        final String sdkVer = WASdkVersion.SDK_VER;
        final String clientId = WASdkProperties.getInstance().getClientId();
        final String appId = WASdkProperties.getInstance().getSdkAppId();
        final String sdkKey = WASdkProperties.getInstance().getSdkAppKey();

        //非手机注册优先走邮箱
        boolean isMobile = !TextUtils.isEmpty(mobile);
        // A non-empty mobile wins; otherwise email is sent even when empty. Only one of the two
        // keys is ever present.
        params.put(isMobile ? "mobile" : "email", isMobile ? mobile : email);
        params.put("validateCode", validateCode);
        params.put("sendType", sendType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");

        // 公参
        params.put("sdkVer", sdkVer);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", clientId);
        params.put("appId", appId);

        StringBuilder osignSb = new StringBuilder();
        osignSb.append(appId).append(sdkKey).append(sdkVer).append("android").append("android").append(clientId);
        // Example: with mobile empty, email e, code 1234 and sendType 2, this appends "e12342".
        osignSb.append(!isMobile ? email : mobile).append(validateCode).append(sendType);
        // osign is left out if MD5 is unavailable.
        try {
            params.put("osign", WAUtil.getMD5Hex(osignSb.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }

        // params already holds the common fields and osign, so it is passed on unchanged.
        SignedRequestTask task = new SignedRequestTask("/v3/validate_code.do", params, callback);
        task.execute(new String[0]);
        return task;
    }

    /**
     * 绑定WA账号
     *
     * @param userName   用户名
     * @param mobile     手机号码
     * @param email      邮箱
     * @param pwd        密码，方法内进行MD5加密
     * @param smsCode    验证码
     * @param type       操作类型（sendType），5时附带ghwToken
     * @param isMobile   是否是手机号码绑定
     */
    public AsyncTask bindWAAccount(String userName, String mobile,
                                   String email, String pwd, String smsCode,
                                   int type, boolean isMobile, WACallback callback) {
        // Each signed text value is first normalised so null or empty becomes "", which keeps the
        // sent and signed values equal.
        LinkedHashMap params = new LinkedHashMap();
        userName = StringUtil.isEmpty(userName) ? "" : userName;
        mobile = StringUtil.isEmpty(mobile) ? "" : mobile;
        email = StringUtil.isEmpty(email) ? "" : email;
        params.put("userName", userName);
        params.put("mobile", mobile);
        params.put("email", email);

        // The token is read from the login session held by BaseUserLogin.
        String ghwToken = mLoginSession.getToken();
        // ghwToken is sent only when type is 5; otherwise it is blanked so it adds nothing to
        // osign.
        if (type == 5) {
            params.put("ghwToken", ghwToken);
        } else {
            ghwToken = "";
        }
        // If MD5 fails, the raw password is signed but no password field is sent. If pwd is empty,
        // neither happens.
        String md5Pwd = "";
        if (!StringUtil.isEmpty(pwd)) {
            try {
                md5Pwd = WAUtil.getMD5Hex(pwd);
                params.put("password", md5Pwd);
            } catch (NoSuchAlgorithmException e) {
                md5Pwd = pwd;
                LogUtil.e(LogTags.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
            }
        }
        params.put("sendType", type);
        // bindType is 2 for mobile and 1 otherwise, the same rule as in signIn, signUp and
        // updatePassword.
        int bindType = isMobile ? 2 : 1;
        params.put("bindType", bindType);
        params.put("validateCode", smsCode);

        // userId comes from WASdkProperties, which parseLoginResult updates after each login.
        final String userId = WASdkProperties.getInstance().getUserId();
        params.put("userId", userId);
        // The login platform comes from this singleton's session; it is sent as platform and is
        // the last value signed.
        final String loginType = getInstance().getLoginSession().getLoginPlatform();//获取登录方式
        params.put("platform", loginType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");

        // 公参
        final String sdkVer = WASdkVersion.SDK_VER;
        final String clientId = WASdkProperties.getInstance().getClientId();
        final String appId = WASdkProperties.getInstance().getSdkAppId();
        final String sdkKey = WASdkProperties.getInstance().getSdkAppKey();
        params.put("sdkVer", sdkVer);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", clientId);
        params.put("appId", appId);

        // The signed order differs from the map order: appId, key, sdkVer, clientId, two android
        // literals, userName, mobile, email, md5Pwd, type, bindType, smsCode, ghwToken, userId,
        // loginType. A field added to params is not signed unless it is also appended here.
        StringBuilder osignSb = new StringBuilder();
        osignSb.append(appId).append(sdkKey).append(sdkVer).append(clientId)
                .append("android").append("android").append(userName).append(mobile)
                .append(email).append(md5Pwd).append(type).append(bindType)
                .append(smsCode).append(ghwToken).append(userId).append(loginType);

        try {
            String osign = WAUtil.getMD5Hex(osignSb.toString());
            LogUtil.v(LogTags.TAG, "bindWAAccount: osign:" + osign);
            params.put("osign", osign);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "bind account--" + LogUtil.getStackTrace(e));
        }

        SignedRequestTask httpTask = new SignedRequestTask(
                "/v7/bind_wa_account.do",
                params, callback);
        httpTask.execute(new String[0]);
        return httpTask;
    }

    public AsyncTask trackAd(String channel, String campaign, String group,
                             String site, String target, String ad, String extra, WACallback callback) {
        // sign holds extra wrapped as a JSON object {"extra": extra}; it stays empty when extra is
        // empty or the wrapping fails.
        String sign = "";
        if (!TextUtils.isEmpty(extra)) {
            JSONObject jsonExtra = new JSONObject();
            try {
                jsonExtra.put("extra", extra);
                sign = jsonExtra.toString();
            } catch (Exception e) {
                LogUtil.e(LogTags.TAG, "Json wrap extra error:" + e);
            }
        }

        LinkedHashMap adParams = new LinkedHashMap();
        // The token and userId come from WASdkLogin's session, not from this service's own
        // mLoginSession.
        final WALoginSession session = WASdkLogin.getInstance().getLoginSession();
        adParams.put("ghwToken", session.getToken());
        adParams.put("userId", session.getUserId());
        adParams.put("adType", "3");
        adParams.put("targetAppId", target);
        adParams.put("channelId", channel);
        // Optional ids default to "" so each key is always present and signed; target and channel
        // are sent as given.
        adParams.put("campaignId", TextUtils.isEmpty(campaign) ? "" : campaign);
        adParams.put("adsetId", TextUtils.isEmpty(group) ? "" : group);
        adParams.put("siteId", TextUtils.isEmpty(site) ? "" : site);
        adParams.put("sdkAdId", TextUtils.isEmpty(ad) ? "" : ad);
        adParams.put("extInfo", TextUtils.isEmpty(sign) ? "" : sign);

        // buildCommonParams signs the extended common fields and every ad value.
        SignedRequestTask adTask = new SignedRequestTask(
                "/v2/ad_track.do", buildCommonParams(adParams, null), callback);
        adTask.execute(new String[0]);
        return adTask;
    }

    /*
     * 登录
     * @param userName   用户名
     * @param pwd        密码，方法内进行MD5加密
     * @param smsCode    验证码
     * @param ghwToken   作为extra传递，不参与签名
     * @param isMobile   是否是手机号码登陆
     */
    public AsyncTask signIn(String userName, String pwd, String smsCode,
                            String ghwToken, boolean isMobile, WACallback callback) {
        LinkedHashMap params = new LinkedHashMap();

        // userName is always sent and signed. password and validateCode are added only when
        // non-empty, so they drop out of both the request and the signature otherwise.
        params.put("userName", userName);
        try {
            if (!StringUtil.isEmpty(pwd)) {
                params.put("password", WAUtil.getMD5Hex(pwd));
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        if (!StringUtil.isEmpty(smsCode)) {
            params.put("validateCode", smsCode);
        }
        params.put("bindType", isMobile ? 2 : 1);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        // extra carries the guest token; the list below keeps it out of osign while it is still
        // sent.
        params.put("extra", ghwToken);

        ArrayList<String> excludeOSignkeys = new ArrayList<String>();
        excludeOSignkeys.add("extra");
        SignedRequestTask httpTask = new SignedRequestTask(
                "/v8/sign_in.do",
                buildSignedParamsExcept(params, excludeOSignkeys), callback);
        httpTask.execute(new String[0]);
        return httpTask;
    }

    /**
     * Parses a login reply into a WALoginResult, saves it in the session, stores the userId in
     * WASdkProperties and runs doAfterLoginSuccess. It returns null only when rsp is not valid
     * JSON. The code is copied as is, so a non-200 body is still saved and passed on.
     */
    public WALoginResult parseLoginResult(String loginWay, String rsp) {
        WALoginResult loginResult = null;
        try {
            JSONObject json = new JSONObject(rsp);

            loginResult = new WALoginResult();
            loginResult.setCode(json.optInt("code"));
            loginResult.setMessage(json.optString("msg"));
            loginResult.setPlatform(loginWay);
            loginResult.setUserId(json.optString("userId"));
            loginResult.setToken(json.optString("token"));
            // These flags arrive as ints; only 1 counts as true, and a missing key means false.
            loginResult.setBindMobile(1 == json.optInt("isBindMobile", 0));
            loginResult.setFirstLogin(1 == json.optInt("isFirstLogin", 0));
            // Optional fields are set only when present, so otherwise the result keeps its own
            // defaults.
            if (json.has("userRealNameStatus")) {
                loginResult.setUserRealNameStatus(json.optInt("userRealNameStatus"));
            }
            if (json.has("age")) {
                loginResult.setAge(json.optInt("age"));
            }
            if (json.has("gameAddiction")) {
                loginResult.setGameAddiction(json.optInt("gameAddiction"));
            }
            if (json.has("isBindAccount")) {
                loginResult.setIsBindAccount(json.optInt("isBindAccount"));
            }
            // 如果有用户标签
            if (json.has("userFlag")) {
                // isBindUser is read only together with userFlag; the int flag is turned into a
                // string, so 3 becomes "3".
                loginResult.setUserFlag(""+json.optInt("userFlag"));
                loginResult.setBindUser(json.optBoolean("isBindUser"));
            }
            // The session is saved before the properties and the after-login hook, so both see the
            // new login.
            mLoginSession.saveLoginData(loginResult);
            WASdkProperties.getInstance().setUserId(loginResult.getUserId());

            // The platform passed here is always WINGA; loginWay is only stored on the result.
            doAfterLoginSuccess("WINGA", loginResult.getUserId(),
                    loginResult.getMessage(), loginResult);
        } catch (JSONException e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
            return null;
        }

        return loginResult;
    }

    /**
     * The same as sendEmailValidateCode with mobile in place of email, on the same endpoint.
     */
    public AsyncTask sendMobileValidateCode(String mobile, int optType, WACallback callback) {
        LinkedHashMap params = new LinkedHashMap();
        params.put("mobile", mobile);
        params.put("sendType", optType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        SignedRequestTask httpTask = new SignedRequestTask(
                "/v4/send_validate_code.do",
                buildSignedParams(params), callback);
        httpTask.execute(new String[0]);
        return httpTask;
    }

    /**
     * 修改密码
     *
     * @param userName 用户名
     * @param mobile   手机号码
     * @param email    邮箱
     * @param pwd      密码，方法内进行MD5加密
     * @param smsCode  验证码
     * @param type     操作类型（optType）
     * @param isMobile 是否是手机号码
     */
    public AsyncTask updatePassword(String userName, String mobile,
                              String email, String pwd, String smsCode,
                              int type, boolean isMobile, WACallback callback) {
        // After the common prefix, the signed values come in this order: runPlatform,
        // gamePlatform, userName, mobile, email, password hash, validateCode, optType, bindType.
        LinkedHashMap params = new LinkedHashMap();

        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        userName = StringUtil.isEmpty(userName) ? "" : userName;
        mobile = StringUtil.isEmpty(mobile) ? "" : mobile;
        email = StringUtil.isEmpty(email) ? "" : email;

        params.put("userName", userName);
        params.put("mobile", mobile);
        params.put("email", email);
        // If MD5 is unavailable, password is left out of both the request and osign.
        try {
            params.put("password", WAUtil.getMD5Hex(pwd));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        params.put("validateCode", smsCode);
        // The operation type goes under optType here, not sendType as in the other calls.
        params.put("optType", type);
        int bindType = isMobile ? 2 : 1;
        params.put("bindType", bindType);

        SignedRequestTask sendTask = new SignedRequestTask(
                "/v7/update_pwd.do", buildSignedParams(params), callback);
        sendTask.execute(new String[0]);
        return sendTask;
    }

    /*
     * 注册
     * @param userName   邮箱
     * @param pwd        密码，方法内进行MD5加密
     * @param smsCode    验证码
     * @param ghwToken   作为extra传递，不参与签名
     * @param isMobile   是否是手机号码注册
     */
    public AsyncTask signUp(String userName, String pwd, String smsCode, String ghwToken,
                      boolean isMobile, WACallback callback) {
        // After appId, key, sdkVer and clientId, the signed values come in this order:
        // runPlatform, gamePlatform, password hash, validateCode, bindType, signUpType, email.
        LinkedHashMap params = new LinkedHashMap();

        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        try {
            params.put("password", WAUtil.getMD5Hex(pwd));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        params.put("validateCode", smsCode);
        int bindType = isMobile ? 2 : 1;
        params.put("bindType", bindType);
        // signUpType is always "2", and userName is sent under the email key whatever isMobile is.
        params.put("signUpType", "2");
        params.put("email", userName);
        // extra, the guest token, is sent but left out of osign.
        params.put("extra", ghwToken);

        ArrayList<String> excludeOSignkeys = new ArrayList<String>();
        excludeOSignkeys.add("extra");
        SignedRequestTask httpTask = new SignedRequestTask(
                "/v5/sign_up.do",
                buildSignedParamsExcept(params, excludeOSignkeys), callback);
        httpTask.execute(new String[0]);
        return httpTask;
    }

    /**
     * An AsyncTask that posts one signed form to the SDK base URL plus apiPath, turns the reply
     * into a WAResult in the background and reports it to callback on the main thread. It keeps
     * the path, params and callback so the same request can be sent again after an account
     * deletion is cancelled.
     */
    class SignedRequestTask extends AsyncTask {
        private String apiPath;
        private HashMap params;
        private WACallback callback;

        public SignedRequestTask(String apiPath, HashMap params, WACallback callback) {
            this.apiPath = apiPath;
            this.params = params;
            this.callback = callback;
        }

        /**
         * Runs on the main thread with the WAResult returned by doInBackground.
         */
        @Override
        protected void onPostExecute(Object rsp) {
            deliverResult((WAResult) rsp);
        }

        /**
         * Returns true when the deletion flow has taken over and the normal callback must not run.
         * Only fast sign-in, sign-in and password update react to code 4084, and the check uses
         * the task's own apiPath field.
         */
        private boolean handleAccountDeleted(String apiPath, HashMap brokenParams,
                                             WACallback brokenCallback, WAResult rsp) {

            boolean isUpdatePassword = "/v7/update_pwd.do".equals(this.apiPath);
            boolean  isLoginRequest = "/v6/fast_sign_in.do".equals(this.apiPath)
                    || "/v8/sign_in.do".equals(this.apiPath);
            boolean isAccountDeleted = rsp.getCode() == 4084;

            if ((isLoginRequest || isUpdatePassword) && isAccountDeleted) {

                // For password update, a 4084 reply is rewritten to 200 and false is returned, so
                // deliverResult reports success.
                if (isUpdatePassword) {
                    LogUtil.d("WA_INTERFACE_4.3.0", "账号删除中，国外更新密码，实际是更新成功了");
                    rsp.setCode(200); // 告知上游的调用者是成功了
                    return false;
                }

                String userId;
                String deleteDate;
                try {
                    // The 4084 body kept by requestInBackground supplies delete_date for the
                    // dialog and userId for the later restore call.
                    JSONObject jsonObject = new JSONObject((String) rsp.getData());
                    int applyDeleteStatus = jsonObject.optInt("apply_delete_status");
                    deleteDate = jsonObject.optString("delete_date");
                    userId = jsonObject.optString("userId");

                } catch (Exception ex) {
                    // On a parse failure, the callback gets onError with 4084 and false is
                    // returned.
                    String errorMsg = "账号删除数据解析异常：" + ex.getMessage();
                    LogUtil.e("WA_INTERFACE_4.3.0", errorMsg);
                    if (brokenCallback != null) {
                        brokenCallback.onError(4084,
                                "json parse error", rsp, ex);
                    }
                    return false;
                }

                // The dialog's result decides who answers: true means AccountDeleteCallback
                // finishes the request, false sends it down the normal error path.
                boolean isCallbackAccountDelete = AccountDeletionManager.getInstance()
                        .showLoginRemindDialog(deleteDate, new AccountDeleteCallback(this,
                                userId, apiPath, brokenParams, brokenCallback, rsp));
                return isCallbackAccountDelete;
            }
            return false;
        }

        /**
         * Runs on the worker thread; the varargs path is ignored and apiPath is used. It never
         * throws: network faults become -402, bad JSON becomes 500, and anything else becomes 400
         * with the exception text.
         */
        protected WAResult requestInBackground(String... supportApiPath) {

            WAResult rsp = new WAResult();

            final String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + apiPath;
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, url, params);
                String jsonStr = httpResult.getResponseData();

                // On HTTP 200, the body's own code decides success. Only body code 200 keeps the
                // JSON as data, apart from 4084, which also keeps it for the deletion flow.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    rsp.setCode(code);
                    if (200 == code) {
                        msg = TextUtils.isEmpty(msg) ? "Get data success" : msg;
                        rsp.setMessage(msg);
                        rsp.setData(jsonStr);
                    } else {
                        // Example: the body {"code":1001} with no msg gives the message "Http
                        // request error: 1001".
                        msg = TextUtils.isEmpty(msg) ? "Http request error: " + code : msg;
                        rsp.setMessage(msg);

                        // 账号删除的Json包，转给上层去解析
                        if(code == 4084) {
                            rsp.setData(jsonStr);
                        }
                    }
                } else {
                    // Non-200 HTTP replies are still parsed as JSON; a body that is not JSON falls
                    // into the JSONException branch as 500.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int code = jsonObj.optInt("code");
                    String msg = jsonObj.optString("msg");
                    msg = TextUtils.isEmpty(msg) ? "http request error: " + code : msg;
                    rsp.setCode(code);
                    rsp.setMessage(msg);
                }
            } catch (IOException e) {
                rsp.setCode(-402);
                rsp.setMessage("Network error");
            } catch (JSONException e) {
                rsp.setCode(500);
                rsp.setMessage("Server error");
            } catch (Exception e) {
                rsp.setCode(400);
                rsp.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkCNUser--" + "error: " + LogUtil.getStackTrace(e));
            }
            return rsp;
        }

        /**
         * AsyncTask calls this instead of onPostExecute once the task is cancelled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        /**
         * Order matters: cancellation first, then a null result, then the deletion hook, and only
         * then success or error by code.
         */
        protected void deliverResult(WAResult rsp) {
            if (isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }

            if (rsp == null) {
                if (callback != null) {
                    // A null result is reported as onError 400 with no data.
                    callback.onError(400, "Http request error.", null, null);
                    return;
                }
            }

            // 账号删除中的特殊处理
            boolean isHttpRequestCallback = handleAccountDeleted(apiPath, params, callback, rsp);
            if (isHttpRequestCallback) {
                return;
            }

            // Any code other than 200 is an error, including 4084 when the deletion flow declines
            // it.
            if (rsp.getCode() != 200) {
                if (callback != null) {
                    callback.onError(rsp.getCode(), rsp.getMessage(), rsp, null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(rsp.getCode(), rsp.getMessage(), rsp);
                }
            }

        }

        /**
         * Passes the execute arguments on; every caller here passes an empty String array.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestInBackground((String[]) params);
        }

        /**
         * Receives the outcome of the deletion reminder dialog and holds everything needed to send
         * the original request again.
         */
        class AccountDeleteCallback implements WACallback {
            final SignedRequestTask signedRequestTask;
            final String userId;
            final String requestPath;
            final HashMap params;
            final WACallback callback;
            final WAResult result;

            AccountDeleteCallback(SignedRequestTask signedRequestTask, String userId, String requestPath,
                                  HashMap params, WACallback callback, WAResult result) {
                this.signedRequestTask = signedRequestTask;
                this.userId = userId;
                this.requestPath = requestPath;
                this.params = params;
                this.callback = callback;
                this.result = result;
            }

            /**
             * Dismissing the dialog reports the original 4084 result as an error.
             */
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            }

            @Override
            public void onError(int error, String msg, Object t, Throwable throwable) {

            }

            /**
             * Confirming asks AccountDeletionManager to act on userId; RetryLoginCallback then
             * resends the request or reports the failure.
             */
            @Override
            public void onSuccess(int request, String msg, Object response) {

                AccountDeletionManager.getInstance()
                        .deleteAccountWithToken(userId, new RetryLoginCallback(this));
            }

            /**
             * Adapts the manager's replies: success resends the saved request, while error and
             * cancel go to the original callback.
             */
            class RetryLoginCallback implements WACallback {
                final AccountDeleteCallback accountDeleteCallback;
                RetryLoginCallback(AccountDeleteCallback accountDeleteCallback) {
                    this.accountDeleteCallback = accountDeleteCallback;
                }

                /**
                 * A fresh task is needed because an AsyncTask runs only once. It reuses the
                 * already signed params, so osign is not recomputed.
                 */
                public void onRetrySuccess(int request, String msg, WAResult response) {
                    LogUtil.d("WA_INTERFACE_4.3.0", "取消账号删除成功，再次请求进行登录");
                    new SignedRequestTask(accountDeleteCallback.requestPath,
                            accountDeleteCallback.params, accountDeleteCallback.callback).execute(new String[0]);
                }

                /**
                 * Errors are passed on without a result object.
                 */
                public void onRetryError(int error, String msg, WAResult t, Throwable throwable) {
                    if (accountDeleteCallback.callback != null) {
                        accountDeleteCallback.callback.onError(error, msg, null, null);
                    }
                }

                @Override
                public void onCancel() {
                    if (accountDeleteCallback.callback != null) {
                        accountDeleteCallback.callback.onCancel();
                    }
                }

                /**
                 * t and response are cast to WAResult, so any other object passed here throws
                 * ClassCastException.
                 */
                @Override
                public void onError(int error, String msg, Object t, Throwable throwable) {
                    onRetryError(error, msg, (WAResult) t, throwable);
                }

                @Override
                public void onSuccess(int request, String msg, Object response) {
                    onRetrySuccess(request, msg, (WAResult) response);
                }
            }
        }
    }
}
