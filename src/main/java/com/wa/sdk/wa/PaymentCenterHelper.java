/*
 * Gets a short payment-center link from the SDK server and either hands it to a callback or shows
 * it in a full-screen dialog with a copy button. Both public entry points call
 * submitRechargeRequest. It gathers SDK, login and game-user values into a sorted map, adds an MD5
 * signature and queues the POST on the SDK executor. postRechargeRequest runs on that worker
 * thread, turns the response into a result, retries while the requestCount field is below three,
 * and posts success or error to the activity's UI thread.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PaymentCenterHelper {

    /**
     * Counts POST attempts made through this instance; postRechargeRequest compares it with three
     * to decide on a retry.
     */
    private int requestCount = 0;

    /**
     * Joins the non-empty arguments in order with no separator and returns their MD5 hex, so ("a",
     * null, "b") signs "ab"; if MD5 is unavailable the result stays an empty string.
     */
    private String buildSign(String... args) {
        String sign = "";
        StringBuilder builder = new StringBuilder();
        for (String str : args) {
            if (!TextUtils.isEmpty(str)) {
                builder.append(str);
            }
        }
        try {
            sign = WAUtil.getMD5Hex(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "PaymentCenterHelper--Get sign string failed: " + LogUtil.getStackTrace(e));
        }
        return sign;
    }

    private void submitRechargeRequest(Activity activity, WASdkPayChannel payChannel, int type, WACallback callback) {
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        String token = WASdkLogin.getInstance().getLoginSession().getToken();
        String userId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String sdkVer = WASdkVersion.SDK_VER;
        String sdkType = "android";
        String os = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String gameUserId = WASdkProperties.getInstance().getGameUserId();
        String gameUserNickname = WASdkProperties.getInstance().getGameUserNickname();
        // Stays empty for type 1, so it adds nothing to the signature; it is sent as a field only
        // for type 2.
        String productId = "";
        // The TreeMap keeps form fields sorted by key; values mix strings and the integer type.
        SortedMap values = new TreeMap();
        values.put("sdkVer", sdkVer);
        values.put("sdkType", sdkType);
        values.put("os", os);
        values.put("runPlatform", sdkType);
        values.put("gamePlatform", sdkType);
        values.put("clientId", clientId);
        values.put("appId", appId);
        values.put("ghwToken", token);
        values.put("userId", userId);
        values.put("type", type);
        // Only type 2 reads the pay channel; requestPaymentCenterLink passes type 1 with a null
        // channel.
        if (type == 2) {
            productId = payChannel.getWaProductId();
            values.put("productId", productId);
        }
        values.put("serverId", serverId);
        values.put("gameUserId", gameUserId);
        values.put("nickName", gameUserNickname);
        // The signature order is fixed: appId and then appKey, which is not sent as a field,
        // followed by the other values in the order they were put, with sdkType repeated for
        // runPlatform and gamePlatform.
        values.put("osign", buildSign(appId, appKey, sdkVer, sdkType, os, sdkType, sdkType, clientId, token, userId, type + "", productId, serverId, gameUserId, gameUserNickname));
        // The network call runs on the SDK executor rather than on the calling thread.
        WAExecutor.getInstance().addExecTask(() -> retryPost(activity, values, callback));
    }

    private void retryPost(Activity activity, SortedMap map, WACallback callback) {
        postRechargeRequest(activity, map, callback);
    }

    private void postRechargeRequest(Activity activity, SortedMap postValues, WACallback callback) {
        requestCount++;
        WAShortUrlResult result = new WAShortUrlResult();
        try {
            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/link/recharge_center.do";
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, url, postValues);
            int responseCode = httpResult.getResponseCode();
            String responseData = httpResult.getResponseData();
            String responseMessage = httpResult.getResponseMessage();
            // An empty body counts as code 400 whatever the HTTP status, and the message records
            // the status, the reason and the body.
            if (TextUtils.isEmpty(responseData)) {
                result.setCode(400);
                result.setMessage("http code:" + responseCode + ",http msg:" + responseMessage + ",http data empty :" + responseData);
            } else if (200 == responseCode) {
                JSONObject json = new JSONObject(responseData);
                int code = json.optInt("code");
                String msg = json.optString("msg");
                String shortUrl = json.optString("shortUrl", "");
                String randomCode = json.optString("randomCode", "");
                String userCenterInfo = json.optString("userCenterInfo", "");
                result.setCode(code);
                result.setMessage(msg);
                result.setUid(WASdkProperties.getInstance().getUserId());
                result.setInfo(userCenterInfo);
                result.setShortUrl(shortUrl);
                result.setCharacterId(randomCode);
            } else {
                // Non-200 bodies give only code and msg; a body that is not valid JSON throws and
                // ends in the catch as code 400.
                JSONObject json = new JSONObject(responseData);
                int code = json.optInt("code");
                String msg = json.optString("msg");
                result.setCode(code);
                result.setMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setCode(400);
            result.setMessage(e.getMessage());
            LogUtil.e(LogTags.TAG, "PaymentCenterHelper--error: " + LogUtil.getStackTrace(e));
        }

        Runnable runnable;
        // Success is judged by the JSON code 200, not by the HTTP status.
        if (result.getCode() == 200) {
            runnable = () -> notifySuccess(callback, result);
        } else {
            runnable = () -> notifyError(callback, result);
            // Retries run by recursion on the same worker thread; starting from zero, attempts 1
            // and 2 fail and retry, and the third failure goes to the callback as an error.
            if (requestCount < 3) {
                postRechargeRequest(activity, postValues, callback);
                return;
            }
        }

        // Only the final outcome is posted, and it is posted to the activity's UI thread.
        activity.runOnUiThread(runnable);
    }

    private static void notifyError(WACallback callback, WAShortUrlResult result) {
        if (callback != null) {
            callback.onError(result.getCode(), result.getMessage(), result, null);
        }
    }

    private static void notifySuccess(WACallback callback, WAShortUrlResult result) {
        if (callback != null) {
            callback.onSuccess(result.getCode(), result.getMessage(), result);
        }
    }

    public void requestPaymentCenterLink(Activity activity, WACallback callback) {
        Object payload;
        // A user-center status of 0 returns code 4059 and a logged-out user returns -202; both are
        // reported at once on the caller's thread, with no network call.
        if (WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatusV2() == 0) {
            payload = new WAShortUrlResult(4059, "User Center Close");
            if (callback != null) {
                callback.onError(((WAResult) payload).getCode(), ((WAResult) payload).getMessage(), payload, null);
            }
        } else if (!WASdkProperties.getInstance().isLogin()) {
            payload = new WAShortUrlResult(-202, "Not login yet");
            if (callback != null) {
                callback.onError(((WAResult) payload).getCode(), ((WAResult) payload).getMessage(), payload, null);
            }
        } else {
            submitRechargeRequest(activity, null, 1, callback);
        }
    }

    public void showPaymentCenterDialog(Activity activity, WASdkPayChannel payChannel) {
        final Dialog dialog = new Dialog(activity, R.style.WAActivityTheme);
        View inflate = View.inflate(activity, R.layout.wa_sdk_layout_payment_center_dialog, null);
        TextView urlTextView = (TextView) inflate.findViewById(R.id.tv_payment_center_url);
        Button copyUrlButton = (Button) inflate.findViewById(R.id.btn_copy_payment_center_url);
        ImageButton closeImgButton = (ImageButton) inflate.findViewById(R.id.ibtn_payment_center_close);
        // The copy button stays disabled and greyed until a link arrives.
        copyUrlButton.setEnabled(false);
        copyUrlButton.setBackgroundResource(R.color.wa_sdk_user_manager_btn_disable_color);
        copyUrlButton.setOnClickListener(view -> copyUrlToClipboard(urlTextView, activity, view));
        closeImgButton.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            android.view.WindowManager.LayoutParams ld = window.getAttributes();
            // -1 is MATCH_PARENT, so the dialog fills the screen.
            ld.width = -1;
            ld.height = -1;
            ld.gravity = Gravity.CENTER;
            window.setAttributes(ld);
        }
        dialog.show();
        // The dialog is shown first so it is visible while the POST is in flight; fetchPaymentUrl
        // fills it in later.
        fetchPaymentUrl(activity, payChannel, urlTextView, copyUrlButton);
    }

    private void fetchPaymentUrl(Activity activity, WASdkPayChannel payChannel, TextView urlTv, Button copyBtn) {
        submitRechargeRequest(activity, payChannel, 2, new WACallback<WAShortUrlResult>() {
            public void handleSuccess(int code, String msg, WAShortUrlResult data) {
                if (urlTv != null) {
                    urlTv.setText(data.getShortUrl());
                }
                if (copyBtn != null) {
                    copyBtn.setEnabled(true);
                    copyBtn.setBackgroundResource(R.drawable.wa_sdk_selector_user_notice_copy_btn_bg);
                }
            }

            public void handleError(int code, String msg, WAShortUrlResult data, Throwable t) {
                // On failure only a toast appears; the dialog stays open and the copy button stays
                // disabled.
                ToastUtils.showShortToast(activity, "create pay link error");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(int code, String msg, WAShortUrlResult data) {
                handleSuccess(code, msg, data);
            }

            @Override
            public void onError(int code, String msg, WAShortUrlResult data, Throwable t) {
                handleError(code, msg, data, t);
            }
        });
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void copyUrlToClipboard(TextView urlTextView, Activity activity, View view) {
        copyToClipboard(urlTextView.getText().toString(), activity);
    }

    private void copyToClipboard(String urlText, Activity activity) {
        // The confirmation text is looked up by name at runtime in the host package rather than
        // through R.
        int copyedStringId = activity.getResources().getIdentifier("wa_sdk_copied", "string", activity.getPackageName());
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the URL text currently shown in the dialog is copied.
        ClipData clipData = ClipData.newPlainText("text", urlText);
        cm.setPrimaryClip(clipData);
        Toast.makeText(activity, copyedStringId, Toast.LENGTH_SHORT).show();
    }
}
