/*
 * Supplies a FragmentActivity base that screens extend for fragment navigation, short toasts, a
 * single tracked loading dialog and full-screen window setup. The fragment manager is captured in
 * onCreate, so the navigation and back methods can run only after it. Each pushed fragment gets a
 * tag of class name plus hash code that also serves as its back-stack entry name, which is how
 * handleBackPressedByTopFragment finds the top fragment again. Static helpers set a window to full
 * screen and report notch safe insets to a listener once the decor view has laid out.
 */
package com.wa.sdk.wa.base;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.BaseFragment;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected FragmentManager fragmentManager;
    /**
     * View id that pushed fragments replace into; it defaults to 0, so a subclass sets it before
     * any fragment is added.
     */
    protected int containerId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every navigation and back method reads this field, so none of them may run before
        // onCreate.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onClick(View v) {

    }


    protected void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing for a null or already cancelled task; cancel(true) also allows the running
     * thread to be interrupted.
     */
    protected void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    protected void showToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * The one loading dialog this activity tracks, or null when none is tracked.
     */
    protected LoadingDialog loadingDialog = null;

    public void addFragmentToStack(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tag and back-stack name are the same string, for example com.x.LoginFragment@12345; the
        // hash keeps two instances of one class apart for findFragmentByTag.
        String tag = fragment.getClass().getName() + "@" + fragment.hashCode();
        fragmentTransaction.replace(containerId, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    public void addFragmentToStackWithAnimation(Fragment fragment, int enter,
                                                int exit, int popEnter, int popExit) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Animations apply only to operations added after this call, so it must come before
        // replace; the pop pair runs when this entry is popped.
        fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
        String tag = fragment.getClass().getName() + "@" + fragment.hashCode();
        fragmentTransaction.replace(containerId, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    protected void showMessage(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    protected void showMessage(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }



    public LoadingDialog showLoadingDialog(String message,
                                           DialogInterface.OnCancelListener listener) {
        // Defaults to cancelable by the back key but not by touching outside.
        return showLoadingDialog(message, true, false, listener);
    }

    public LoadingDialog showLoadingDialog(String message, boolean cancelable,
                                           boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
        // A dialog that is still showing is reused, so a second call keeps the first message and
        // listener instead of stacking dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(
                    this, message, cancelable, canceledOnTouchOutside, listener);
        }

        return loadingDialog;
    }

    public void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Unlike dismiss, cancel also fires the OnCancelListener given when the dialog was
            // shown.
            loadingDialog.cancel();
        }

        // Cleared even if the dialog was already hidden, so the next show builds a new one.
        loadingDialog = null;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = null;
    }


    /**
     * Empty here; popBack and handleBackPressedByTopFragment call it when nothing can be popped,
     * so that case does nothing unless a subclass overrides it.
     */
    public void exit(){

    }

    public void popBack() {
        // With one entry or none it calls exit, so the first pushed fragment stays; with three
        // entries the entry at index 2 is popped by id, and INCLUSIVE removes that entry itself.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            int id = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1).getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            exit();
        }
    }
    public void handleBackPressedByTopFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1);
            entry.getId();
            String tag = entry.getName();
            ((BaseFragment)fragmentManager.findFragmentByTag(tag)).onBackPressed();
        } else {
            exit();
        }
    }
    public static void hideNavaBar(Window window){
        if (window == null){
            return;
        }
        // Hides both the navigation bar and the status bar through the decor view's system UI
        // flags.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        ;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
    private static void applyDisplayCutout(CutoutInsetsListener listener, View decorView, Window window) {
        // Cutout insets exist only from API 28; below that, or with no listener, nothing is
        // reported.
        if (listener != null && Build.VERSION.SDK_INT >= VERSION_CODES.P) {
            int sdkInt = Build.VERSION.SDK_INT;
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            // On API 29 and later, falls back to the display's own cutout when the window insets
            // carry none.
            if (displayCutout == null && sdkInt >= VERSION_CODES.Q) {
                displayCutout = window.getWindowManager().getDefaultDisplay().getCutout();
            }
            if (displayCutout != null) {
                int left = displayCutout.getSafeInsetLeft();
                int top = displayCutout.getSafeInsetTop();
                int right = displayCutout.getSafeInsetRight();
                int bottom = displayCutout.getSafeInsetBottom();

                LogUtil.v(LogTags.TAG, "displayCutout size, left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom);
                // Called only when a cutout is found; the safe insets are in pixels, for example
                // 0, 80, 0, 0 for a top notch.
                listener.onInsetsChanged(left, top, right, bottom);
            }
        }
    }
    public static void setDisplayCountFullScreen(Window window,   CutoutInsetsListener listener){
        if (window == null){
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= VERSION_CODES.P) {
            // Lets content draw into the cutout area along the short edges of the screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        // The cutout check is posted to the decor view so it runs after layout, when root window
        // insets are available.
        View decorView = window.getDecorView();
        // Compatibility with notch screen.
        decorView.post(() -> applyDisplayCutout(listener, decorView, window));
    }
    public interface CutoutInsetsListener {
        void onInsetsChanged(int left, int top, int right, int bottom);
    }
}
