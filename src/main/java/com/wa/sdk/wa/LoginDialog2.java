/*
 * Runs the login flow inside a dialog: it either signs in automatically from cached session data
 * (last platform, token, or guest) or shows a window with third-party login buttons, a
 * privacy-policy overlay and consent checkbox, and a "more" entry that hands off to LoginDialog's
 * web login. startLogin goes through loginWithCache, which tries the cached token before falling
 * back to web login. startLoginUi goes through login, which fetches login types when there are
 * none and then lets checkAutoLogin choose between automatic login and showing the window.
 * policyState is shared with ThirdLoginWaysView: shown controls whether the last platform is
 * remembered and reused, and autoShow follows the consent checkbox. The caller's callback receives
 * success from onLoginSuccess or the web flow, and dismiss reports onCancel when no login has
 * succeeded.
 */
package com.wa.sdk.wa;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.widget.LoadingDialog;

public class LoginDialog2 extends Dialog {

    private View topLayout;
    private View agreePolicyPage;
    private TextView moreEntrance;

    private ThirdLoginWaysView loginTypeList;
    private View supportButton;

    private View agreeButtonLayout;
    private CheckBox privacyCheckBox;

    /**
     * Set only by loginWithCache. After a failed token login it decides between starting web login
     * and showing this dialog, and it decides whether cancelling web login dismisses this dialog
     * or shows it again.
     */
    private boolean forceLogin;
    private String loginParam;
    private WACallback callback;

    private WASharedPrefHelper prefHelper;
    private WALoginSession loginSession;

    /**
     * This same object is passed to ThirdLoginWaysView, so changes made on either side are seen by
     * both.
     */
    private FloatingFlags policyState; // 浮层状态（浮层出现条件；用户选择的结果；在自动登录和手动登录时是否显示浮层）

    /**
     * When it is empty, checkPolicyChanged treats the case as having no policy, hides the overlay
     * and agree area, and counts consent as given.
     */
    private String onlinePolicy = ""; // 在线拉取政策的国家中的内容
    private String localPolicyTime; // 本地保存的政策版本（时间）
    private String onlinePolicyTime; // 在线拉取政策的国家版本（时间）

    private LoadingDialog loadingDialog;
    /**
     * Only the token sign-in task is kept here. Cancelling the loading dialog or dismissing this
     * dialog cancels it and clears the reference.
     */
    private AsyncTask<?, ?, ?> loginTask;
    /**
     * Set before dismiss is called so that dismiss does not also report onCancel for a completed
     * login.
     */
    private boolean loginSucceeded; // 是否成功完成登录

    /**
     * Used for every automatic login started from cached data: token, remembered third-party
     * platform, and guest. Success goes through onLoginSuccess, so the dialog closes and the
     * platform may be remembered. Failure logs out and wipes the cache first, so the next attempt
     * does not reuse the broken session.
     */
    private final WACallback cacheCallback = new WACallback() {
        @Override
        public void onCancel() {
            if (null != callback) {
                callback.onCancel();
            }
        }

        public void handleSuccess(int code, String message, WALoginResult result) {
            onLoginSuccess(code, message, result);
        }

        public void handleError(int code, String message, WALoginResult result, Throwable e) {
            LogUtil.w(LogTags.TAG, "cache login failed : " + message + " -- " + code);
            // 缓存登录失败时退出并清除登录缓存
            WAUserProxy.logout();
            WAUserProxy.clearLoginCache();
            if (null != callback) {
                callback.onError(code, message, result, e);
            }
        }

        @Override
        public void onError(int code, String message, Object result, Throwable e) {
            this.handleError(code, message, (WALoginResult) result, e);
        }

        @Override
        public void onSuccess(int code, String message, Object result) {
            this.handleSuccess(code, message, (WALoginResult) result);
        }
    };

    public LoginDialog2(Context context) {
        this(context, R.style.WASdkWaUiDialogTheme);
    }

