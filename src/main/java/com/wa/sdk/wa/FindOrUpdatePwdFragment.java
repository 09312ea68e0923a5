/*
 * Lets the user request a verification code for a mobile number, then passes the number and code
 * on to SetPasswordFragment. Clicks arrive in onClick and go to requestVerificationCode, next or
 * goBack. MobileBindHelper sends the code and returns the AsyncTask kept in codeTask. It is given
 * this fragment's handler and the code button, which the countdown in handleMessage later updates.
 * onDestroyView cancels that task, drops queued ticks and clears the helper's code-sent flag, so a
 * new screen starts with the button enabled.
 */
package com.wa.sdk.wa;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.Locale;

/**
 * Find or update the password of a mobile account: the user asks for a verification code for the
 * mobile number, then goes on with the number and code to SetPasswordFragment, which sets the new
 * password. The code is sent with the argument "extra_verification_type" as its send type. Handler
 * message 1 drives the resend-code countdown.
 */
public class FindOrUpdatePwdFragment extends BaseFragment implements Handler.Callback {

    /**
     * Takes this fragment as its Callback, so every message posted to it reaches handleMessage. It
     * uses the looper of the thread that creates the fragment.
     */
    private final Handler handler = new Handler(this);
    private EditText mobileInput;
    private EditText verificationCodeInput;
    private Button getCodeButton;
    /**
     * Only the latest send task is kept, because each request overwrites it; onDestroyView cancels
     * that one.
     */
    private AsyncTask codeTask;

    /**
     * With null args the fragment has no arguments. Both requestVerificationCode and next handle
     * that case.
     */
    public static FindOrUpdatePwdFragment newInstance(Bundle args) {
        FindOrUpdatePwdFragment fragment = new FindOrUpdatePwdFragment();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void initViews(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);
        TextView titleView = rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.wa_sdk_rest_password);
        rootView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        mobileInput = rootView.findViewById(R.id.et_find_or_update_pwd_mobile);
        // Prefills the number with the user name stored in the current login session, so it can be
        // sent without typing.
        mobileInput.setText(new WALoginSession(getActivity()).getWAUserName());
        verificationCodeInput = rootView.findViewById(R.id.et_find_or_update_pwd_verification_code);
        getCodeButton = rootView.findViewById(R.id.btn_find_or_update_pwd_get_verification_code);
        getCodeButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_find_or_update_pwd_next).setOnClickListener(this);
    }

    private void requestVerificationCode() {
        Bundle args = getArguments();
        // Without arguments, or without the key, the send type is 1.
        int sendType = args == null ? 1 : args.getInt("extra_verification_type", 1);
        // This method does no empty check of its own, so an empty number is passed to the helper
        // as is; only next() rejects an empty number.
        codeTask = MobileBindHelper.getInstance().sendValidateCode(getActivity(), handler, getCodeButton, sendType,
                mobileInput.getText().toString().trim(), 1, 60);
    }

    private void next() {
        String mobile = mobileInput.getText().toString().trim();
        if (StringUtil.isEmpty(mobile)) {
            showShortToastResId(R.string.wa_sdk_mobile_is_empty);
            return;
        }
        String code = verificationCodeInput.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            showShortToastResId(R.string.wa_sdk_validate_code_is_empty);
            return;
        }
        // Copies the incoming arguments, so the send type and any other extras reach
        // SetPasswordFragment while this fragment's own Bundle stays unchanged.
        Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        bundle.putString("extra_mobile", mobile);
        bundle.putString("extra_verification_code", code);
        startFragment(SetPasswordFragment.newInstance(bundle));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.btn_find_or_update_pwd_get_verification_code == id) {
            requestVerificationCode();
        } else if (R.id.btn_find_or_update_pwd_next == id) {
            next();
        }
    }

    /**
     * Countdown tick: arg1 holds the remaining seconds; below zero the button is enabled again.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            // Returning false lets the Handler deal with any message code other than 1 itself.
            return false;
        }
        // arg1 is the count from the previous tick, so each tick shows one less. For example, arg1
        // 3 shows 2 and posts 2, and arg1 0 gives -1 and ends the countdown.
        int time = msg.arg1 - 1;
        // A null button only skips the UI changes; the count still runs to its end and still
        // resets the helper's flag.
        Button codeButton = (Button) msg.obj;
        if (time < 0) {
            if (codeButton != null) {
                codeButton.setEnabled(true);
                codeButton.setText(R.string.wa_sdk_request_vaild_code);
            }
            // Resets the helper's code-sent flag only when the count is over.
            MobileBindHelper.getInstance().setCodeSent(false);
        } else {
            if (codeButton != null) {
                codeButton.setEnabled(false);
                codeButton.setText(String.format(Locale.getDefault(),
                        getString(R.string.wa_sdk_request_validate_code_need_time), String.valueOf(time)));
            }
            // Posts the new count one second later. The chain stops only at -1 or when
            // onDestroyView removes message 1.
            Message message = handler.obtainMessage(1, time, 0);
            message.obj = codeButton;
            handler.sendMessageDelayed(message, 1000);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_find_or_update_pwd, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(codeTask);
        // Drops queued ticks, so none of them reaches the button of a view that is gone.
        handler.removeMessages(1);
        // Resets the flag here too, because a countdown cut short never reaches the reset in
        // handleMessage.
        MobileBindHelper.getInstance().setCodeSent(false);
    }
}
