/*
 * Keeps one lazily created instance that opens the CN account page and passes its outcomes to a
 * WAAccountCallback. openAccountPage stores the callback and registers a result handler under the
 * CNUILogin request code before it starts the activity with that same code, so the returned result
 * reaches that handler. The handler turns a returned login result into onLoginAccountChanged and
 * shows a success dialog. notifyRealNameAuth and notifyBoundAccountChanged pass later events to
 * the callback from the most recent openAccountPage call, and do nothing until one has been made.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.BaseUserLogin;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

/**
 * 中国账号切换管理类
 */
public class CNAccountManager extends BaseUserLogin {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private volatile static CNAccountManager instance = null;
    /**
     * Replaced on every openAccountPage call and never cleared, so notify calls always reach the
     * most recently supplied callback, or nobody while it is null.
     */
    private WAAccountCallback accountCallback;

    private CNAccountManager() {
    }

    public static CNAccountManager getInstance() {
        // The unsynchronized first check skips locking once the instance exists, and the second
        // check inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (CNAccountManager.class) {
                if (instance == null) {
                    instance = new CNAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开登录切换及帐号管理页面
     */
    public void openAccountPage(Activity activity, WAAccountCallback callback) {
        this.accountCallback = callback;
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 1);

        // The same request code is used for the registration and for startActivityForResult below,
        // which is how the result is routed back to this handler; registering first means the
        // handler exists before the activity can finish.
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // With no callback the result is dropped, but the handler still returns true.
                if (callback == null) {
                    return true;
                }
                switch (resultCode) {
                    case Activity.RESULT_OK:
                    // Result code 2 goes down the same path as RESULT_OK; any other code not
                    // listed falls out of the switch without action.
                    case 2:
                        if (data != null && data.hasExtra("extra_login_result_data")) {
                            WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                            callback.onLoginAccountChanged(loginResult);
                            // The success dialog is created on the calling activity only after the
                            // callback has received the new login result.
                            new LoginSuccessDialog(activity).show();
                        } else {
                            LogUtil.e(LogTags.TAG, "Login result data is null");
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        LogUtil.d(LogTags.TAG, "cancel switch");
                        break;
                }

                return true;
            }
        });
        activity.startActivityForResult(intent, requestCode);
    }


    public void notifyRealNameAuth(WAResult result) {
        if (this.accountCallback != null) {
            accountCallback.onRealNameAuthChanged(result);
        }
    }

    public void notifyBoundAccountChanged(boolean isBound, WABindResult result) {
        if (this.accountCallback != null) {
            accountCallback.onBoundAccountChanged(isBound, result);
        }
    }
}
