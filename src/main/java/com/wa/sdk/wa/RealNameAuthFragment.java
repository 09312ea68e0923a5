/*
 * Screen where a user enters a real name and an ID card number, which are checked locally and then
 * posted with an MD5 signature to the real-name authentication endpoint. Arguments set authMode (1
 * for login, 2 for payment, otherwise 3) and protectMode, and together they decide which buttons
 * show, whether the back key is blocked, and what back and skip do. Submitting runs
 * RealNameAuthTask off the main thread. Its onResult either stores the returned status and
 * finishes with result -1, or shows RealNameErrorFragment. Failures are counted through
 * CNAuthFailControl, which can freeze authentication, and a frozen state is checked as soon as the
 * views are built.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthFragment extends BaseFragment {

    private EditText idNumberInput;
    private EditText nameInput;
    private Button skipButton;
    private ImageButton backButton;

    //auth type（1、LOGIN_REAL_NAME_TYPE  2、PAY_REAL_NAME_TYPE）
    private int authMode = 3;
    //real name auth protect mode(1、LOGIN_TYPE：This parameter is valid only if the value of authType is 1.   2、PAY_TYPE：This parameter is valid only if the value of authType is 2.)
    private int protectMode = 2;

    public RealNameAuthFragment() {
    }

    /**
     * The bundle supplies the mode keys "extra_real_name_type_1" and "extra_real_name_type_2" and,
     * for submission, "extra_login_platform" and "extra_ghw_token". It is also echoed back to the
     * caller in the finish results.
     */
    public static RealNameAuthFragment newInstance(Bundle args) {
        RealNameAuthFragment fragment = new RealNameAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        //setup title bar
        backButton = (ImageButton) rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);
        TextView back = (TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        back.setText(R.string.wa_sdk_real_name_auth);

        idNumberInput = (EditText) rootView.findViewById(R.id.et_real_name_auth_id_no);
        nameInput = (EditText) rootView.findViewById(R.id.et_real_name_auth_id_name);
        TextView emailAndPrivacyPolicy = rootView.findViewById(R.id.iv_real_name_agreement_and_privacy_policy);
        emailAndPrivacyPolicy.setOnClickListener(this);
        String userAgreementUrl = WASdkOnlineParameter.getInstance().getUserAgreementUrl();
        // With no agreement URL the link is hidden, so openAgreementUrl is only reachable when a
        // URL exists.
        if(StringUtil.isEmpty(userAgreementUrl)){
            emailAndPrivacyPolicy.setVisibility(View.GONE);
        }

        Button submitAuth = rootView.findViewById(R.id.btn_real_name_auth_submit_auth);
        submitAuth.setOnClickListener(this);
        skipButton = (Button) rootView.findViewById(R.id.btn_real_name_auth_next_time);
        skipButton.setOnClickListener(this);

        // This must run before checkFrozenAuth, because it is where authMode is read from the
        // arguments. Otherwise the frozen error screen would receive the default mode 3.
        setupButtonVisibility();

        checkFrozenAuth();
    }

    /**
     * Increments the failure count for the current user. Once the count exceeds the maximum, it
     * freezes authentication and shows the error screen in form 2 with no message. Otherwise it
     * shows form 1 with the server message.
     */
    private void handleAuthError(String msg) {
        LogUtil.d(LogTags.TAG, "handle auth error...");
        Context context = getContext();
        CNAuthFailControl failControl = CNAuthFailControl.getInstance(context, WASdkProperties.getInstance().getUserId());
        int authType = authMode;
        failControl.optPlusFailureTimes();
        RealNameErrorFragment fragment;
        if (failControl.isOverMaxFailureTimes()) {
            failControl.optFreezeAuth();
            fragment = RealNameErrorFragment.newInstance(authType, 2, null);
        } else {
            fragment = RealNameErrorFragment.newInstance(authType, 1, msg);
        }
        // Saved after both the increment and any freeze, so the two changes are written together
        // before navigating away.
        failControl.save(context);
        startFragment(fragment);
    }

    /**
     * 检查冻结授权错误码。 如果冻结，则显示冻结授权错误状态
     */
    private void checkFrozenAuth() {
        String openId = WASdkProperties.getInstance().getUserId();
        Context context = getContext();
        CNAuthFailControl freezer = CNAuthFailControl.getInstance(context, openId);
        // A frozen user is sent straight to the same form 2 error screen that handleAuthError
        // shows when the limit is crossed, so the input form can't be used.
        if (freezer.isFrozen()) {
            LogUtil.d(LogTags.TAG, "CNAuthFailControl::isFrozen");
            startFragment(RealNameErrorFragment.newInstance(authMode, 2, null));
        }
    }

    /**
     * Called from onResume rather than initViews because getView() only returns the root view
     * after onCreateView has returned.
     */
    private void enforceLoginForce() {
        if (1 == authMode && CNProtectChecker.isEnableRealNameLoginForce(protectMode)) {
            backButton.setVisibility(View.GONE);
            View realNameAuthView = this.getView();
            // The root view must be focusable and focused for its key listener to receive the back
            // key.
            realNameAuthView.setFocusableInTouchMode(true);
            realNameAuthView.requestFocus();
            realNameAuthView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 强制登录，禁止返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the back key, while other keys return false and
                        // keep their normal handling.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     *   根据配置和下发参数（authType和protectMode），进行按钮显示的控制(默认显示的为返回按钮)
     *  1、如果强制登录（仅限实名制）不显示返回按钮，只显示提交按钮
     *  其他下发模式：
     *  1、显示返回按钮和提交按钮
     *  2、如果进行了跳过提醒设置，则显示跳过按钮
     */
    private void setupButtonVisibility() {
        Bundle args = getArguments();
        // Missing keys fall back to the same defaults as the fields (3 and 2).
        if(args != null && !args.isEmpty()) {
            authMode = args.getInt("extra_real_name_type_1", 3);
            protectMode = args.getInt("extra_real_name_type_2", 2);
        }
        // Starts from skip hidden and back shown, then the mode rules below change only what
        // differs.
        skipButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        // In login mode with forced login only submit remains; without forced login both back and
        // skip show. In payment mode and mode 3, skip stays hidden whatever protectMode is.
        if (1 == authMode) {
            if (CNProtectChecker.isEnableRealNameLoginForce(protectMode)) {
                backButton.setVisibility(View.GONE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
            }
        } else if (2 == authMode) {
            if (CNProtectChecker.isEnableRealNamePayment(protectMode)){}
        }
    }

    /**
     * Finishes with result code 2 and the original arguments copied into the intent. Back and skip
     * use this in login mode so the caller can continue without authentication.
     */
    private void finishWithArguments() {
        Intent intent = new Intent();
        Bundle args = getArguments();
        if (args != null) {
            intent.putExtras(args);
        }
        setResult(2, intent);
        finish();
    }

    private void openAgreementUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(WASdkOnlineParameter.getInstance().getUserAgreementUrl()));
        // Starting the view intent can throw when no app handles the URL, so the failure is logged
        // instead of crashing the screen.
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        }
    }

    /**
     * The name is checked first and the ID second, and each failure shows its own toast and stops
     * before any request is made.
     */
    private void submitAuth() {
        //Name input items
        String name = nameInput.getText().toString().trim();
        LogUtil.d(LogTags.TAG, "名字长度：" + name.length());
        if(name.contains("•")){
            // Replaces the bullet "•" with the middle dot "·" as the name separator before
            // validation, so names typed with either character are checked in the same form.
            name = name.replace("•", "·");
            LogUtil.d(LogTags.TAG, "名字分隔符已替换");
        }
        if (!RealNameHelper.isValidName(name)) {
            showToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }
        //ID card number input items
        String idCard = idNumberInput.getText().toString().trim();
        LogUtil.d(LogTags.TAG, "身份证长度：" + idCard.length());
        // An empty ID gets the "enter number" hint, while a non-empty but invalid one gets the
        // separate "invalid" message.
        if (StringUtil.isEmpty(idCard)) {
            showToast(R.string.wa_sdk_id_card_number_hint);
            return;
        } else if (!RealNameHelper.isValidIdNumber(idCard)) {
            showToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }

        Bundle args = getArguments();
        String loginPlatform = args.getString("extra_login_platform", "");
        String platformId = args.getString("extra_ghw_token", "");

        // When the arguments carry no platform, both the platform and the token are taken from the
        // saved login session, replacing any token from the arguments.
        if(StringUtil.isEmpty(loginPlatform)) {
            WALoginSession loginSession = new WALoginSession(getActivity());
            loginPlatform = loginSession.getLoginPlatform();
            platformId = loginSession.getToken();
        }
        // If either value is still empty the user is told to log in and no request is sent.
        if(StringUtil.isEmpty(platformId) || StringUtil.isEmpty(loginPlatform)) {
            showToast(R.string.wa_sdk_need_login);
        }else {
            //submit auth
            new RealNameAuthTask().execute(idCard, name, loginPlatform, platformId);
        }
    }

    /**
     * Login mode with forced login ignores back, and other login mode cases finish with code 2.
     * Payment mode ignores back unless the payment check allows it, in which case it sets result 0
     * before finishing. Mode 3 just finishes.
     */
    @Override
    public void onBackAction() {
        if (1 == authMode) {
            if (CNProtectChecker.isEnableRealNameLoginForce(protectMode)) {
                //不支持返回，只能提交认证
                return;
            }
            finishWithArguments();
        } else {
            if (2 == authMode) {
                if (!CNProtectChecker.isEnableRealNamePayment(protectMode)) {
                    return;
                }
                setResultCode(0);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == viewId) {
            onBackAction();
        }  else if(R.id.iv_real_name_agreement_and_privacy_policy == viewId) {
            openAgreementUrl();
        } else if (R.id.btn_real_name_auth_next_time == viewId) {
            // Skip only acts in login mode when the login-tip setting is on. Otherwise the click
            // is ignored even when the button is visible.
            if (1 == authMode) {
                if (CNProtectChecker.isEnableRealNameLoginTip(protectMode)) {
                    finishWithArguments();
                }
            } else if (2 == authMode) {
                if (CNProtectChecker.isEnableRealNamePayment(protectMode)) {
                    setResultCode(0);
                    finish();
                }
            }
        } else if (R.id.btn_real_name_auth_submit_auth == viewId) {
            //submit auth
            submitAuth();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_real_name_auth, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //update Login Force Type
        enforceLoginForce();
    }

    /**
     * Takes parameters in the order idCard, name, platform, token, matching the execute call in
     * submitAuth.
     */
    private class RealNameAuthTask extends AsyncTask<String, Integer, WAResult> {

        @Override
        protected WAResult doInBackground(String... params) {
            return authenticate(params);
        }

        protected WAResult authenticate(String... params) {
            WAResult result;
            // With fewer than four parameters no request is made and the result is code 400
            // "Parameter error".
            if (!(null == params || params.length < 4)) {
                String idCard = params[0];
                String name = params[1];
                String platform = params[2];
                String platformId = params[3];
                //签名因子：appId+appKey+sdkVer+clientId+platform+ghwToken＋realName+idCard
                StringBuilder buf = new StringBuilder();
                buf.append(WASdkProperties.getInstance().getSdkAppId());
                buf.append(WASdkProperties.getInstance().getSdkAppKey());
                buf.append(WASdkVersion.SDK_VER);
                buf.append(WASdkProperties.getInstance().getClientId());
                buf.append(platform);
                buf.append(platformId);
                buf.append(name);
                buf.append(idCard);
                String osign = null;
                try {
                    // If MD5 is unavailable, osign stays null and the request is still sent with
                    // that value.
                    osign = WAUtil.getMD5Hex(buf.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(LogTags.TAG, "RealNameAuth--Get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(LogTags.TAG, "RealNameAuth--sign:" + osign);
                // TreeMap keeps the form parameters sorted by key name.
                Map<String, Object> kvs = new TreeMap<>();
                kvs.put("appId", WASdkProperties.getInstance().getSdkAppId());
                kvs.put("clientId", WASdkProperties.getInstance().getClientId());
                kvs.put("os", WASdkProperties.getInstance().getOS());
                kvs.put("sdkVer", WASdkVersion.SDK_VER);
                kvs.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
                kvs.put("platform", platform);
                kvs.put("ghwToken", platformId);
                kvs.put("realName",name);
                kvs.put("idCard",idCard);
                kvs.put("osign", osign);
                result = new WAResult();
                try {
                    HttpResult<String> resp = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/real_name_authentication.do", kvs);
                    String responseMsg = resp.getResponseData();
                    int responseCode = resp.getResponseCode();
                    // On HTTP 200 the result code comes from the JSON "code", not the HTTP status.
                    // A missing "msg" gives "成功" for code 200 or, for example, "请求错误：4001" for
                    // code 4001. The raw body is kept as data for onResult to parse.
                    if (200 == responseCode) {
                        JSONObject json = new JSONObject(responseMsg);
                        int code = json.optInt("code");
                        String remoteMessage = json.optString("msg");
                        result.setCode(code);
                        if (200 == code) {
                            result.setMessage(TextUtils.isEmpty(remoteMessage) ? "成功" : remoteMessage);
                        } else {
                            result.setMessage(TextUtils.isEmpty(remoteMessage) ? "请求错误：" + code : remoteMessage);
                        }
                        //返回成功的data数据，记得要放入
                        result.setData(responseMsg);
                    } else {
                        // On any other HTTP status the body is still parsed as JSON for code and
                        // msg, but no data is attached. optInt yields 0 when "code" is absent.
                        JSONObject json = new JSONObject(responseMsg);
                        int code = json.optInt("code");
                        String remoteMessage = json.optString("msg");
                        result.setCode(code);
                        result.setMessage(TextUtils.isEmpty(remoteMessage) ? "请求错误：" + code : remoteMessage);
                    }
                } catch (Exception e) {
                    // Any exception, such as a network failure or a body that isn't JSON, becomes
                    // code 400 with the exception text.
                    result.setCode(400);
                    result.setMessage("请求异常：" + e.toString());
                    LogUtil.e(LogTags.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
                }
            } else {
                LogUtil.e(LogTags.TAG, "RealNameAuth--Real name auth error: parameter error!");
                result = new WAResult(400, "Parameter error");
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAResult accountResult) {
            super.onPostExecute(accountResult);
            onResult(accountResult);
        }

        protected void onResult(WAResult authResult) {
            // A cancelled task leaves the screen unchanged.
            if (this.isCancelled()) {
                return;
            }
            if (null == authResult) {
                handleAuthError(null);
            } else {
                int authCode = authResult.getCode();
                switch (authCode){
                    case 200:
                    case 4068:
                    case 4069:
                        // In login mode, codes 4068 and 4069 show the error screen in form 3 with
                        // the server message and code. In other modes they take the same path as
                        // 200.
                        if((authCode == 4068 || authCode== 4069) && 1 == authMode) {
                            Bundle args = new Bundle();
                            args.putString("extra_real_name_error_mesage", authResult.getMessage());
                            args.putInt("extra_real_name_error_type", 3);
                            args.putInt("extra_real_name_error_code", authCode);
                            args.putInt("authType", authMode);
                            startFragment(RealNameErrorFragment.newInstance(args));
                        }else {
                            WALoginSession loginSession = new WALoginSession(getActivity());
                            //Store user authentication status
                            try {
                                JSONObject data = new JSONObject((String) authResult.getData());
                                // Each status field is stored only when the response contains it,
                                // so missing fields leave earlier session values in place.
                                if(data.has("userRealNameStatus"))
                                    loginSession.saveRealNameStatus(data.optInt("userRealNameStatus"));
                                if(data.has("age"))
                                    loginSession.saveAge(data.optInt("age"));
                                if(data.has("gameAddiction"))
                                    loginSession.saveGameAddiction(data.optInt("gameAddiction"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Finishes with result -1 and the original arguments plus the
                            // session's login data. If there were no arguments, the intent carries
                            // no extras.
                            Intent data = new Intent();
                            Bundle args = RealNameAuthFragment.this.getArguments();
                            if (args != null) {
                                args.putParcelable("extra_login_result_data", loginSession.getLoginData());
                                data.putExtras(args);
                            }
                            setResult(-1, data);
                            RealNameAuthFragment.this.finish();
                        }
                        break;
                    default:
                        // Every other code, including the 400 produced for exceptions and
                        // parameter errors, counts as a failure and may freeze authentication.
                        handleAuthError(authResult.getMessage());
                }
            }

        }
    }

}
