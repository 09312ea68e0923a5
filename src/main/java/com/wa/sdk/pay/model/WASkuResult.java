/*
 * Collects the SKU details returned by a query into the inherited data list, and also keeps any
 * exception raised along the way. The list is created lazily, so add, addAll and getSkuList each
 * allocate it on first use.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WASkuResult extends WAResult<List<WASkuDetails>> {
    private Exception exception;

    public WASkuResult() {
    }

    public WASkuResult(int code, String message) {
        super(code, message);
    }

    /**
     * Null entries are dropped silently.
     */
    public void add(WASkuDetails skuDetails) {
        if (skuDetails == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }

        data.add(skuDetails);
    }

    /**
     * A null or empty collection leaves data untouched, so it may still be null afterwards.
     */
    public void addAll(Collection<WASkuDetails> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }

        if (data == null) {
            data = new ArrayList<>();
        }

        data.addAll(collection);
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Never returns null: an unset list is replaced by an empty one, and that list is returned
     * live.
     */
    public List<WASkuDetails> getSkuList() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "WASkuResult{" +
                "exception=" + exception +
                "} " + super.toString();
    }
}
