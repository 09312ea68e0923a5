/*
 * Shows a themed login dialog with a login page (mobile and email tabs), an email sign-up page and
 * a set of third-party login options. Each part is driven by its own presenter, and all presenters
 * share one FloatingFlags model. The constructor inflates the layout, sizes the window and builds
 * every presenter, so startLogin (or the static openLogin) must come afterwards to pass in the
 * account hint and callbacks and show the dialog. Every presenter reports back through
 * onLoginResult, which forwards the result to the login callback, marks success and dismisses.
 * dismiss releases all four presenters and tells the dismiss callback whether a login succeeded.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;

//登录对话框
public class LoginDialog extends Dialog {
    private View loginPageView;

    private MobileLoginPage mobileLoginPresenter;
    private TextView mobileTab;

    private EmailLoginPanel emailLoginPresenter;
    private TextView emailTab;

    private ThirdLoginWaysView thirdLoginPresenter;

    private View registerPageView;
    private EmailSignupPage signupPresenter;

    //WA接口回调
    private WACallback loginCallback, dismissCallback;

    //登录框参数对象
    private FloatingFlags loginModel;

    /**
     * Starts empty because bindViews runs inside the constructor, before startLogin can supply the
     * hint; startLogin then pushes the real value to every presenter.
     */
    private String account = "";
    /**
     * Set only by onLoginResult. dismiss reads it to choose between onSuccess and onCancel on the
     * dismiss callback, so a close without any result counts as a cancel.
     */
    private boolean loginSucceeded;

    public LoginDialog(Context context) {
        this(context, R.style.WASdkWaUiDialogTheme);
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
        initWindow(context);
    }

    //根据参数选择跳到某一页
    private void switchTab(int tab) {
        // Tab 2 shows the sign-up page; any other value shows the login page, where 0 selects
        // mobile and 1 selects email. For example, switchTab(1) selects emailTab, hides the mobile
        // layout and shows the email layout.
        if (tab == 2) {
            //显示注册
            loginPageView.setVisibility(View.GONE);
            registerPageView.setVisibility(View.VISIBLE);
            thirdLoginPresenter.setLayoutVisible(true);
        } else {
            loginPageView.setVisibility(View.VISIBLE);
            registerPageView.setVisibility(View.GONE);
            mobileTab.setSelected(0 == tab);
            emailTab.setSelected(1 == tab);
            mobileLoginPresenter.setLayoutVisible(0 == tab);
            emailLoginPresenter.setEmailLayoutVisible(1 == tab);
        }
    }

    //登录完成后回调结果
    private void onLoginResult(int code, String message, WALoginResult result) {
        // Reached for every result any presenter reports, whatever the code, so the login callback
        // receives each of them through onSuccess when it is set.
        if (loginCallback != null) {
            loginCallback.onSuccess(code, message, result);
        }
        // Must be set before dismiss, which reads it to send onSuccess rather than onCancel to the
        // dismiss callback.
        loginSucceeded = true;
        dismiss();
    }

    /**
     * 在当前dialog 弹出登录弹框
     *
     * @param activity 用于弹框的 activity 不能为null，并且需保证其状态必须为可用，否则可能出现 Window token 无效异常
     * @param cancelable           true or false
     * @param accountHint          账号名称
     * @param loginCallback        登录结果 callback
     * @param dismissCallback      登录框关闭 callback
     */
    public static void openLogin(Activity activity, boolean cancelable, String accountHint,
                                 WACallback loginCallback, WACallback dismissCallback) {
        // The dialog is built with the activity as its context and shown at once by startLogin;
        // the caller gets no reference to it.
        new LoginDialog(activity).startLogin(cancelable, accountHint, loginCallback, dismissCallback);
    }

    //初始化对话框布局，包括Email登录，手机登录，注册账号
    private void initWindow(Context context) {
        // The content view must be set before bindViews looks up child views by id.
        setContentView(R.layout.wa_sdk_dialog_login_winga);
        Resources resources = getContext().getResources();
        float screenWidth = resources.getDisplayMetrics().widthPixels;
        float screenHeight = resources.getDisplayMetrics().heightPixels;

        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Width is 95% of the screen width in portrait but 95% of the screen height in landscape.
        // For example, a landscape screen of 2400 by 1080 pixels gives a width of 1026 pixels,
        // which keeps the dialog narrow.
        attributes.width = isPortrait ? (int) (screenWidth * 0.95f) : (int) (screenHeight * 0.95f);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        // initModel must run before bindViews, because each presenter is constructed with
        // loginModel.
        initModel(context);
        bindViews(context);
    }

    private void onMobileTabClick(View view) {
        switchTab(0);
    }

    private void onEmailTabClick(View view) {
        switchTab(1);
    }

    private void initModel(Context context) {
        // Initialises the user service before any presenter is built.
        WAUserService.getInstance().initialize(context);
        // Every fresh model gets autoShow set to true; startLogin later sets shown from its own
        // flag.
        loginModel = new FloatingFlags();
        loginModel.autoShow = true;
    }

    //绑定控件并初始化各登录面板
    private void bindViews(final Context context) {
        loginPageView = findViewById(R.id.wa_layout_page_login);
        registerPageView = findViewById(R.id.wa_layout_page_register_email);
        mobileTab = findViewById(R.id.wa_sdk_tab_login_mobile);
        emailTab = findViewById(R.id.wa_sdk_tab_login_email);
        mobileTab.setOnClickListener(this::onMobileTabClick);
        emailTab.setOnClickListener(this::onEmailTabClick);

        // account is still empty here; the real hint is applied later in startLogin.
        mobileLoginPresenter = new MobileLoginPage(this, loginModel);
        mobileLoginPresenter.setAccount(account);
        mobileLoginPresenter.setListener(new MobileLoginPage.MobileLoginListener() {
            @Override
            public void onResult(int code, String message, WALoginResult result) {
                LoginDialog.this.onLoginResult(code, message, result);
            }
        });
        emailLoginPresenter = new EmailLoginPanel(this, loginModel);
        emailLoginPresenter.setAccount(account);
        // The email panel is the only presenter that can open the sign-up page, by switching to
        // tab 2 through onRegisterClick.
        emailLoginPresenter.setPanelListener(new EmailLoginPanel.EmailPanelListener() {
            @Override
            public void onRegisterClick() {
                LoginDialog.this.switchTab(2);
            }

            @Override
            public void onResult(int code, String message, WALoginResult result) {
                LoginDialog.this.onLoginResult(code, message, result);
            }
        });

        signupPresenter = new EmailSignupPage(this, loginModel);
        signupPresenter.setListener(new EmailSignupPage.EmailSignupListener() {
            @Override
            public void onResult(int code, String message, WALoginResult result) {
                LoginDialog.this.onLoginResult(code, message, result);
            }
        });

        thirdLoginPresenter = new ThirdLoginWaysView(this, loginModel);
        thirdLoginPresenter.setAccount(account);
        thirdLoginPresenter.setResultListener((code, message, result) -> {
            LoginDialog.this.onLoginResult(code, message, result);
        });

        // The login page's close button cancels the whole dialog, while the register page's close
        // button only returns to the email tab.
        findViewById(R.id.wa_sdk_btn_close_login).setOnClickListener(this::onCloseLoginClick);
        findViewById(R.id.wa_sdk_btn_close_register).setOnClickListener(this::onCloseRegisterClick);
    }

    private void onCloseLoginClick(View view) {
        cancel();
    }

    //关闭注册账号页面
    private void onCloseRegisterClick(View view) {
        // Goes back to tab 1 because the email panel is where the register link that opened this
        // page lives.
        switchTab(1);
    }

    /**
     * 开启登录
     *
     * @param cancelAfterLogin 登录框参数标志
     * @param accountHint      账号
     * @param loginCallback
     * @param cancelCallback   登录框关闭时的回调
     */
    public void startLogin(boolean cancelAfterLogin, String accountHint,
                           WACallback loginCallback, WACallback cancelCallback) {
        this.loginCallback = loginCallback;
        this.account = accountHint;
        this.dismissCallback = cancelCallback;
        // The argument is stored as the model's shown flag (login through the floating dialog);
        // it is not passed to Dialog.setCancelable.
        loginModel.shown = cancelAfterLogin;
        // Re-sends the hint to all four presenters, since they were given an empty account during
        // construction.
        emailLoginPresenter.setAccount(account);
        mobileLoginPresenter.setAccount(account);
        thirdLoginPresenter.setAccount(account);
        signupPresenter.setAccount(account);
        // Only outside touches are blocked. The back key can still cancel the dialog, and cancel
        // ends in dismiss, which calls onCancel on the dismiss callback unless a login succeeded.
        setCanceledOnTouchOutside(false);
        // Each call to startLogin opens on the mobile tab.
        switchTab(0);
        show();
    }

    @Override
    public void dismiss() {
        // The presenters are released before the dismiss callback runs and before the window is
        // removed by super.dismiss.
        mobileLoginPresenter.release();
        emailLoginPresenter.release();
        thirdLoginPresenter.release();
        signupPresenter.release();
        LogUtil.d("WA_INTERFACE_4.3.0", "WA登录完成，结果:" + loginSucceeded);
        if (dismissCallback != null) {
            if (loginSucceeded) {
                // Success is reported as code 200 with an empty message and no data; the full
                // login result has already gone to the login callback.
                dismissCallback.onSuccess(200, "", null);
            } else {
                dismissCallback.onCancel();
            }
        }
        super.dismiss();
    }
}
