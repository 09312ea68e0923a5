/*
 * Drives the phone-number login section of an account dialog. The user picks a dialing code from a
 * popup, requests an SMS verification code, and then signs in with the number and code. Both
 * requests go through WAUserService and return AsyncTask handles kept in fields, so they can be
 * cancelled when the loading dialog is dismissed or on release. The chosen DialingCodeBean is
 * stored as the flag ImageView's tag, and both sendVerificationCode and submitLogin read it from
 * there. After a successful login, the number and dialing code are saved to the login session and
 * used to prefill the page next time.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号登录页面
 */
public class MobileLoginPage extends BaseAccountDialog {

    private View mobileLayout;
    private EditText mobileEdit, codeEdit;
    private ImageView countryFlagView;
    /**
     * One countdown is shared by every send-code request. It starts before each request and is
     * stopped early when that request fails or is cancelled.
     */
    private CountDownTimer sendCodeTimer;
    /**
     * Handles of in-flight requests, kept so they can be cancelled later.
     */
    private AsyncTask sendCodeTask, loginTask, pendingTask;
    /**
     * Raw list of DialingCodeBean entries, filled once in the constructor and handed to every
     * popup.
     */
    private final List dialingCodes = new ArrayList();

    private MobileLoginListener listener;

    public MobileLoginPage(Dialog dialog, FloatingFlags flags) {
        super(dialog, flags);
        // Must run before initViews, which falls back to the first entry when no flag has been
        // saved.
        dialingCodes.addAll(IntlDialingCodeUtils.initDialingCodeData(getHostContext()));
        initViews();
    }

