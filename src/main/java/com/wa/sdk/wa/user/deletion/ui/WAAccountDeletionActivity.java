/*
 * Shows the account deletion flow in a window sized as a fraction of the screen, starting with the
 * agreement fragment on the inherited fragment stack. The size is recomputed from the new
 * orientation on every configuration change, and the back key does nothing, so the screen closes
 * only through exit.
 */
package com.wa.sdk.wa.user.deletion.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.wa.sdk.wa.DeletionAgreementFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * 账户注销页面
 */
public class WAAccountDeletionActivity extends BaseActivity {

    /**
     * Both sides are fractions of the display: a 1080 x 2340 portrait screen gives 972 x 1989
     * pixels, and a 2340 x 1080 landscape one gives 2223 x 1026.
     */
    private void updateLayoutSize(int orientation) {
        int windowWidth = 0;
        int windowHeight = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            windowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.90f);
            windowHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.85f);
        } else {
            // 横屏
            windowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95f);
            windowHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95f);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account_deletion);
        // Assigned before the first addFragmentToStack call so the id is already in place when the
        // agreement fragment is added.
        containerId = R.id.wa_sdk_fl_container;

        int orientation = getResources().getConfiguration().orientation;
        updateLayoutSize(orientation);

        addFragmentToStack(DeletionAgreementFragment.newInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Takes the orientation from newConfig instead of re-reading the resources.
        int orientation = newConfig.orientation;
        updateLayoutSize(orientation);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // 不可以关闭当前Activity
    }
}
