/*
 * Shows a full-screen dialog with a title bar, a progress bar and a WebView that loads a given
 * URL. The constructor sets the layout, window size and views, then applies full-screen display
 * through BaseActivity, with a callback that pushes the title bar down by the navH value it
 * receives. loadPage sets the title, loads the URL and shows the dialog. The close button
 * dismisses the dialog and then reports onCancel to the callback set by setCancelCallback.
 * Regaining window focus hides the navigation bar again.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.base.BaseActivity;

public class WebPayDialog extends Dialog {
    private WebView webView;
    private LinearLayout titleBar;
    private TextView titleView;
    private ImageView closeButton;
    private ProgressBar progressBar;
    WACallback cancelCallback;

    public WebPayDialog(Context context) {
        this(context, R.style.WASdkCustomDialogTheme);
    }

    public WebPayDialog(Context context, int theme) {
        super(context, theme);
        initWindow(context);
    }

    private void initViews() {
        titleBar = findViewById(R.id.wa_titlebar);
        titleView = findViewById(R.id.wa_web_pay_title_recharge);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled, and pages use their own wide viewport but start zoomed out to
        // fit, with pinch zoom and built-in zoom controls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown while progress is below 100 and hidden at 100; for example, 40
                // shows it filled to 40 of its maximum of 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and onCancel is called afterwards. This is the
                // only place the cancel callback runs, so closing the dialog any other way does
                // not call it.
                dismiss();
              if(cancelCallback!=null){
                cancelCallback.onCancel();
              }
            }
        });
        // progressBar is looked up after the WebChromeClient is set, but progress events only
        // arrive once loadPage starts loading, by which time it is assigned.
        progressBar = findViewById(R.id.pb_pay_progress);
        progressBar.setMax(100);
    }

    private void applyTopMargin(int sbH, int navH, int cutout, int orientation) {
        // Only navH is used. A value of zero or less leaves the title bar untouched, while 48 sets
        // its top margin to 48.
        if (navH > 0) {
            LogUtil.w(LogTags.TAG, "WebDialog", "set margin top:" + navH);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin = navH;
            titleBar.setLayoutParams(layoutParams);
        }
    }

    private void initWindow(Context context) {
        setContentView(R.layout.wa_sdk_layout_web_dialog);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Both dimensions match the parent, so the dialog covers the whole screen.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
        initViews();
        // initViews must run before this call, because the callback passed here reads titleBar.
        BaseActivity.setDisplayCountFullScreen(getWindow(), this::applyTopMargin);
    }

    public static void openUrl(Context context, String title, String url) {
        // loadPage shows the dialog, but the caller gets no reference, so no cancel callback can
        // be set through this path.
        WebPayDialog payDialog = new WebPayDialog(context);
        payDialog.loadPage(title, url);
    }

  public void setCancelCallback(WACallback cancelCallback) {
    this.cancelCallback = cancelCallback;
  }

  public void loadPage(String title, String url) {
        titleView.setText(title);
        webView.loadUrl(url);
        show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The navigation bar is hidden again each time the window regains focus.
        if (hasFocus) {
            BaseActivity.hideNavaBar(getWindow());
        }
    }
}
