/*
 * Hosts one of three account screens in a dialog-sized window and picks the fragment from an int
 * extra in the launching intent. The chosen fragment goes onto the inherited fragment stack. The
 * width is recomputed on creation and after every configuration change, so rotating resizes the
 * window without recreating it. Only the center and bind screens require WASdkProperties to report
 * a logged-in user, and closing always plays the slide-out-to-right animation.
 */
package com.wa.sdk.wa.user.cn.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.AccountBindFragment;
import com.wa.sdk.wa.AccountCenterFragment;
import com.wa.sdk.wa.BaseFragment;
import com.wa.sdk.wa.CnAccountChangeFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

public class CNAccountActivity extends BaseActivity {

    /** 显示账号中心 */
    public static final int PAGE_TYPE_ACCOUNT_CENTER = 1;
    /** 显示账号绑定 */
    public static final int PAGE_TYPE_ACCOUNT_BIND = 2;
    /** 显示账号切换 */
    public static final int PAGE_TYPE_ACCOUNT_SWITCH = 3;

    public static final String EXTRA_PAGE_TYPE = "extra_page_type";

    private FrameLayout container;

    private void updateWindowSize() {
        int windowWidth, windowHeight;
        // Height always wraps the content and only the width depends on orientation: a
        // 2400-pixel-wide landscape display gives int(2400 * 0.6) = 1440 pixels.
        windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            windowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // 横屏
            windowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_cn_account);

        // bindViews also sets containerId, so it runs before any addFragmentToStack call below.
        bindViews();
        updateWindowSize();

        // A missing extra reads as 0, which matches no page type and so ends in the default branch
        // that exits.
        int pageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, 0);
        // Checked ahead of the login test so the switch page opens even when no user is logged in.
        if (pageType == PAGE_TYPE_ACCOUNT_SWITCH) {
            Bundle arguments = new Bundle();
            arguments.putInt("account_switch_page_from_mark", 2);
            addFragmentToStack(CnAccountChangeFragment.newInstance(arguments));
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            showToast(R.string.wa_sdk_login_not_login_tip);
            exit();
            return;
        }

        BaseFragment fragment;
        Bundle arguments = new Bundle();
        switch (pageType) {
            case PAGE_TYPE_ACCOUNT_CENTER:
                fragment = AccountCenterFragment.newInstance(null);
                break;
            case PAGE_TYPE_ACCOUNT_BIND:
                arguments.putInt("account_bind_page_from_mark", 2);
                fragment = AccountBindFragment.newInstance(arguments);
                break;
            default:
                exit();
                return;
        }
        addFragmentToStack(fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The proxy sees every result first; when it returns true the result is consumed and the
        // base class never receives it.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowSize();
    }

    private void bindViews() {
        // The assignment inside the call stores the layout id in the inherited containerId field
        // as well as looking up the view.
        container = findViewById(containerId = R.id.wa_sdk_fl_cn_account_container);
    }

    @Override
    public void exit() {
        finish();
        overridePendingTransition(0, R.anim.wa_sdk_anim_out_to_right);
    }

    /**
     * A null bundle still sends the result with an empty Intent rather than with no Intent.
     */
    public void setResult(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        setResult(resultCode, intent);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment( fragment );
    }

    @Override
    public void onBackPressed() {
        // 通知Fragment返回
        popBack();
    }
}
