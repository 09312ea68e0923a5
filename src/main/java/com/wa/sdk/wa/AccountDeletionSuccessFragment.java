/*
 * Shows the confirmation screen after an account deletion request. The apply and delete dates come
 * in through the fragment arguments, and the buffer-day count is read from the online client
 * parameters. Both are formatted into two text views, with the dates and counts highlighted, and
 * tapping finish records an OK result and closes the screen.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class AccountDeletionSuccessFragment extends BaseFragment {

    /**
     * Dates are passed through arguments so they survive fragment recreation; the public
     * no-argument constructor is kept for the framework to recreate the fragment.
     */
    public static AccountDeletionSuccessFragment newInstance(String applyDate, String deleteDate) {
        Bundle args = new Bundle();
        args.putString("applyDate", applyDate);
        args.putString("deleteDate", deleteDate);
        AccountDeletionSuccessFragment fragment = new AccountDeletionSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AccountDeletionSuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_deletion_apply_success, container, false);
        initView(view);
        return view;
    }

    /**
     * Reads the arguments set by newInstance, so the fragment has to be created through it, and
     * the keys here must match the ones used there.
     */
    private void initView(View target) {
        TextView tvContent2 = target.findViewById(R.id.wa_sdk_tv_content2);
        TextView tvContent3 = target.findViewById(R.id.wa_sdk_tv_content3);
        Bundle bundle = getArguments();
        String applyDate = bundle.getString("applyDate");
        String deleteDate = bundle.getString("deleteDate");
        // The same day count fills two placeholders in content2 and one in content3.
        int days = WASdkOnlineParameter.getInstance().getClientParameter().getAccountDeleteBufferDays();
        String content2 = getString(R.string.wasdk_ad_finished_content2, applyDate, deleteDate, days, days);
        String content3 = getString(R.string.wasdk_ad_finished_content3, days);
        // days + "" turns the number into text for the highlighter to look for, such as "30" when
        // the buffer is 30 days. The dates are passed as the same strings that were formatted into
        // the content.
        SpannableUtils.with(tvContent2, content2)
                .setColor(days + "", Color.RED)
                .setColor(applyDate, Color.RED)
                .setColor(deleteDate, Color.RED)
                .complete();
        SpannableUtils.with(tvContent3, content3)
                .setColor(days + "", Color.BLUE)
                .complete();
        TextView tvFinish = target.findViewById(R.id.wa_sdk_tv_finish);
        tvFinish.setOnClickListener(this::onFinishClick);
    }

    /**
     * Records an OK result and then closes; this order puts the result in place before finish()
     * runs.
     */
    private void onFinishClick(View target) {
        setResultCode(Activity.RESULT_OK);
        finish();
    }
}
