/*
 * Opens the user center for a logged-in user. It reports error 4059 when the online status is 0
 * and -202 when no one is logged in, through the callback's onError. Otherwise it shows a
 * UserNoticeDialog in its loading state and asks PaymentCenterHelper for the link. On success the
 * dialog shows the returned content and an order report is scheduled. The callback may be null in
 * any branch.
 */
package com.wa.sdk.wa;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class UserCenterLauncher {

    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static UserCenterLauncher instance = new UserCenterLauncher();

    private UserCenterLauncher(){}

    public static UserCenterLauncher getInstance(){
        return instance;
    }

    public void launch(final Activity activity, final WACallback callback) {
        // Check user center open status
        int status = WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatusV2();
        // Only 0 closes the user center; any other status goes on to the login check.
        if (status == 0) {
            WAResult result = new WAShortUrlResult(4059, "User center close");
            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, null);
            }
            return;
        }

        // Check login status
        if (!WASdkProperties.getInstance().isLogin()) {
            WAResult result = new WAShortUrlResult(-202, "Not login yet");
            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, null);
            }
            return;
        }

        // Dismissing the dialog reports onCancel, even after content has loaded; a failed link
        // request closes it with its error instead.
        final UserNoticeDialog dialog = new UserNoticeDialog(activity);
        // A one-element array lets the dismiss listener see the flag set in onError. Because it is
        // set before dismiss(), a failure reports only onError and not onCancel as well.
        final boolean[] failed = {false};
        dialog.setDismissListener(new UserNoticeDialog.DismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null && !failed[0]) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
        dialog.showLoading();

        PaymentCenterHelper helper = new PaymentCenterHelper();
        helper.requestPaymentCenterLink(activity, new WACallback<WAShortUrlResult>() {
            @Override
            public void onSuccess(int code, String message, WAShortUrlResult result) {
                dialog.setContent(result.getInfo(), result.getCharacterId(), result.getUid());
                dialog.showContent();
                OrderReportManager.getInstance().scheduleReport();
            }

            @Override
            public void onError(int code, String message, WAShortUrlResult result, Throwable exception) {
                failed[0] = true;
                dialog.dismiss();
                if(callback != null) {
                    callback.onError(code, message, result, exception);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
