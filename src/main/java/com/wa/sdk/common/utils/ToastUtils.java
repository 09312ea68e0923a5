package com.wa.sdk.common.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toast.makeText needs a thread with a Looper, normally the main thread, and these helpers do not
 * switch threads.
 */
public class ToastUtils {
    private ToastUtils() {
    }

    /**
     * 显示短时间提示
     *
     * @param activity    提示的Toast必须传递正确的Activity Context
     * @param showMessage 提示内容
     */
    public static void showShortToast(Activity activity, CharSequence showMessage) {
        // A null activity skips the toast silently instead of throwing.
        if (activity != null) {
            Toast.makeText(activity, showMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示短时间提示
     *
     * @param activity         提示的Toast必须传递正确的Activity Context
     * @param stringShowResult 提示内容的资源Id
     */
    public static void showShortToast(Activity activity, int stringShowResult) {
        if (activity != null) {
            // The int is used as a string resource id. An id that does not resolve raises
            // Resources.NotFoundException.
            Toast.makeText(activity, stringShowResult, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示长时间提示
     *
     * @param activity    提示的Toast必须传递正确的Activity Context
     * @param showMessage 显示的提示内容
     */
    public static void showLongToast(Activity activity, CharSequence showMessage) {
        if (activity != null) {
            Toast.makeText(activity, showMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示长时间提示
     *
     * @param activity         提示的Toast必须传递正确的Activity Context
     * @param stringShowResult 提示内容的资源Id
     */
    public static void showLongToast(Activity activity, int stringShowResult) {
        if (activity != null) {
            Toast.makeText(activity, stringShowResult, Toast.LENGTH_LONG).show();
        }
    }
}
