/*
 * Shows a bind-mobile prompt with a countdown driven by Handler messages whose what is 1 and whose
 * arg1 holds the seconds still shown. Each tick subtracts one and reposts itself after 1000 ms.
 * When the count drops below zero, it opens the real-name authentication fragment if the arguments
 * carry a login result and the real-name check passes; otherwise it finishes. Tapping the bind
 * button cancels the pending tick and opens the bind fragment. The countdown format is read in
 * onCreate, which runs before onCreateView, so bindViews can already use it.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.Locale;

public class BindMobileTipsFragment extends BaseFragment implements Handler.Callback {

    private String countdownFormat;
    private TextView timeText;

    private Handler handler = new Handler(this);

    public static BindMobileTipsFragment newInstance(Bundle arguments) {
        BindMobileTipsFragment fragment = new BindMobileTipsFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countdownFormat = getString(R.string.wa_sdk_enter_game_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile_tips, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending what-1 messages stops a tick from firing after destroy and then
        // touching the view or starting a fragment.
        handler.removeMessages(1);
    }

    private void bindViews(View view) {
        timeText = view.findViewById(R.id.tv_bind_mobile_time_count);
        view.findViewById(R.id.tv_bind_mobile_do_bind).setOnClickListener(this);

        int time = 3;
        timeText.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(time)));
        // The text shows 3 at once, and the ticks show 2, 1 and 0. The tick after 0 computes -1
        // and ends the countdown, about four seconds after display.
        handler.sendMessageDelayed(handler.obtainMessage(1, time, 0), 1000);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (R.id.tv_bind_mobile_do_bind == viewId) {
            // Cancelling the tick keeps the timeout branch from finishing or redirecting after the
            // bind screen has opened.
            handler.removeMessages(1);
            // Start binding the mobile phone
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            // The key goes into the fragment's own bundle when one exists, so any login result in
            // it is passed on with the verification type.
            arguments.putInt("extra_verification_type", 3);
            startFragment(BindMobileFragment.newInstance(arguments));
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            int time = message.arg1 - 1;
            if (time < 0) {
                //Determine whether to start real name authentication
                Bundle arguments = getArguments();
                if(arguments == null || !arguments.containsKey("extra_login_result_data")) {
                    finish();
                    return true;
                }
                WALoginResult loginResult = arguments.getParcelable("extra_login_result_data");
                if(loginResult == null) {
                    finish();
                    return true;
                }
                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if(CNProtectChecker.isShowRealNameLogin(loginRna, loginResult.getUserRealNameStatus())) {
                    // The same bundle is reused, so the login result stays in it beside the two
                    // real-name keys.
                    arguments.putInt("extra_real_name_type_2", loginRna);
                    arguments.putInt("extra_real_name_type_1", 1);
                    startFragment(RealNameAuthFragment.newInstance(arguments));
                } else {
                    finish();
                }
            } else {
                timeText.setText(String.format(Locale.getDefault(),
                        countdownFormat, String.valueOf(time)));
                handler.sendMessageDelayed(handler.obtainMessage(1, time, 0), 1000);
            }
            return true;
        }
        // A message with any other what calls exit() and returns false, marking it unhandled.
        exit();
        return false;
    }
}