    public LoginDialog2(Context context, int themeResId) {
        super(context, themeResId);
        // The window, preferences and views are set up in the constructor, so both static entry
        // points can call login or loginWithCache at once.
        initWindow(context);
    }

    /**
     * Only a loading dialog that is still showing is cancelled and dropped; the null reference
     * lets showLoading and showLoadingDialog create a fresh one next time.
     */
    private void hideLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * loginSucceeded is set before dismiss, so the caller receives onSuccess and not also
     * onCancel. The platform is read from result only when policyState.shown, which is the only
     * case in which it is remembered for the next automatic login.
     */
    private void onLoginSuccess(int code, String message, WALoginResult result) {
        loginSucceeded = true;
        if (null != callback) {
            callback.onSuccess(code, message, result);
        }
        if (policyState.shown) { // 有浮层登录才记住上一次登录方式
            loginSession.saveLastLoginPlatform(result.getPlatform());
        }
        dismiss();
    }

    /**
     * Forced entry: the dialog is not shown at first. loginWithCache tries the cached WINGA token
     * and otherwise goes to web login.
     */
    public static void startLogin(Activity activity, String loginParam, WACallback callback) {
        LoginDialog2 dialog = new LoginDialog2(activity);
        dialog.loginWithCache(true, loginParam, callback);
    }

    /**
     * The show listener records the window as shown only when show() actually runs, which does not
     * happen when an automatic login succeeds without the window.
     */
    public static void startLoginUi(Activity activity, boolean shown, String loginParam, WACallback callback) {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        LoginTrack.getInstance().ghwCallLoginUI(context, WASdkLogin.getInstance().getLoginTypeSize());
        LoginDialog2 dialog = new LoginDialog2(activity);
        dialog.setOnShowListener(LoginDialog2::trackLoginWindowShown);
        dialog.login(shown, loginParam, callback);
    }

    private static void trackLoginWindowShown(DialogInterface dialog) {
        Context appContext = WASdkProperties.getInstance().getApplicationContext();
        LoginTrack.getInstance().ghwShowLoginWindowSuccess(appContext);
    }

