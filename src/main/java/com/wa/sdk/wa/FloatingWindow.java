/*
 * Holds an overlay's window manager, layout parameters and view, and adds, updates or removes that
 * view; each action needs its fields set first, and add logs when they are not.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.wa.sdk.common.utils.LogUtil;

public class FloatingWindow {

    public Activity ownerActivity;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatingView;

    public void remove() {
        try {
            if (windowManager != null && floatingView != null) {
                // Removal errors, such as a view that is not attached, are swallowed, so remove
                // can be called more than once.
                windowManager.removeViewImmediate(floatingView);
            }
        } catch (Exception ignore) {
        }
    }

    public void add() {
        if (windowManager != null && layoutParams != null && floatingView != null) {
            try {
                windowManager.addView(floatingView, layoutParams);
            } catch (Exception e) {
                LogUtil.e(LogTags.TAG, "FlowBean--" + LogUtil.getStackTrace(e));
            }
        } else {
            LogUtil.e(LogTags.TAG, "FlowBean--Logcat Uninitialized");
        }
    }

    public void update() {
        if (windowManager != null && floatingView != null && layoutParams != null) {
            // Exceptions from updateViewLayout reach the caller, for example when the view is not
            // attached.
            windowManager.updateViewLayout(floatingView, layoutParams);
        }
    }
}
