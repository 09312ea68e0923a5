/*
 * Asks the SDK server for the last order recorded for a Play purchase's product and user, and
 * returns it as a LastOrderResult. The request carries SDK, app and platform values from
 * WASdkProperties plus an MD5 osign over those values and the app key, posted as parameters to the
 * get_last_order endpoint. The call returns only after the HTTP request completes, and every
 * failure is folded into the result's code and message rather than thrown.
 */
package com.wa.sdk.google;

import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class LastOrderQuery {

    public LastOrderResult queryLastOrder(Purchase purchase) {
        LastOrderResult result = new LastOrderResult();

        // The TreeMap keeps the parameters sorted by key; osign is built separately below, so this
        // order does not affect it.
        Map<String, Object> params = new TreeMap<String, Object>();
        String versionName = GoogleSdkInfo.version;
        String os = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        com.android.billingclient.api.AccountIdentifiers accountInfo = purchase.getAccountIdentifiers();
        String userId = WASdkProperties.getInstance().getUserId();
        if (accountInfo != null && !StringUtil.isEmpty(accountInfo.getObfuscatedAccountId())) {
            userId = CryptoUtil.decrypt("YOUR_CRYPTO_KEY", accountInfo.getObfuscatedAccountId());
        }
        // Only the first product id of the purchase is used.
        String channelProductId = purchase.getProducts().get(0);

        // The signature string joins, with no separators, appId, app key, clientId, SDK version,
        // "android", os, runPlatform, gamePlatform, userId, product id and "GOOGLE"; changing this
        // order or any value changes osign. The app key goes into the signature only and is never
        // sent as a parameter.
        StringBuilder sb = new StringBuilder();
        sb.append(appId);
        sb.append(WASdkProperties.getInstance().getSdkAppKey());
        sb.append(clientId);
        sb.append(versionName);
        sb.append("android");
        sb.append(os);
        sb.append("android");       //add parameter runPlatform
        sb.append("android");       //add parameter gamePlatform
        sb.append(userId);
        sb.append(channelProductId);
        sb.append("GOOGLE");

        // If MD5 is unavailable the error is logged and osign is sent as an empty string.
        String osign = "";
        try {
            osign = WAUtil.getMD5Hex(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.tagPrefix, "WAGoogleIab-- query last order request sign error:" + LogUtil.getStackTrace(e));
        }

        params.put("sdkVer", versionName);
        params.put("sdkType", "android");
        params.put("os", os);
        params.put("runPlatform", "android"); //add parameter runPlatform
        params.put("gamePlatform", "android"); //add parameter gamePlatform
        params.put("clientId", clientId);
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("channelProductId", channelProductId);
        params.put("channel", "GOOGLE");
        params.put("osign", osign);

        try {
            // The request runs synchronously; the URL is the configured base URL plus the endpoint
            // path.
            HttpResult httpResult = HttpRequest.httpPostRequest(LogTags.tagPrefix, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/pay/get_last_order.do", params);
            if (200 == httpResult.getResponseCode()) {
                String resp = (String) httpResult.getResponseData();
                JSONObject jsonObject = new JSONObject(resp);

                // A missing code reads as 0, so only an explicit 200 fills the order fields; in
                // that case missing strings become "" and missing numbers 0.
                int code = jsonObject.optInt("code");
                result.setCode(code);
                result.setMessage(jsonObject.optString("msg"));
                if (code == 200) {
                    result.setProductName(jsonObject.optString("productName"));
                    result.setDefaultCurrency(jsonObject.optString("defaultCurrency"));
                    result.setDefaultAmountMicro(jsonObject.optLong("defaultAmountMicro"));
                    result.setVirtualCoinAmount(jsonObject.optLong("virtualCoinAmount"));
                    result.setVirtualCurrency(jsonObject.optString("virtualCurrency"));
                    result.setServerId(jsonObject.optString("serverId"));
                    result.setGameUserId(jsonObject.optString("gameUserId"));
                    result.setOrderId(jsonObject.optString("orderId"));
                }
            } else {
                // Any HTTP status other than 200 becomes code 400, with the status and its message
                // joined by "--".
                result.setCode(400);
                result.setMessage("Http request error: " + httpResult.getResponseCode() + "--" + httpResult.getResponseMessage());
            }
        } catch (Exception e) {
            // Network errors, a non-string body or unparsable JSON all end here as code 400 with
            // the exception message, which may be null.
            result.setCode(400);
            result.setMessage(e.getMessage());
        }

        return result;
    }
}