    private void initWindow(Context context) {
        setContentView(R.layout.wa_sdk_dialog_login);

        // 窗口宽度：竖屏取屏幕宽、横屏取屏幕高的百分之90
        Resources resources = getContext().getResources();
        float deviceWidth = (float)resources.getDisplayMetrics().widthPixels;
        float deviceHeight = (float)resources.getDisplayMetrics().heightPixels;
        boolean isPortrait = resources.getConfiguration().orientation == ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Portrait uses the width and landscape uses the height. For example, 1080x2340 in
        // portrait gives 1080*0.9=972, and 2340x1080 in landscape gives 1080*0.9=972, with the
        // fraction truncated by the int cast.
        params.width = (int)((isPortrait ? deviceWidth : deviceHeight) * 0.9f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // initData must run first because bindViews passes policyState to ThirdLoginWaysView and
        // reads autoShow to set the checkbox.
        initData(context);
        bindViews(context);
    }

    private void initData(Context context) {
        WAUserService.getInstance().initialize(context);

        loginSession = new WALoginSession(context);
        policyState = new FloatingFlags();

        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        // The local policy time read here is the value that show() writes, so it matches the
        // online time once a dialog has been shown for that policy version.
        localPolicyTime = prefHelper.getString("privacy_and_cookie_policy_time", ""); // 本地保存的版本是时间
        onlinePolicy = prefHelper.getString("online_privacy_and_cookie_policy", "");
        onlinePolicyTime = prefHelper.getString("online_privacy_and_cookie_policy_time", "");
        // This key stores the consent checkbox state as a boolean, defaulting to true, and
        // onPrivacyCheckChanged writes it back.
        policyState.autoShow = prefHelper.getBoolean("agree_privacy_and_cookie_policy_time", true);
    }

    private void bindViews(Context context) {
        // 顶部的登录UI
        topLayout = findViewById(R.id.wa_layout_top);
        // 展示登录类型
        loginTypeList = new ThirdLoginWaysView(this, policyState);
        // 三方登录成功回调
        loginTypeList.setResultListener(this::onLoginSuccess);

        loginTypeList.setResultListener(this::onLoginSuccess);

        // 更多登录方式入口
        moreEntrance = findViewById(R.id.wa_btn_more_entrance);
        moreEntrance.setOnClickListener(this::onMoreClick);

        // 允许隐私协议页
        agreePolicyPage = findViewById(R.id.wa_page_agree_policy);

        View privacyReject = findViewById(R.id.wa_sdk_tv_privacy_reject);
        View privacyAgree = findViewById(R.id.wa_sdk_tv_privacy_agree);
        View policyLinkPage = findViewById(R.id.wa_sdk_tv_read_privacy);
        privacyReject.setOnClickListener(this::onRejectClick);
        privacyAgree.setOnClickListener(this::onAgreeClick);
        policyLinkPage.setOnClickListener(v -> onPolicyLinkClick(context, v));

        findViewById(R.id.wa_sdk_ibtn_close).setOnClickListener(this::onCloseClick);
        supportButton = findViewById(R.id.wa_sdk_ibtn_support);
        // The support button is shown only when WACscProxy.isOpenAiHelp() returns true.
        supportButton.setVisibility(WACscProxy.isOpenAiHelp() ? View.VISIBLE : View.GONE);
        supportButton.setOnClickListener(LoginDialog2::onSupportClick);

        // 同意隐私政策的按钮区
        agreeButtonLayout = findViewById(R.id.wa_layout_btn_agree_policy);

        // 同意、阅读隐私政策
        privacyCheckBox = findViewById(R.id.cb_privacy);
        privacyCheckBox.setOnCheckedChangeListener(this::onPrivacyCheckChanged);
        // The listener is attached before setChecked, so if this changes the checked state the
        // same value is written back to the preference.
        privacyCheckBox.setChecked(policyState.autoShow);
        agreeButtonLayout.setOnClickListener(this::onAgreeButtonClick);

        TextView tvPrivacy1 = findViewById(R.id.tv_privacy1);
        TextView tvPrivacy2 = findViewById(R.id.tv_privacy2);
        // 设置下划线样式
        tvPrivacy1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy1.setOnClickListener(v -> onPolicyLinkClickAlt(context, v));
        // 设置下划线样式
        tvPrivacy2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy2.setOnClickListener(v -> onPrivacyLinkClick(context, v));
        // Global layout callbacks fire on every layout pass, so the choice between the two policy
        // text views is made again whenever the layout changes.
        tvPrivacy1.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustPolicyTextLayout(tvPrivacy1, tvPrivacy2));
    }

