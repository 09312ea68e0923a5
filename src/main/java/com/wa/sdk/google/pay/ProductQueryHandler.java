/*
 * Handles the timer messages of a product query. Message 1 increments the manager's retry count
 * and calls queryProducts again with the same callback. Message -1 gives up with a success result
 * holding an empty product map. Any other value fails with 404. Both final branches reset the
 * retry count and mark products as not cached.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.google.LogTags;

import java.util.HashMap;

class ProductQueryHandler extends Handler {
    final GooglePayManager manager;
    final WACallback callback;

    ProductQueryHandler(GooglePayManager manager, WACallback callback) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so this
        // handler must be built on a thread that has one.
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                manager.queryRetryCount++;
                manager.queryProducts(callback);
                break;
            case -1: {
                manager.queryRetryCount = 0;
                manager.productsCached = false;
                LogUtil.d(LogTags.TAG, "Get Google Product Fail!");
                // Giving up after the retries is reported through onSuccess with code 200 and an
                // empty map, so callers see no products rather than an error.
                callback.onSuccess(200, "not find google product info", new HashMap<String, SkuDetails>());
            }
            break;
            default: {
                manager.queryRetryCount = 0;
                manager.productsCached = false;
                LogUtil.d(LogTags.TAG, "get google product fail default!");
                callback.onError(404, "not find product info", null, null);
            }
        }
    }
}
