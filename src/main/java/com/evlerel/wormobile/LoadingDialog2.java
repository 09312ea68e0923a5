/*
 * Shows a ProgressBar as the entire content of a dialog whose appearance comes wholly from the
 * theme resource the caller passes.
 */
package com.evlerel.wormobile;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading dialog MainActivity shows until the page is ready: a spinner on a clear window.
 */
public class LoadingDialog2 extends Dialog {

    public LoadingDialog2(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }
}
