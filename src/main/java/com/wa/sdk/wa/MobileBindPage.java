/*
 * Runs the phone binding page of an account dialog. The user picks a country dialing code from a
 * popup, requests an SMS code, and binds the number with that code. The dialing code list is
 * loaded in the constructor, and the chosen code is held in the flag image's tag, which both
 * sendSmsCode and attemptBindMobile prepend to the typed number. Requests go through WAUserService
 * as cancellable tasks, successes reach MobileBindListener with a result built on the page, and
 * release stops the timer and tasks and clears the dialog.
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
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileBindPage extends BaseAccountDialog {

    /**
     * Entries shown in the dialing code popup; initViews uses the first entry as the default
     * country when the page opens.
     */
    private final List dialingCodes = new ArrayList();
    private MobileBindListener listener;
    private AsyncTask bindTask;
    private AsyncTask sendCodeTask;

    private View mobileLayout;
    private ImageView countryFlag;
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    private CountDownTimer sendCodeTimer;

    public MobileBindPage(Dialog dialog) {
        super(dialog, null);
        // Must run before initViews, which reads the first entry to set the default flag and dial
        // code.
        dialingCodes.addAll(IntlDialingCodeUtils.initDialingCodeData(getHostContext()));

        initViews();
    }

    private void onDialogCancel(DialogInterface dialog) {
        cancelTask(bindTask);
    }

    private void attemptBindMobile() {
        String phone = mobileEdit.getText().toString().trim();
        String code = smsCodeEdit.getText().toString().trim();
        // The dial code comes from the flag's tag, set in initViews from the first list entry or
        // later by a popup selection.
        String dialingCode = (String) countryFlag.getTag();

        LogUtil.d(LogTags.TAG, "区号：" + dialingCode + "，手机号：" + phone);

        if (!isValidPhoneNumber(phone)) {
            showShortToastResId(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // Only the number and the code are checked, and both are trimmed; there is no password on
        // this page.
        if (!isValidVerificationCode(code)) {
            showShortToastResId(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        showLoadingWithCancel((DialogInterface.OnCancelListener) dialog -> onDialogCancel(dialog));

        // The request number is the dial code followed directly by the trimmed input, with no
        // separator. For example, a tag of 44 and an input of 7700900123 give 447700900123.
        final String phoneNumber = dialingCode + phone;
        // Passes 7 where the email page passes 5, and sets only the combined number and the code.
        bindTask = WAUserService.getInstance().bindWAAccount(null, phoneNumber, null, null, code,
                7, false, new WACallback() {

                    public void handleSuccess(int code, String msg, WAResult data) {
                        dismissLoading();
                        if (MobileBindPage.this.listener != null) {
                            WABindResult result = new WABindResult();
                            result.setCode(200);
                            result.setMessage("success");
                            result.setPlatform("WINGA");
                            // The reported mobile is the combined number, not the raw input.
                            result.setMobile(phoneNumber);
                            MobileBindPage.this.listener.onBindSuccess(result);
                        }
                    }

                    public void handleError(int code, String msg, WAResult data, Throwable e) {
                        dismissLoading();
                        showBindAccountError(code, msg, data, e);
                    }

                    @Override
                    public void onCancel() {
                        dismissLoading();
                    }

                    @Override
                    public void onError(int code, String msg, Object data, Throwable e) {
                        handleError(code, msg, (WAResult) data, e);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        handleSuccess(code, msg, (WAResult) data);
                    }
                });
    }

    private void initViews() {

        mobileLayout = findView(R.id.wa_layout_page_mobile);

        // 获取默认的国别码（国际电话拨号代码）
        countryFlag = (ImageView) findView(R.id.wa_iv_country_flag);
        View arrowButton = findView(R.id.iv_arrow);
        // With an empty list, the flag keeps its layout image and no tag is set.
        if (dialingCodes.size() > 0) {
            DialingCodeBean codeBean = (DialingCodeBean) dialingCodes.get(0);
            countryFlag.setImageResource(IntlDialingCodeUtils.getFlagResId(getHostContext(), codeBean.getIso2()));
            countryFlag.setTag(codeBean.getDialCode());
        }

        View dialingCodeButton = findView(R.id.wa_btn_dialing_code);
        dialingCodeButton.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            // Called by the popup with the chosen entry and its flag resource. Updating the tag is
            // what changes the dial code used by later requests.
            private void onSelectCountry(DialingCodeBean codeBean, int resId) {
                countryFlag.setImageResource(resId);
                countryFlag.setTag(codeBean.getDialCode());
            }

            private void onDismiss(View button) {
                button.setSelected(false);
            }

            @Override
            public void onDebouncedClick(View v) {
                // A new popup is built on each click, sized to the width of the button's parent,
                // which is also the root view the popup is anchored within.
                ViewGroup rootView = (ViewGroup) dialingCodeButton.getParent();
                DialingCodePopup popup = new DialingCodePopup(getHostContext(), dialingCodes,
                        rootView.getWidth());
                popup.setListener((codeBean, resId) -> onSelectCountry(codeBean, resId));
                // The arrow is marked selected while the popup is open and unselected whenever it
                // is dismissed, including by an outside touch.
                popup.setOnDismissListener(() -> onDismiss(arrowButton));
                popup.setOutsideTouchable(true);
                popup.showAnchoredTo(dialingCodeButton, rootView);
                arrowButton.setSelected(true);
            }
        });
        mobileEdit = (EditText) findView(R.id.wa_edt_mobile);
        smsCodeEdit = (EditText) findView(R.id.wa_edt_sms_code);
        Button sendCodeButton = (Button) findView(R.id.wa_btn_send_sms_code);
        sendCodeButton.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                sendSmsCode();
            }
        });
        Button bindButton = (Button) findView(R.id.wa_btn_bind_mobile);
        bindButton.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                attemptBindMobile();
            }
        });

        mobileEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mobileEdit.setOnEditorActionListener(new BaseLoginController.EditorActionListener(sendCodeButton));
        smsCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        smsCodeEdit.setOnEditorActionListener(new BaseLoginController.EditorActionListener(bindButton));

        sendCodeTimer = new BaseLoginController.CodeCountDownTimer(sendCodeButton);
    }

    private void sendSmsCode() {
        // The dial code is read before validation but is used only after the number passes the
        // check.
        String dialingCode = (String) countryFlag.getTag();
        String phone = mobileEdit.getText().toString().trim();
        if (!isValidPhoneNumber(phone)) {
            showShortToastResId(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // As on the email page, the countdown starts before the request. A failure or cancellation
        // ends it at once by calling onFinish, which cancel alone does not do.
        sendCodeTimer.start();

        sendCodeTask = WAUserService.getInstance().sendMobileValidateCode(dialingCode + phone,
                7, new WACallback() {
                    public void handleSuccess(int code, String msg, WAResult data) {
                        showShortToastResId(R.string.wa_sdk_verification_code_has_sent_to_phone);
                        smsCodeEdit.setFocusable(true);
                        smsCodeEdit.requestFocus();
                    }

                    public void handleError(int code, String msg, WAResult data, Throwable e) {
                        sendCodeTimer.cancel();
                        sendCodeTimer.onFinish();
                        showCodeSendError(code, msg, data, e);
                    }

                    @Override
                    public void onCancel() {
                        sendCodeTimer.cancel();
                        sendCodeTimer.onFinish();
                    }

                    @Override
                    public void onError(int code, String msg, Object data, Throwable e) {
                        handleError(code, msg, (WAResult) data, e);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        handleSuccess(code, msg, (WAResult) data);
                    }
                });
    }

    public void setListener(MobileBindListener listener) {
        this.listener = listener;
    }

    public void setPageVisible(boolean visible) {
        mobileLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same teardown order as the email page; once dialog is cleared, the page must not be
     * shown again.
     */
    public void release() {
        sendCodeTimer.cancel();
        dismissLoading();
        cancelTask(sendCodeTask);
        cancelTask(bindTask);
        dialog = null;
    }

    public interface MobileBindListener {
        void onBindSuccess(WABindResult bindResult);
    }
}