    /**
     * Measures the second policy string with the first view's text size and compares it with that
     * view's width. For example, text measured at 620px in a 540px view hides tvPrivacy1 and shows
     * tvPrivacy2, while 400px keeps tvPrivacy1. A width of 0, seen before the first layout, leaves
     * both views as they are.
     */
    private void adjustPolicyTextLayout(TextView tvPrivacy1, TextView tvPrivacy2) {
        Paint paint = tvPrivacy1.getPaint();
        paint.setTextSize(tvPrivacy1.getTextSize());
        String text = getContext().getResources().getText(R.string.i_have_read_and_agree_to_the_policy_2).toString();
        int textWidth = (int) paint.measureText(text);
        int viewWidth = tvPrivacy1.getWidth();
        if (viewWidth != 0) {
            // 文本超出一行宽度时改用第二个文本视图显示
            if (textWidth > viewWidth) {
                tvPrivacy1.setVisibility(View.GONE);
                tvPrivacy2.setVisibility(View.VISIBLE);
            } else {
                tvPrivacy1.setVisibility(View.VISIBLE);
                tvPrivacy2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a cancellable loading dialog whose cancel stops loginTask, then signs in with the
     * token. The returned data is parsed as a WINGA login result, and a success with a null result
     * or an unparseable result is reported as error 400. Both current callers pass cacheCallback,
     * so a success ends in onLoginSuccess, while every error clears the cache before the fallback
     * below runs.
     */
    private void loginWithToken(WACallback callBack, String token) {
        this.showLoadingDialog(this::cancelLoginTask);
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");
        loginTask = WAUserService.getInstance().fastSignIn(token, new WACallback() {
            public void handleSuccess(int code, String message, WAResult resultFastSignIn) {
                LoginDialog2.this.hideLoadingDialog();
                if (null == resultFastSignIn) {
                    LogUtil.e(LogTags.TAG, "Login failed, result is null: " + message);
                    Toast.makeText(getContext(), R.string.wa_sdk_login_faild, Toast.LENGTH_SHORT).show();
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "Login failed, result is null. code:" + code + ", message:" + message);
                    callBack.onError(400, "result is null", null, null);
                    // After a failed token login, a forced login moves on to web login, while a
                    // non-forced one shows this dialog for manual login.
                    if (LoginDialog2.this.forceLogin) {
                        LoginDialog2.this.startWebLogin();
                    } else {
                        LoginDialog2.this.showLoginDialog();
                    }
                    return;
                }
                // The data of a fast sign-in result is cast to String and handed to the parser as
                // WINGA login data.
                WALoginResult loginResult = WAUserService.getInstance().parseLoginResult("WINGA", (String) resultFastSignIn.getData());
                if (null == loginResult) {
                    LogUtil.e(LogTags.TAG, "Login failed, loginResult is null: " + message);
                    Toast.makeText(getContext(), R.string.wa_sdk_login_faild, Toast.LENGTH_SHORT).show();
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "Login failed, loginResult is null. code: " + code + ", message:" + message);
                    callBack.onError(400, "loginResult is null", null, null);
                    if (LoginDialog2.this.forceLogin) {
                        LoginDialog2.this.startWebLogin();
                    } else {
                        LoginDialog2.this.showLoginDialog();
                    }
                    return;
                }
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "200");
                callBack.onSuccess(code, message, loginResult);
            }

            public void handleError(int code, String message, WAResult result, Throwable e) {
                LoginDialog2.this.hideLoadingDialog();
                // -402 shows the network-error text; 4036, 4057 and 4058 show the
                // account-or-password text with the code appended; 4033 shows the
                // verification-code text. Every other code shows the generic failure text with its
                // code.
                switch (code) {
                    case -402:
                        Toast.makeText(getContext(), R.string.wa_sdk_network_error, Toast.LENGTH_LONG).show();
                        break;
                    case 4036:
                    case 4057:
                    case 4058: {
                        Toast.makeText(getContext(), getContext().getString(R.string.wa_sdk_incorrect_account_or_password) + " (" + code + ")", Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 4033:
                        Toast.makeText(getContext(), R.string.wa_sdk_incorrect_verification_code, Toast.LENGTH_LONG).show();
                        break;
                    default: {
                        // For example, code 500 with message "x" shows the failure text followed
                        // by "(500):x", and an empty message leaves only "(500)".
                        String content = "";
                        if (!TextUtils.isEmpty(message)) {
                            content = ":" + message;
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.wa_sdk_login_failed) + "(" + code + ")" + content, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "400", "code:" + code + " , message:" + message);
                callBack.onError(code, message, null, e);
                if (LoginDialog2.this.forceLogin) {
                    LoginDialog2.this.startWebLogin();
                } else {
                    LoginDialog2.this.showLoginDialog();
                }
            }

            @Override
            public void onCancel() {
                // A cancel does not fall back to web login or the window; it only hides the
                // loading dialog and forwards the cancel.
                LoginDialog2.this.hideLoadingDialog();
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-100");
                callBack.onCancel();
            }

            @Override
            public void onSuccess(int code, String message, Object result) {
                this.handleSuccess(code, message, (WAResult) result);
            }

            @Override
            public void onError(int code, String message, Object result, Throwable e) {
                this.handleError(code, message, (WAResult) result, e);
            }
        });
    }

    private void showLoading() {
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }

    /**
     * Used only for token login. The listener passed here runs when the user cancels the loading
     * dialog, which is how cancelLoginTask is reached.
     */
    private void showLoadingDialog(DialogInterface.OnCancelListener listener) {
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, listener);
        }
    }

    private void cancelLoginTask(DialogInterface dialog) {
        if (null != loginTask && !loginTask.isCancelled()) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    /**
     * The policy overlay and the top layout are always opposites, and the login list follows the
     * top layout. The "more" entry needs the overlay hidden and a WINGA type in the list; the
     * agree button area needs the overlay hidden and showAgreeTextBtn. For example, (false, true)
     * shows the top layout, list and agree area, and hides the overlay.
     */
    private void setPolicyVisibility(boolean showAgreePolicyPage, boolean showAgreeTextBtn) {
        this.agreePolicyPage.setVisibility(showAgreePolicyPage ? View.VISIBLE : View.GONE);
        this.topLayout.setVisibility(showAgreePolicyPage ? View.GONE : View.VISIBLE);
        this.loginTypeList.setLayoutVisible(!showAgreePolicyPage);
        this.moreEntrance.setVisibility(!showAgreePolicyPage && loginTypeList.hasWingaType() ? View.VISIBLE : View.GONE);
        this.agreeButtonLayout.setVisibility(showAgreePolicyPage || !showAgreeTextBtn ? View.GONE : View.VISIBLE);
    }

    private static void onSupportClick(View v) {
        WACscProxy.openAiHelpV2();
    }

    private void onCloseClick(View v) {
        this.cancel();
    }

    /**
     * Unchecking goes through onPrivacyCheckChanged, so autoShow becomes false and is saved, which
     * makes the "more" entry refuse until the user agrees. The tracked value is 0 here and 1 for
     * agree.
     */
    private void onRejectClick(View v) {
        privacyCheckBox.setChecked(false);
        LoginDialog2.this.setPolicyVisibility(false, true);
        LoginTrack.getInstance().ghwPrivacyClick(getAppContext(), 0);
    }

    private void onAgreeClick(View v) {
        privacyCheckBox.setChecked(true);
        LoginDialog2.this.setPolicyVisibility(false, true);
        LoginTrack.getInstance().ghwPrivacyClick(getAppContext(), 1);
    }

    private void onAgreeButtonClick(View v) {
        // 点击按钮区等同点击复选框
        privacyCheckBox.performClick();
    }

    /**
     * autoShow is the consent flag that onMoreClick checks, and it is saved so the checkbox starts
     * in the same state next time.
     */
    private void onPrivacyCheckChanged(CompoundButton buttonView, boolean isChecked) {
        this.policyState.autoShow = isChecked;
        this.prefHelper.saveBoolean("agree_privacy_and_cookie_policy_time", isChecked);
    }

    /**
     * For example, an online time of "T2" with a saved local time of "T1" or "" and a non-empty
     * policy shows the overlay. Equal times hide it but keep the agree area. An empty online
     * policy hides both, whatever the times are.
     */
    private void checkPolicyChanged() {
        boolean hasNewPolicy = !TextUtils.isEmpty(onlinePolicy);
        boolean shouldShowFloat = !TextUtils.equals(onlinePolicyTime, localPolicyTime); // 本地无保存，表示首次显示，浮层显示
        if (hasNewPolicy && shouldShowFloat) { // 有新政策内容，且浮层需要展示，则浮层需要展示
            this.setPolicyVisibility(true, true);
        } else if (hasNewPolicy && !shouldShowFloat) { // 有政策内容，且浮层无需展示，则隐藏浮层
            this.setPolicyVisibility(false, true);
        } else { // 无政策内容，则隐藏浮层
            this.setPolicyVisibility(false, false);
            this.policyState.autoShow = true; // 无政策内容时视为已同意
        }
    }

    /**
     * show() is delayed until the consent notice is hidden, through runAfterNoticeHidden, so the
     * dialog never appears over that notice.
     */
    private void showLoginDialog() {
        DidomiConsentManager.getInstance().runAfterNoticeHidden(() -> {
            LoginDialog2.this.show();
        });
    }

    /**
     * The policy check runs first so the overlay is set up before any path shows the window.
     * Automatic login from a remembered platform happens only when policyState.shown is set and a
     * platform is cached. A disabled platform clears the cache and shows the window instead.
     * autoLogin stays true whenever the window is shown, and that value is what gets tracked.
     */
    private void checkAutoLogin() {
        this.checkPolicyChanged();

        String platform = loginSession.getLastLoginPlatform();
        boolean autoLogin = true; // 是否展示登录框
        if (policyState.shown && !StringUtil.isEmpty(platform)) {
            LogUtil.i(LogTags.TAG, "登录方式缓存自动登录：" + platform);
            if (!WASdkLogin.getInstance().isLoginPlatformOn(platform)) { // 登录方式未开启
                WASdkLogin.getInstance().clearLoginCache();
                showLoginDialog();
            } else { // 登录方式有效
                if ("WINGA".equals(platform)) { // WINGA登录
                    String token = loginSession.getToken();
                    loginWithToken(cacheCallback, token);
                } else { // 三方登录方式
                    loginTypeList.login(platform, cacheCallback);
                }
                autoLogin = false;
            }
        } else if (StringUtil.isEmpty(platform) && WASdkOnlineParameter.getInstance().getClientParameter().getAutoGuestLogin() == 0) {
            LogUtil.i(LogTags.TAG, "新用户游客登录");
            loginTypeList.login("GUEST", cacheCallback);
            autoLogin = false;
        } else { // 其余情况展示登录框手动登录
            hideLoadingDialog(); // 隐藏等待窗口
            showLoginDialog();
        }
        LogUtil.d(LogTags.TAG, "展示登录框登录:" + autoLogin);
        LoginTrack.getInstance().ghwShowLoginWindow(getAppContext(), autoLogin, WASdkLogin.getInstance().getLoginTypeSize());
    }

    /**
     * 打开隐私政策页面
     */
    private void onPolicyLinkClick(Context context, View view) {
        // The policy link handlers all open onlinePolicy with the same title string, whichever
        // policy text view or link was tapped.
        WebPayDialog.openUrl(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePolicy);
    }

    /**
     * 打开隐私政策页面
     */
    private void onPolicyLinkClickAlt(Context context, View view) {
        WebPayDialog.openUrl(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePolicy);
    }

    // 更多登录方式
    private void onMoreClick(View v) {
        // Passes forceLogin=false, so loginWithCache skips the cached token and goes straight to
        // web login, and cancelling that web login shows this dialog again.
        if (policyState.autoShow) { // 已点同意，则进入WINGA登录
            loginWithCache(false, loginParam, callback);
        } else { // 未点同意
            Toast.makeText(getContext(), R.string.please_agree_to_the_policy_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开隐私政策页面
     */
    private void onPrivacyLinkClick(Context context, View view) {
        WebPayDialog.openUrl(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePolicy);
    }

    /**
     * Unlike loginWithCache, this sets policyState.shown from force and leaves forceLogin
     * unchanged. When there are no login types yet, they are fetched first behind a loading
     * dialog. A fetch error or cancel is forwarded to the callback without the window ever being
     * shown.
     */
    public void login(boolean force, String param, WACallback callback) {
        loginParam = param;
        this.callback = callback;
        policyState.shown = force;
        loginTypeList.setAccount(param);
        setCanceledOnTouchOutside(false);
        if (!loginTypeList.isNoLoginAvailable()) { // 已有登录方式
            checkAutoLogin();
        } else { // 没有登录方式去查询一次
            showLoading();
            LoginTrack.getInstance().ghwInitiatedLoginWay(getActivity());
            WASdkLogin.getInstance().queryLoginType(new WACallback() {
                public void handleSuccess(int code, String message, WASdkLoginTypeResult queryResult) {
                    hideLoadingDialog();
                    // The number of login types returned is tracked as a string.
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "" + queryResult.getData().size());
                    loginTypeList.setLoginTypes(queryResult.getData());
                    checkAutoLogin();
                }

                public void handleError(int code, String message, WASdkLoginTypeResult queryResult, Throwable e) {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), code + "");
                    hideLoadingDialog();
                    if (null != callback) {
                        callback.onError(code, message, null, null);
                    }
                }

                @Override
                public void onCancel() {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "-100");
                    hideLoadingDialog();
                    if (null != callback) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onSuccess(int code, String message, Object result) {
                    this.handleSuccess(code, message, (WASdkLoginTypeResult) result);
                }

                @Override
                public void onError(int code, String message, Object result, Throwable e) {
                    this.handleError(code, message, (WASdkLoginTypeResult) result, e);
                }
            });
        }
    }

    /**
     * Returns the dialog's context when it is an Activity, or looks through one ContextWrapper
     * layer to its base context. Any other context throws, so tracking calls and startWebLogin
     * need the dialog to have been built from an Activity.
     */
    public Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    /**
     * A forced call also sets policyState.shown, and it reuses the cached token only when the last
     * platform is WINGA and the token is not empty. Every other case, including each non-forced
     * call, goes to startWebLogin.
     */
    public void loginWithCache(boolean forceLogin, String param, WACallback callback) {
        this.forceLogin = forceLogin;
        loginParam = param;
        this.callback = callback;
        loginTypeList.setAccount(param);
        if (forceLogin) {
            policyState.shown = true;
        }
        setCanceledOnTouchOutside(false);
        boolean hasToken = false;
        if (this.forceLogin) {
            String platForm = loginSession.getLastLoginPlatform();
            String token = loginSession.getToken();
            if ("WINGA".equals(platForm) && !StringUtil.isEmpty(token)) {
                hasToken = true;
            }
            if (hasToken) {
                loginWithToken(cacheCallback, token);
                return;
            }
        }
        startWebLogin();
    }

    /**
     * hide() keeps the dialog alive so a cancelled web login can bring it back with show().
     * LoginDialog receives the caller's callback directly, and this inner callback only handles
     * this dialog's lifecycle: success marks loginSucceeded, remembers WINGA when
     * policyState.shown is set, and dismisses.
     */
    private void startWebLogin() {
        hide();
        LoginDialog.openLogin(getActivity(), policyState.shown, loginParam, callback, new WACallback() {
            public void handleSuccess(int code, String message, Void aVoid) {
                loginSucceeded = true;
                if (policyState.shown) {
                    loginSession.saveLastLoginPlatform("WINGA");
                }
                dismiss();
            }

            public void handleError(int code, String message, Void aVoid, Throwable e) {

            }

            @Override
            public void onCancel() {
                if (forceLogin) {
                    LogUtil.d("WA_INTERFACE_4.3.0", "WA登录取消，LoginDialog：" + "dismiss");
                    LoginDialog2.this.dismiss();
                } else {
                    LogUtil.d("WA_INTERFACE_4.3.0", "WA登录取消，LoginDialog：" + "show");
                    LoginDialog2.this.show();
                }
            }

            @Override
            public void onSuccess(int code, String message, Object result) {
                this.handleSuccess(code, message, (Void) result);
            }

            @Override
            public void onError(int code, String message, Object result, Throwable e) {
                this.handleError(code, message, (Void) result, e);
            }
        });
    }

    private Context getAppContext() {
        return WASdkProperties.getInstance().getApplicationContext();
    }

    /**
     * Closing without a completed login reports onCancel to the caller. The login list is then
     * released and any running token task is cancelled, so a late result cannot act on a closed
     * dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (!loginSucceeded && null != callback) {
            callback.onCancel();
        }
        loginTypeList.release();
        if (null != loginTask && !loginTask.isCancelled()) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    @Override
    public void show() {
        super.show();
        prefHelper.saveString("privacy_and_cookie_policy", onlinePolicy);
        prefHelper.saveString("privacy_and_cookie_policy_time", onlinePolicyTime);
    }
}
