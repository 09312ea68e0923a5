/*
 * Shows a real-name verification error screen whose text depends on an error type from the
 * arguments. On back or confirm, it decides whether to close the host with a result or step back.
 * Type 1 adds a remaining-attempts tip and type 2 a frozen-verification tip, both formatted by
 * CNAuthFailControl for the current user; other types show the message as passed. setupViews reads
 * the arguments into errorType and authType, which onBackPressed later relies on.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class RealNameErrorFragment extends BaseUserFragment {

    /**
     * These defaults match the ones setupViews uses when the arguments lack a value: auth type 3,
     * error type 0.
     */
    private int authType = 3;
    private int errorType = 0;

    /**
     * Packs the three values under the keys setupViews reads back.
     */
    public static RealNameErrorFragment newInstance(int authType, int type, String message) {
        Bundle args = new Bundle();
        args.putInt("extra_real_name_error_type", type);
        args.putInt("authType", authType);
        args.putString("extra_real_name_error_mesage", message);
        return newInstance(args);
    }

    public static RealNameErrorFragment newInstance(Bundle args) {
        RealNameErrorFragment fragment = new RealNameErrorFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_real_name_error, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow and the confirm button take the same path.
        if (R.id.ibtn_cn_user_titlebar_back == id || R.id.btn_real_name_auth_error_confirm == id) {
            onBackPressed();
        }
    }

    /**
     * Type 3 returns the code stored under extra_real_name_error_code and finishes. Type 2
     * finishes, setting result 0 only when authType is 1 and forced real-name login is enabled by
     * the online parameter. Any other type steps back with goBack and does not finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (3 == errorType) {
            setResult(getArguments().getInt("extra_real_name_error_code"));
        } else if (2 == errorType) {
            int loginRNAEnable = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
            if (authType == 1
                    && CNProtectChecker.isEnableRealNameLoginForce(loginRNAEnable)) {
                setResult(0);
            }
        } else {
            goBack();
            return;
        }
        finish();
    }

    private void setupViews(View rootView) {
        ImageButton back = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        back.setImageResource(R.drawable.wa_sdk_back);
        back.setOnClickListener(this);

        View confirm = rootView.findViewById(R.id.btn_real_name_auth_error_confirm);
        confirm.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            errorType = arguments.getInt("extra_real_name_error_type", 0);
            authType = arguments.getInt("authType", 3);
            String errorMessage = arguments.getString("extra_real_name_error_mesage");
            if (1 == errorType) {
                String remainingTip = getResources().getString(R.string.wa_sdk_real_name_error_remain_failure_times);
                // The tip is appended before formatting, so formatFailureTips sees the whole
                // message.
                errorMessage = errorMessage + remainingTip;
                errorMessage = CNAuthFailControl.getInstance(getContext(),
                        WASdkProperties.getInstance().getUserId()).formatFailureTips(errorMessage);
            } else if (2 == errorType) {
                String frozenTip = getResources().getString(R.string.wa_sdk_real_name_error_frozen_auth);
                // Here the passed message is replaced, not extended.
                errorMessage = CNAuthFailControl.getInstance(getContext(),
                        WASdkProperties.getInstance().getUserId()).formatFrozenTips(frozenTip);
            }
            // An empty result leaves the layout's own text in place.
            if (!StringUtil.isEmpty(errorMessage)) {
                TextView error = rootView.findViewById(R.id.tv_real_name_auth_error_msg);
                error.setText(errorMessage);
            }
        }
    }
}
