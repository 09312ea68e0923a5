/*
 * Starts the CN account activity for login and turns its activity result into calls on a
 * WACallback. The result handler is registered with the shared callback manager under the
 * CNUILogin request code before the activity is launched. The activity's result comes back under
 * that same code, so it reaches that handler. The singleton also reports whether account switching
 * is enabled by the online client parameter.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.BaseUserLogin;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

public class CNLoginManager extends BaseUserLogin {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CNLoginManager instance;

    private CNLoginManager() {

    }

    public static CNLoginManager getInstance() {
        if (instance == null) {
            synchronized (CNLoginManager.class) {
                if (instance == null) {
                    instance = new CNLoginManager();
                }
            }
        }
        return instance;
    }

    public void startCNLogin(final Activity activity, final WACallback listener) {
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 3);
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // With no listener, the result is dropped, but it is still reported as handled by
                // returning true.
                if (listener == null) {
                    return true;
                }
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        listener.onCancel();
                        break;
                    case Activity.RESULT_OK:
                    case 2:
                        // result code 2 is handled like RESULT_OK
                        if (data != null && data.hasExtra("extra_login_result_data")) {
                            WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                            listener.onSuccess(200, "Login success", loginResult);
                            // The dialog appears only after the listener has been told of the
                            // success.
                            LoginSuccessDialog dialog = new LoginSuccessDialog(activity);
                            dialog.show();
                        } else {
                            listener.onError(400, "Login result data is null", null, null);
                        }
                        break;
                    default:
                        // Any other result code counts as a failure. The code and message come
                        // from the returned login result when it is present, otherwise a generic
                        // 400 is reported.
                        if (data != null && data.hasExtra("extra_login_result_data")) {
                            WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                            listener.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                        } else {
                            listener.onError(400, "Login failed", null, null);
                        }
                        break;
                }
                return true;
            }
        });
        // This call must come after the registration above, because the request code is what ties
        // this activity's result back to that handler.
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isChangeAccountEnabled() {
        int enable = WASdkOnlineParameter.getInstance().getClientParameter().getEnableChangeAccount();
        // Any non-zero value counts as enabled, not only 1.
        return enable != 0;
    }
}
