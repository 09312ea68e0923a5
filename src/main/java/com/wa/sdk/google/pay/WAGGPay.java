/*
 * Plugs Google Play billing into the payment interface. Each call is passed straight to the
 * GooglePayManager singleton, so every method works on that one manager's state. The manager is
 * set up in initialize and disconnected in onDestroy.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.List;
import java.util.Map;

public class WAGGPay extends WAIPay {
    @Override
    public void initialize(Context context, WACallback<WAResult> callback) {
        GooglePayManager.getInstance().init(context, callback);
    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        return GooglePayManager.getInstance().isGooglePlayAvailable(context);
    }

    /**
     * Left empty, so the given callback is not invoked from here.
     */
    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {

    }

    @Override
    public void pay(Activity activity, String commodityId, String orderNumber, WACallback<WAPurchaseResult> callback) {
        GooglePayManager.getInstance().purchase(activity, commodityId, orderNumber, callback);
    }

    /**
     * Nothing is fetched here. The channel list is handed to the manager, and the boolean is
     * whatever setChannels reports.
     */
    @Override
    public boolean fetchProductInformationForIds(List<WASdkPayChannel> payChannelList) {
        return GooglePayManager.getInstance().setChannels(payChannelList);
    }

    @Override
    public void queryChannelProduct(WACallback<Map<String, WAChannelProduct>> callback) {
        GooglePayManager.getInstance().queryProducts(callback);
    }

    /**
     * Passes the result on unchanged and returns the manager's own boolean about it.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return GooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The shared manager is disconnected, and any later call still reaches that same disconnected
     * singleton.
     */
    @Override
    public void onDestroy() {
        GooglePayManager.getInstance().disconnect();
    }
}
