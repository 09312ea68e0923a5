/*
 * Shows a dialog-sized prompt asking the user to accept the user agreement and privacy policy, and
 * reports the choice to the caller through setResult. onCreate sizes the window, fills titles and
 * URLs, and reads stored agreement state from the "wa_sdk_config" preferences. If a non-zero
 * status is stored it returns RESULT_OK with "isNotShowUi" and finishes without showing anything.
 * Otherwise page 0 is shown, and links in it move the WebView to pages 1 to 3. The currentIndex
 * shared by switchContent and the button handlers decides whether a button closes the prompt or
 * just returns to page 0.
 */
package com.wa.sdk.wa.user.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

public class CNAgreementDialogActivity extends BaseActivity {

    /**
     * Evaluates to 1, distinct from RESULT_OK (-1) and RESULT_CANCELED (0); the caller receives it
     * when the user declines.
     */
    public static final int RESULT_ERROR = RESULT_CANCELED + 1;

    /**
     * Index-aligned with urls and onlineUrls; slots 1 to 3 are filled from string resources in
     * onCreate.
     */
    private final String[] titles = new String[] {
            "用户协议与隐私政策提示",
            "",
            "",
            ""};

    /**
     * Index of the page on screen; 0 is the prompt page, the only one where the buttons finish the
     * activity.
     */
    private int currentIndex = 0;

    // 本地链接
    private final String[] urls = {
            "file:///android_asset/html/CNPrivacy.html",
            "",
            "",
            ""
    };

    private WebView webView;

    private WASharedPrefHelper prefHelper;

    private TextView titleView;

    private ImageButton backButton;

    private String privacyPolicyTime;

    /**
     * Non-zero means the user already agreed; accepting stores 1 and declining stores 0.
     */
    private int localPolicyStatus;

    /**
     * Copied into "privacy_and_cookie_policy_time" when the user accepts.
     */
    private String onlinePrivacyPolicyTime;

    // 在线链接
    private final String[] onlineUrls = {
            "",
            "",
            "",
            ""
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wa_sdk_activity_cn_agreement);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int orientation = getResources().getConfiguration().orientation;
        // For example, a 1080 px wide portrait screen gives 918 px, and a 2400 px wide landscape
        // screen gives 1440 px.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) (0.6f * getResources().getDisplayMetrics().widthPixels);
        } else {
            //默认竖屏
            params.width = (int) (0.85f * getResources().getDisplayMetrics().widthPixels);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // close the prompt with a result.
        setFinishOnTouchOutside(false);

        prefHelper = WASharedPrefHelper.newInstance(this, "wa_sdk_config");

        WASdkProperties waProperties = WASdkProperties.getInstance();
        titles[1] = getString(R.string.wa_sdk_cn_user_agreements);
        titles[2] = getString(R.string.wa_sdk_cn_privacy_agreements);
        titles[3] = getString(R.string.wa_sdk_cn_child_privacy_agreements);
        // Slots 1 to 3 come from SDK properties, while slot 0 stays the bundled asset page.
        urls[1] = waProperties.getProperty("cn_user_policy_url");
        urls[2] = waProperties.getProperty("cn_privacy_url");
        urls[3] = waProperties.getProperty("cn_child_privacy_url");

        privacyPolicyTime = prefHelper.getString("privacy_and_cookie_policy_time", "");
        localPolicyStatus = prefHelper.getInt("local_cn_agree_policy_status", 0);
        onlinePrivacyPolicyTime = prefHelper.getString("online_privacy_and_cookie_policy_time", "");
        // An empty string means there is no online replacement for that page.
        onlineUrls[1] = prefHelper.getString("online_user_policy_url", "");
        onlineUrls[2] = prefHelper.getString("online_privacy_and_cookie_policy", "");
        onlineUrls[3] = prefHelper.getString("online_child_policy_url", "");
        // 已同意过协议时不再显示界面
        if (localPolicyStatus != 0) {
            Intent result = new Intent();
            result.putExtra("isNotShowUi", true);
            setResult(Activity.RESULT_OK, result);
            exit();
        } else {
            setupViews();
            switchContent(0, true);
        }
    }

    private void setupViews() {
        titleView = findViewById(R.id.wa_sdk_tv_cn_agreement_title);
        webView = findViewById(R.id.wa_sdk_tv_cn_agreement_webview);
        backButton = findViewById(R.id.ibtn_cn_agreement_back);
        Button positiveButton = findViewById(R.id.wa_sdk_btn_cn_agreement_positive);
        Button negativeButton = findViewById(R.id.wa_sdk_btn_cn_agreement_negative);
        // JavaScript is enabled for the pages loaded into this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(LogTags.TAG, "onPageFinished: url:" + url);
                for (int i = 0; i < urls.length; i++) {
                    if (TextUtils.equals(urls[i], url)
                            || (!TextUtils.isEmpty(onlineUrls[i])
                            && TextUtils.equals(onlineUrls[i], url))) {
                        switchContent(i, false);
                        break;
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(LogTags.TAG, "shouldOverrideUrlLoading old: " + url);
                for (int i = 0; i < urls.length; i++) {
                    if (TextUtils.equals(urls[i], url)) {
                        if (!TextUtils.isEmpty(onlineUrls[i])) {
                            url = onlineUrls[i];
                            LogUtil.d(LogTags.TAG, "shouldOverrideUrlLoading match:" + url);
                        }
                        view.loadUrl(url);
                        return true;
                    }
                }
                LogUtil.d(LogTags.TAG, "shouldOverrideUrlLoading not load:" + url);
                return true;
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting on page 0 records the policy time and status, so the next launch takes
                // the skip path in onCreate.
                if (currentIndex == 0) {
                    prefHelper.saveString("privacy_and_cookie_policy_time", onlinePrivacyPolicyTime);
                    prefHelper.saveInt("local_cn_agree_policy_status", 1);
                    setResult(Activity.RESULT_OK);
                    exit();
                } else {
                    switchContent(0, true);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex == 0) {
                    // Declining stores 0 so the prompt shows again next time.
                    prefHelper.saveInt("local_cn_agree_policy_status", 0);
                    setResult(RESULT_ERROR);
                    exit();
                } else {
                    switchContent(0, true);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden on page 0 by switchContent, so this only fires from pages 1
                // to 3.
                switchContent(0, true);
            }
        });
    }

    /**
     * When loadUrl is true it loads the local urls entry directly. Every caller that passes true
     * uses index 0.
     */
    private void switchContent(int which, boolean loadUrl) {
        LogUtil.d(LogTags.TAG, "switchContent: " + which);
        currentIndex = which;
        if (loadUrl) {
            webView.loadUrl(urls[which]);
        }
        titleView.setText(titles[which]);
        backButton.setVisibility(which == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void exit() {
        // Finishes with no transition animation.
        overridePendingTransition(R.anim.wa_sdk_anim_none, R.anim.wa_sdk_anim_none);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //WebView拉起系统网页回调等
        WACommonProxy.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 协议提示页不允许通过返回键跳过
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) (0.85f * getResources().getDisplayMetrics().widthPixels);
        } else {
            params.width = (int) (0.6f * getResources().getDisplayMetrics().widthPixels);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

}