    /**
     * Only the login request is cancelled here; a code request already in flight keeps running.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        cancelTask(loginTask);
    }

    private void initViews() {
        mobileLayout = findView(R.id.wa_layout_mobile_login);

        WALoginSession loginSession = WAUserService.getInstance().getLoginSession();
        String lastUsedMobile = loginSession.getLastMobile();
        DialingCodeBean codeBean = loginSession.getLastFlagBean();
        // With no saved flag, the first loaded dialing code becomes the default. If the list is
        // empty, the flag view gets no tag, and sendVerificationCode then returns without doing
        // anything.
        if (codeBean == null && dialingCodes.size() > 0) {
            codeBean = (DialingCodeBean) dialingCodes.get(0);
        }
        countryFlagView = (ImageView) findView(R.id.wa_iv_country_flag);
        final View arrowView = findView(R.id.iv_arrow);
        if (codeBean != null) {
            countryFlagView.setImageResource(IntlDialingCodeUtils.getFlagResId(getHostContext(), codeBean.getIso2()));
            countryFlagView.setTag(codeBean);
        }
        final View dialingCodeButton = findView(R.id.wa_btn_dialing_code);
        dialingCodeButton.setOnClickListener(new DebouncedClickListener() {
            // Runs when a code is picked. It shows that code's flag, stores the bean as the tag
            // later read for requests, and clears the arrow.
            private void updateFlag(View arrowView, DialingCodeBean code, int resId) {
                countryFlagView.setImageResource(resId);
                countryFlagView.setTag(code);
                resetArrow(arrowView);
            }

            private static void resetArrow(View arrowView) {
                arrowView.setSelected(false);
            }

            @Override
            public void onDebouncedClick(View view) {
                // The popup is as wide as the button's parent, so the list spans the whole input
                // row.
                ViewGroup anchorView = (ViewGroup) dialingCodeButton.getParent();
                DialingCodePopup popup = new DialingCodePopup(getHostContext(), dialingCodes, anchorView.getWidth());
                popup.setListener((code, resId) -> updateFlag(arrowView, code, resId));
                popup.setOnDismissListener(() -> resetArrow(arrowView));
                popup.setOutsideTouchable(true);
                popup.showAnchoredTo(dialingCodeButton, anchorView);
                // The arrow stays selected while the popup is open; picking a code and dismissing
                // the popup both clear it.
                arrowView.setSelected(true);
            }
        });

        mobileEdit = (EditText) findView(R.id.wa_edt_login_mobile);
        mobileEdit.setText(lastUsedMobile);
        codeEdit = (EditText) findView(R.id.wa_edt_code_mobile_login);

        final Button sendCodeButton = (Button) findView(R.id.wa_btn_send_code_mobile_login);
        sendCodeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                sendVerificationCode();
            }
        });
        // Created once here, so every later send reuses the same timer.
        sendCodeTimer = new CodeCountDownTimer(sendCodeButton);

        final Button loginButton = (Button) findView(R.id.wa_btn_login_mobile);
        loginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                submitLogin();
            }
        });

        mobileEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Each field's IME action is handed to a listener built with the button it relates to: the
        // send-code button for the number field, the login button for the code field.
        mobileEdit.setOnEditorActionListener(new EditorActionListener(sendCodeButton));

        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeEdit.setOnEditorActionListener(new EditorActionListener(loginButton));
    }

    private void submitLogin() {
        // Login is refused with the policy toast while the presenter's autoShow flag is false.
        if (!getPresenter().autoShow) {
            showShortToastResId(R.string.please_agree_to_the_policy_first);
            return;
        }
        String phone = mobileEdit.getText().toString().trim();
        String verificationCode = codeEdit.getText().toString().trim();
        final DialingCodeBean flagBean = (DialingCodeBean) countryFlagView.getTag();
        String dialingCode = flagBean.getDialCode();
        LogUtil.d(LogTags.TAG, "区号：" + dialingCode + "，手机号：" + phone);
        // The number is checked first and the code second, so only the first failing field gets a
        // toast.
        if (!isValidPhoneNumber(phone)) {
            showShortToastResId(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }
        if (!isValidVerificationCode(verificationCode)) {
            showShortToastResId(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }
        // Cancelling the loading dialog runs onDialogDismiss, which cancels this login task.
        showLoadingWithCancel(dialog -> MobileLoginPage.this.onDialogDismiss(dialog));
        boolean isNew = getPresenter().shown;
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getHostContext(), "WINGA");
        // The number sent is the dial code string followed directly by the trimmed number, with no
        // separator. For example, dial code "44" and number "7700900123" give "447700900123".
        loginTask = WAUserService.getInstance().signIn(dialingCode + phone, null, verificationCode, account, isNew,
                new WACallback() {
                    public void handleSuccess(int retCode, String message, WAResult cbData) {
                        dismissLoading();
                        WALoginSession loginSession = WAUserService.getInstance().getLoginSession();
                        // The number and flag are saved only after a successful sign-in, so failed
                        // attempts leave the prefilled values unchanged.
                        loginSession.saveLastMobile(phone);
                        loginSession.saveLastFlag(flagBean);
                        handleLoginResult(retCode, message, cbData, listener);
                    }

                    public void handleError(int errCode, String message, WAResult cbData, Throwable throwable) {
                        // Failures are tracked with status "400", with the error code and message
                        // combined into one text.
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "400", "code:" + errCode + ", message:" + message);
                        dismissLoading();
                        showLoginError(errCode, message, cbData, throwable);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is tracked with status "-100" and no error text.
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "-100");
                        dismissLoading();
                    }

                    @Override
                    public void onError(int errCode, String message, Object cbData, Throwable throwable) {
                        handleError(errCode, message, (WAResult) cbData, throwable);
                    }

                    @Override
                    public void onSuccess(int retCode, String message, Object cbData) {
                        handleSuccess(retCode, message, (WAResult) cbData);
                    }
                });
    }

    private void sendVerificationCode() {
        final DialingCodeBean codeBean = (DialingCodeBean) countryFlagView.getTag();
        if (codeBean == null) {
            return;
        }
        String dialingCode = codeBean.getDialCode();
        String phone = mobileEdit.getText().toString().trim();
        if (!isValidPhoneNumber(phone)) {
            showShortToastResId(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // The timer starts before the request is sent, so it is already running while the call is
        // in flight.
        sendCodeTimer.start();
        sendCodeTask = WAUserService.getInstance().sendMobileValidateCode(dialingCode + phone,
                8, new WACallback() {
                    public void handleSuccess(int retCode, String message, WAResult cbData) {
                        showShortToastResId(R.string.wa_sdk_verification_code_has_sent_to_phone);
                        // Focus moves to the code field, ready for the code that was just sent.
                        codeEdit.setFocusable(true);
                        codeEdit.requestFocus();
                    }

                    public void handleError(int errCode, String message, WAResult cbData, Throwable throwable) {
                        sendCodeTimer.cancel();
                        // CountDownTimer.cancel does not call onFinish, so it is called here
                        // directly to run the timer's finish handling at once.
                        sendCodeTimer.onFinish();
                        showCodeSendError(errCode, message, cbData, throwable);
                    }

                    @Override
                    public void onCancel() {
                        sendCodeTimer.cancel();
                        sendCodeTimer.onFinish();
                    }

                    @Override
                    public void onError(int errCode, String message, Object cbData, Throwable throwable) {
                        handleError(errCode, message, (WAResult) cbData, throwable);
                    }

                    @Override
                    public void onSuccess(int retCode, String message, Object cbData) {
                        handleSuccess(retCode, message, (WAResult) cbData);
                    }
                });
    }

    public void setListener(MobileLoginListener listener) {
        this.listener = listener;
    }

    public void setLayoutVisible(boolean visible) {
        mobileLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Stops the timer and cancels all three task handles before clearing dialog, which is the
        // last step.
        sendCodeTimer.cancel();
        dismissLoading();
        cancelTask(sendCodeTask);
        cancelTask(loginTask);
        cancelTask(pendingTask);
        dialog = null;
    }

    @Override
    public void setAccount(String account) {
        // The stored account is passed unchanged to signIn on the next login.
        this.account = account;
    }

    /**
     * Adds nothing to LoginResultCallback; it is the listener type passed to handleLoginResult on
     * success.
     */
    public interface MobileLoginListener extends LoginResultCallback {}


}
