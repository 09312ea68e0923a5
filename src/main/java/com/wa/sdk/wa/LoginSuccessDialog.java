/*
 * Shows a welcome-back message for the current login session and closes itself after four seconds.
 * onCreate fills in the message, sizes the window for the current orientation, starts an
 * orientation listener and posts message 1 with a 4000 ms delay. The handler answers that message
 * by cancelling the dialog. cancel and dismiss both remove a pending message 1, and onStart and
 * onStop turn the listener on and off with the dialog.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.user.WALoginSession;

public class LoginSuccessDialog extends Dialog implements Handler.Callback {

    private Handler handler;
    private WALoginSession loginSession;
    private OrientationEventListener orientationListener;

    public LoginSuccessDialog(Context context) {
        super(context, R.style.WASdkCNLoginSuccessDialogTheme);
        handler = new Handler(this);
        loginSession = new WALoginSession(context);
    }

    private void applyDialogLayout(int orientation) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // widthPixels reflects the current rotation; for example 1080 px in portrait gives a
            // width of 864, and 2400 px in landscape gives 1600.
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // 竖屏宽度为屏幕宽度的4/5，横屏为2/3
            attributes.width = Configuration.ORIENTATION_PORTRAIT == orientation ? screenWidth * 4 / 5 : screenWidth * 2 / 3;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.TOP;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Dropping the delayed message means a dialog closed by hand does not get the auto-close
        // later.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 1:
                // Message 1 is the auto-close posted in onCreate; returning true marks it handled.
                cancel();
                result = true;
            default:
                // Do nothing
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_layout_cn_login_success);
        TextView welcomeBackView = (TextView) findViewById(R.id.tv_login_success_message);
        // Uses the WA user name, or the user id when that name is empty, as the argument of the
        // format string resource.
        welcomeBackView.setText(String.format(getContext().getString(R.string.wa_sdk_welecome_back), StringUtil.isEmpty(loginSession.getWAUserName()) ? loginSession.getUserId() : loginSession.getWAUserName()));
        int orientation = getContext().getResources().getConfiguration().orientation;
        applyDialogLayout(orientation);
        // Fires on every sensor rotation. The layout is reapplied only when the configuration
        // orientation actually changes. The listener is disabled when the dialog stops.
        orientationListener = new OrientationEventListener(getContext()) {

            int orientation = getContext().getResources().getConfiguration().orientation;

            @Override
            public void onOrientationChanged(int rotation) {
                // The sensor's rotation degrees are ignored; only the configuration orientation
                // decides whether to lay out again.
                if (orientation == getContext().getResources().getConfiguration().orientation) {
                    return;
                } else {
                    orientation = getContext().getResources().getConfiguration().orientation;
                    applyDialogLayout(orientation);
                }
            }
        };
        orientationListener.enable();
        // The 4000 ms auto-close timer is started once, at creation, not on each onStart.
        handler.sendEmptyMessageDelayed(1, 4000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turns sensor callbacks back on each time the dialog starts again after a stop.
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }
}
