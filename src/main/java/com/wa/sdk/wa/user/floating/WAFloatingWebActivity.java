/*
 * Shows a full-screen web page from a URL in the launching intent, with a close button, a
 * web-history back button, a side area that closes on tap, and a persisted "do not remind"
 * checkbox. A static flag set in onCreate and cleared in onDestroy stops a second launch while an
 * instance is alive. When auto close is requested, a delayed main-thread message closes the page
 * after five seconds unless a touch removes it first. Page JavaScript calls into JsBridge, which
 * opens http(s) or Play Store links, opens the help screen and reports ad events with up to three
 * attempts.
 */
package com.wa.sdk.wa.user.floating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WAUserService;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 浮窗页面
 */
public class WAFloatingWebActivity extends BaseActivity {

    /**
     * Read by startActivity to refuse a second launch; a failed init still clears it because
     * closing runs onDestroy.
     */
    public static boolean IS_SHOWING = false;

    private static final int MSG_AUTO_CLOSE = 100;
    private static final String KEY_WEB_URL = "WebUrl";
    private static final String KEY_AUTO_CLOSE = "AutoClose";
    private static final int AUTO_CLOSE_DELAY = 5000;
    /**
     * Every message closes the page without checking its what field; only MSG_AUTO_CLOSE is ever
     * posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(LogTags.TAG, "FloatingWebActivity", "自动关闭");
            closeActivity();
        }
    };
    private WebView webView;
    private ProgressBar progressBar;
    private boolean autoClose = false;
    private ImageView backButton;

    /**
     * Returns false without starting anything when an instance is already showing. The extras are
     * written with literal names that must stay equal to KEY_WEB_URL and KEY_AUTO_CLOSE, which
     * onCreate reads.
     */
    public static boolean startActivity(Activity activity, String url, boolean autoClose) {
        if (IS_SHOWING) {
            LogUtil.w(LogTags.TAG, "FloatingWebActivity"
                    , "WAFloatingWebActivity is showing , it will not show again.");
            return false;
        }
        Intent intent = new Intent(activity, WAFloatingWebActivity.class);
        intent.putExtra("WebUrl", url);
        intent.putExtra("AutoClose", autoClose);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.wa_sdk_anim_in_from_left, R.anim.wa_sdk_anim_out_to_left);
        return true;
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.wa_sdk_anim_in_from_left, R.anim.wa_sdk_anim_out_to_left);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 触摸事件，取消自动关闭
        if (autoClose && handler.hasMessages(MSG_AUTO_CLOSE)) {
            LogUtil.d(LogTags.TAG, "FloatingWebActivity", "取消自动关闭");
            handler.removeMessages(MSG_AUTO_CLOSE);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wa_floating_web);

        // The window is forced to match the parent in both directions after this call, so the page
        // always fills the screen.
        BaseActivity.setDisplayCountFullScreen(getWindow(), null);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        IS_SHOWING = true;

        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(
                WASdkProperties.getInstance().getApplicationContext(), "wa_sdk_config");
        // The value under one key is copied into another on every open, with an empty string when
        // the first key is absent.
        String userWantedOpen = sharedPrefHelper.getString("sp_key_floating_page_refresh_auto_open", "");
        sharedPrefHelper.saveString("sp_key_floating_local_refresh_auto_open", userWantedOpen);

        String url = getIntent().getStringExtra(KEY_WEB_URL);
        // An empty or missing URL closes the page before any view is wired up.
        if (TextUtils.isEmpty(url)) {
            LogUtil.e(LogTags.TAG, "FloatingWebActivity", "init error: WebUrl is empty.");
            closeActivity();
            return;
        }

        findViewById(R.id.wa_sdk_iv_close).setOnClickListener(this::onCloseClick);
        backButton = findViewById(R.id.wa_sdk_iv_back);
        backButton.setOnClickListener(this::onBackClick);
        // Hidden at start; onPageFinished shows it only once the WebView has history to go back
        // to.
        backButton.setVisibility(View.GONE);
        TextView titleTextView = findViewById(R.id.wa_sdk_tv_title);
        findViewById(R.id.wa_sdk_view_side).setOnClickListener(this::onSideClick);

        progressBar = findViewById(R.id.wa_sdk_progress);
        webView = findViewById(R.id.wa_sdk_webview);

        CheckBox checkBox = findViewById(R.id.cb_not_remind);
        checkBox.setChecked(sharedPrefHelper.getBoolean("sp_key_floating_do_not_remind", false));
        // Each change is saved at once, so the stored flag always follows the checkbox.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                saveNotRemindState(sharedPrefHelper, buttonView, isChecked));
        // Tapping the row flips the checkbox, which fires the listener above and saves the new
        // state too.
        findViewById(R.id.ll_not_remind).setOnClickListener(viewClicked -> toggleCheckBox(checkBox, viewClicked));

        setupWebView(webView);
        webView.loadUrl(url);

        LogUtil.d(LogTags.TAG, "FloatingWebActivity", "open url:" + url);

        // The timer starts only after the page has begun loading, and counts 5000 ms from here.
        autoClose = getIntent().getBooleanExtra(KEY_AUTO_CLOSE, false);
        if (autoClose) {
            // 如果设置了自动关闭，展示5秒自动关闭
            handler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE, AUTO_CLOSE_DELAY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IS_SHOWING = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The navigation bar is hidden again whenever the window regains focus.
        if (hasFocus) {
            BaseActivity.hideNavaBar(getWindow());
        }
    }

    private void onCloseClick(View v) {
        closeActivity();
    }

    private void setupWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 隐藏原生的缩放控件
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件
        // 允许访问文件
        webView.getSettings().setAllowFileAccess(true);
        // 开启对窗口的支持
        webView.getSettings().setSupportMultipleWindows(true);
        // 以概览模式加载页面
        webView.getSettings().setLoadWithOverviewMode(true);
        // 使用宽视口
        webView.getSettings().setUseWideViewPort(true);
        // 单列布局
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Together with multiple-window support, this lets page scripts ask for new windows.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new ProgressWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-evaluated after each page load so the back button tracks the current history.
                backButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            }
        });
        // The bridge object becomes a JavaScript global named WingSDK, so page scripts call its
        // annotated methods by that name.
        webView.addJavascriptInterface(new JsBridge(this), "WingSDK");
    }

    private void onBackClick(View v) {
        goBack();
    }

    /**
     * Does nothing when there is no history, so the back button never closes the page.
     */
    private void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void onSideClick(View v) {
        closeActivity();
    }

    private static void toggleCheckBox(CheckBox checkBox, View viewClicked) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    private static void saveNotRemindState(WASharedPrefHelper sharedPrefHelper, CompoundButton buttonView, boolean isChecked) {
        sharedPrefHelper.saveBoolean("sp_key_floating_do_not_remind", isChecked);
    }

    private class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar stays visible below 100 and hides at 100.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private static class JsBridge {

        private final WAFloatingWebActivity activity;

        public JsBridge(WAFloatingWebActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void openBrowserDownload(String url, String channelId, String aiId, String contentId, String playId, String googleAdsId, String sdkAdId) {
            // url, channelId and googleAdsId must be non-empty; aiId, contentId, playId and
            // sdkAdId may be empty.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(googleAdsId)) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity"
                        , "openBrowserDownload params is invalid , url:" + url + ", channelId:" + channelId + ", targetAppId:" + googleAdsId);
                return;
            }
            openUrl(url);
            // The id is written before it is read on the next line, so the read sees this write.
            WASdkAdIdHelper.writeSdkAppId(activity);
            String currentSdkAdId = WASdkAdIdHelper.readSdkAdId(activity);
            // sendTrack receives its arguments by position: googleAdsId fills targetAppId, the
            // locally read id fills dfrom and the page's sdkAdId fills googleAdsId.
            sendTrack(channelId, aiId, contentId, playId, googleAdsId, currentSdkAdId, sdkAdId, 0);
        }

        @JavascriptInterface
        public void openPlayStore(String url, String channelId, String aiId, String contentId, String playId, String googleAdsId, String sdkAdId) {
            // The URL must contain "play.google.com", and channelId must be non-empty.
            if (TextUtils.isEmpty(url) || !url.contains("play.google.com") || TextUtils.isEmpty(channelId)) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity"
                        , "openPlayStore params is invalid , url:" + url + ", channelId:" + channelId);
                return;
            }

            // Null parts become the text "null" here; for channelId c1, aiId a, contentId b and
            // playId p the encoded referrer is
            // channelId%3Dc1%26campaignId%3Da%26adsetId%3Db%26siteId%3Dp.
            String referrer = "channelId=" + channelId + "&campaignId=" + aiId + "&adsetId=" + contentId + "&siteId=" + playId;
            String finalUrl = "";
            try {
                finalUrl = url + "&referrer=" + URLEncoder.encode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity"
                        , "Encode referrer error:" + e);
            }
            // If encoding failed, finalUrl is still empty, its scheme parses as null, and openUrl
            // refuses it.
            openUrl(finalUrl);
        }

        @JavascriptInterface
        public void clickCopy(String channelId, String aiId, String contentId, String playId, String googleAdsId, String sdkAdId) {
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(googleAdsId)) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity"
                        , "clickCopy params is invalid , channelId:" + channelId + ", targetAppId:" + googleAdsId);
                return;
            }
            // Same positional mapping as openBrowserDownload, but with an empty dfrom.
            sendTrack(channelId, aiId, contentId, playId, googleAdsId, "", sdkAdId, 0);
        }

        @JavascriptInterface
        public void openAiHelp() {
            WACscProxy.openAiHelpV2();
            if (activity != null) {
                // The help screen is opened first, then this page closes.
                activity.closeActivity();
            }
        }

        private void openUrl(String url) {
            LogUtil.d(LogTags.TAG, "FloatingWebActivity", "Open Url：" + url);
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https pass; any other scheme, or none, is logged and dropped.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity", "Unsupported url scheme: " + scheme);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // NEW_TASK lets the browser or store open as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        // 上报失败时最多重试到第3次
        private void sendTrack(String channelId, String aiId, String contentId, String playId,
                               String targetAppId, String dfrom, String googleAdsId, int i) {
            // i counts attempts from 0: failures at i = 0 and 1 retry with 1 and 2, and the
            // failure at i = 2 gives nextI = 3 and stops, so there are at most three requests.
            // Success and cancel end the chain silently.
            int nextI = i + 1;
            WAUserService.getInstance().trackAd(channelId, aiId, contentId, playId, targetAppId, dfrom, googleAdsId, new WACallback<WAResult>() {
                @Override
                public void onSuccess(int code, String msg, WAResult result) {
                }

                @Override
                public void onError(int code, String msg, WAResult result, Throwable throwable) {
                    LogUtil.e(LogTags.TAG, "FloatingWebActivity"
                            , "track request fail, code:" + code + ", msg:" + msg + ", retry:" + nextI);
                    if (nextI < 3) {
                        sendTrack(channelId, aiId, contentId, playId, targetAppId, dfrom, googleAdsId, nextI);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
