/*
 * Shows a warning page with a back button and two actions, change account and bind account. When
 * the view is built, a five-second countdown keeps the change button disabled. A Timer ticks once
 * a second on its own thread and posts each update to the UI thread. Either action leaves this
 * page and shows the next fragment with a mark of 1 in its arguments. The timer is cancelled when
 * the countdown ends or when the view is destroyed.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AccountChangeWarningFragment extends BaseFragment {
    private Button changeButton, bindButton;
    private Timer countdownTimer;
    /**
     * Drops by 1000 on each tick, and the countdown ends only when it reaches exactly 0.
     */
    private int countdownMillis = 1000 * 5;

    public static AccountChangeWarningFragment newInstance(Bundle args) {
        AccountChangeWarningFragment fragment = new AccountChangeWarningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View layout) {
        ImageButton backImageButton = layout.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backImageButton.setImageResource(R.drawable.wa_sdk_back);
        backImageButton.setOnClickListener(this);

        TextView titleTextView = layout.findViewById(R.id.tv_cn_user_titlebar_title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.wa_sdk_warning);
        layout.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        changeButton = layout.findViewById(R.id.btn_account_change_go_change);
        changeButton.setOnClickListener(this);
        bindButton = layout.findViewById(R.id.btn_account_change_go_bind);
        bindButton.setOnClickListener(this);

        // Runs after the buttons are found, because startCountdown reads and changes changeButton.
        startCountdown();
    }

    private void openBindPage() {
        leavePage();
        Bundle bundle = new Bundle();
        // The bind page receives this key set to 1 in its arguments.
        bundle.putInt("account_bind_page_from_mark", 1);
        BaseFragment fragment = AccountBindFragment.newInstance(bundle);
        showFragment(fragment);
    }

    private void openSwitchPage() {
        leavePage();
        Bundle bundle = new Bundle();
        // The switch page receives this key set to 1 in its arguments.
        bundle.putInt("account_switch_page_from_mark", 1);
        BaseFragment fragment = CnAccountChangeFragment.newInstance(bundle);
        showFragment(fragment);
    }

    // keeps the change button disabled for five seconds, showing the remaining seconds
    private void startCountdown() {
        changeButton.setEnabled(false);
        changeButton.setBackgroundColor(getColorCompat(R.color.wa_sdk_user_manager_btn_disable_color));
        // Keeps the label from before any "(n)" suffix is added, so the final tick can restore it.
        final String buttonText = changeButton.getText().toString();
        final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // Ticks come at 0, 1, 2, 3, 4 and 5 s and show (5), (4), (3), (2) and (1); the
                // sixth tick finds 0, restores the button and stops the timer.
                if (countdownMillis == 0) {
                    changeButton.setText(buttonText);
                    changeButton.setEnabled(true);
                    changeButton.setBackgroundResource(R.drawable.wa_sdk_selector_btn_cn_user);
                    countdownTimer.cancel();
                } else {
                    changeButton.setText(buttonText + "(" + countdownMillis / 1000 + ")");
                }
                // Comes after the check, so the first tick shows 5 instead of 4.
                countdownMillis -= 1000;
            }
        };
        countdownTimer = new Timer();
        // Zero delay and a 1000 ms period, so the first label appears at once.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, and view changes must be made
                // on the UI thread.
                getActivity().runOnUiThread(updateRunnable);
            }
        }, 0, 1000);
    }

    @Override
    public void goBack() {
        super.goBack();
        leavePage();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == vId) {
            goBack();
        } else if (R.id.btn_account_change_go_change == vId) {
            openSwitchPage();
        } else if (R.id.btn_account_change_go_bind == vId) {
            openBindPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_change_warning, container, false);

        initViews(layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer exists only after initViews has run, so it may still be null here.
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
    }
}
