/*
 * Shows a review prompt whose three buttons each set a result code and then close the activity.
 * Touches outside are ignored, so the prompt ends only through a button or the back key.
 */
package com.wa.sdk.wa.user.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * Game review prompt. Its result code tells the caller which button was pressed: 0 reject,
 * 1 open the help desk, 2 review done.
 */
public class GameReviewDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_game_review);
        // Closing on an outside touch is turned off, so the result always comes from a button
        // unless back is pressed.
        setFinishOnTouchOutside(false);
        findViewById(R.id.wa_sdk_btn_reject).setOnClickListener(this);
        findViewById(R.id.wa_sdk_btn_aihelp).setOnClickListener(this);
        findViewById(R.id.wa_sdk_btn_review).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wa_sdk_btn_reject) {
            setResult(0);
        } else if (id == R.id.wa_sdk_btn_aihelp) {
            setResult(1);
        } else if (id == R.id.wa_sdk_btn_review) {
            setResult(2);
        }
        // Any clicked view registered here finishes the activity. If no branch matched, the result
        // stays whatever was set before, or the Activity default.
        exit();
    }

    @Override
    public void exit() {
        finish();
    }
}
