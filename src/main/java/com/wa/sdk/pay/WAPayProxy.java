/*
 * Static facade over the payment components registered under the "PAY" module. Lifecycle calls
 * (initialize, entryPayInit, onDestroy) fan out to every registered component, purchase and
 * inventory calls go only to the "WINGA" component, and channel queries go to the named platform.
 * Each call builds its component through WAComponentFactory instead of holding one, so the only
 * shared state is the pending init callback. When a component cannot be loaded, the caller's
 * callback gets -102, 400 or 404, or nothing when the callback is null.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAChannelBalance;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

public final class WAPayProxy {
    /**
     * 1000*60*60*24*7 = 604,800,000 ms, which stays below the int maximum of 2,147,483,647, so the
     * int arithmetic does not overflow before widening to long.
     */
    public static final long ORDER_EFFECTIVE_TIME = 1000 * 60 * 60 * 24 * 7; // 7 days
    /**
     * Shared by every component's init callback; it is cleared after the first outcome so the
     * caller hears at most once, and a new initialize call replaces it.
     */
    private static WACallback<WAResult> mInitCallback;

    public static void initialize(Context context, WACallback<WAResult> callback) {
        // Stored before any component runs because the anonymous callbacks read this static field,
        // not the parameter.
        WAPayProxy.mInitCallback = callback;

        final Map<String, WAComponent> map = WASdkProperties.getInstance().getComponentsByModule("PAY");
        // An empty PAY module fails at once with -102 and clears the pending callback.
        if (map.isEmpty()) {
            if (mInitCallback != null) {
                mInitCallback.onError(-102, "Payment api not supported!", null, null);
                mInitCallback = null;
            }
            return;
        }

        WAIPay payImpl;
        // Components are initialized in map order; whichever reports first, by cancel, error or
        // success, reaches the caller, and later reports are dropped because the field is then
        // null. For example, if one component errors before another succeeds, the caller gets only
        // the error.
        for (Iterator<WAComponent> iterator = map.values().iterator(); iterator.hasNext(); ) {
            WAComponent component = iterator.next();
            payImpl = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            // A component the factory cannot build is skipped; if none can be built, the stored
            // callback is never called.
            if (payImpl != null) {
                payImpl.initialize(context, new WACallback<WAResult>() {
                    @Override
                    public void onCancel() {
                        if (mInitCallback != null) {
                            mInitCallback.onCancel();
                            mInitCallback = null;
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg, WAResult result, Throwable throwable) {
                        if (mInitCallback != null) {
                            mInitCallback.onError(errCode, errMsg, result, throwable);
                            mInitCallback = null;
                        }
                    }

                    @Override
                    public void onSuccess(int errCode, String errMsg, WAResult result) {
                        if (mInitCallback != null) {
                            mInitCallback.onSuccess(errCode, errMsg, result);
                            mInitCallback = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Hands the activity and intent to every buildable PAY component; unlike initialize, an empty
     * map simply does nothing.
     */
    public static void entryPayInit(Activity activity, Intent intent) {
        WAIPay payImpl;
        final Map<String, WAComponent> map = WASdkProperties.getInstance().getComponentsByModule("PAY");
        for (Iterator<WAComponent> iterator = map.values().iterator(); iterator.hasNext(); ) {
            WAComponent component = iterator.next();
            payImpl = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (payImpl != null) {
                payImpl.entryPayInit(activity, intent);
            }
        }
    }

    /**
     * True only when WINGA is registered and available and at least one other PAY component is
     * also available; e.g. WINGA available with no other component gives false.
     */
    public static boolean isPayServiceAvailable(Context context) {
        SortedMap<String, WAComponent> map = WASdkProperties.getInstance().getComponentsByModule("PAY");
        if (map.isEmpty()) {
            return false;
        }

        if (!map.containsKey("WINGA")) {
            return false;
        }

        WAIPay payImpl = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (payImpl != null && payImpl.isPayServiceAvailable(context)) {
            // WINGA is taken out so the loop below checks only the other components.
            map.remove("WINGA");
            WAComponent component;
            for (Iterator<WAComponent> iterator = map.values().iterator(); iterator.hasNext(); ) {
                component = iterator.next();
                payImpl = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
                if (payImpl != null && payImpl.isPayServiceAvailable(context)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the component for the given platform name; if that fails the callback gets 404, while
     * queryChannelBalance reports -102 for the same case.
     */
    public static void queryChannelProduct(String plaf, WACallback<Map<String, WAChannelProduct>> callback) {
        WAIPay payImpl = (WAIPay) WAComponentFactory.createComponent(plaf, "PAY");
        if (payImpl == null) {
            if (callback != null) {
                callback.onError(404, String.format("Pay api not supported by channel %s", plaf), null, null);
            }
        } else {
            payImpl.queryChannelProduct(callback);
        }
    }

    public static void queryChannelBalance(String plaf, WACallback<WAChannelBalance> callback) {
        WAIPay payImpl = (WAIPay) WAComponentFactory.createComponent(plaf, "PAY");
        if (payImpl == null) {
            if (callback != null) {
                callback.onError(-102, String.format("Pay api not supported by channel %s", plaf), null, null);
            }
        } else {
            payImpl.queryChannelBalance(callback);
        }
    }

    /**
     * Purchases go to the WINGA component no matter which other PAY components are registered.
     */
    public static void pay(Activity context, String productId, String extra, WACallback<WAPurchaseResult> callback) {
        WAIPay impl = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (impl == null) {
            if (callback != null) {
                callback.onError(-102, "Pay api not supported: load api failed", null, null);

            }
            return;
        }
        impl.pay(context, productId, extra, callback);
    }

    /**
     * Hands the goods id to the same WINGA pay method as pay; only the error text on load failure
     * differs.
     */
    public static void payUI(Activity context, String goodsId, String extra, WACallback<WAPurchaseResult> callback) {
        WAIPay impl = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (impl == null) {
            if (callback != null) {
                callback.onError(-102, "Pay api not supported ui pay : load api failed", null, null);
            }
            return;
        }
        impl.pay(context, goodsId, extra, callback);
    }

    /**
     * A load failure here is reported with 400.
     */
    public static void queryInventory(WACallback<WASkuResult> callback) {
        WAIPay impl = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (impl == null) {
            if (callback != null) {
                callback.onError(400, "Pay api not supported forWINGA platform : load api failed", null, null);
            }
            return;
        }
        impl.queryInventory(callback);
    }

    /**
     * Calls onDestroy on every buildable PAY component, building each through the factory as the
     * other fan-out methods do.
     */
    public static void onDestroy() {
        WAIPay payImpl;
        Map<String, WAComponent> map = WASdkProperties.getInstance().getComponentsByModule("PAY");
        WAComponent component;
        for (Iterator<WAComponent> iterator = map.values().iterator(); iterator.hasNext(); ) {
            component = iterator.next();
            payImpl = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (payImpl != null) {
                payImpl.onDestroy();
            }
        }
    }
}
