/*
 * Shows a titled screen that hosts the account fragment in a container. The fragment receives the
 * launching intent's extras. The back key and the title bar's left button both pop the fragment
 * stack instead of finishing directly. Results from other screens go to WACommonProxy first.
 */
package com.wa.sdk.wa.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.wa.AccountManagerFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * Account manager screen: hosts AccountManagerFragment (bound accounts, create and switch).
 */
public class WAAccountActivity extends BaseActivity {

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account);
        // containerId is inherited from BaseActivity and is assigned before addFragmentToStack is
        // called.
        containerId = R.id.wa_sdk_fl_account_container;
        titleText = findViewById(R.id.wa_sdk_tv_titlebar_title);
        findViewById(R.id.wa_sdk_btn_titlebar_left).setOnClickListener(this);

        addFragmentToStack(AccountManagerFragment.newInstance(getIntent().getExtras()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wa_sdk_btn_titlebar_left) {
            // The title bar's left button shares the back key's path, so both pop the fragment
            // stack.
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the proxy reports that it handled the result, the superclass handling is skipped
        // entirely.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setTitleText(int resId) {
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    /**
     * The bundle is wrapped in a new intent. A null bundle still sends an intent, just one with no
     * extras.
     */
    public void setResult(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        setResult(resultCode, intent);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to popBack instead of the default Activity behaviour of finishing.
        popBack();
    }
}
