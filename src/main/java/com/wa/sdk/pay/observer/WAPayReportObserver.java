/*
 * Defines the two callbacks a report observer receives, one for each report outcome.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Observer of purchase reports sent to the SDK server, registered through
 * WAIPay.registerReportPurchaseObserver.
 */
public abstract class WAPayReportObserver {

    /**
     * Protected, so WAPayReportObservable, in the same package, can call it while observers in
     * other packages only implement it.
     */
    protected abstract void onReportSuccess(WAPayReportBean payReportBean);

    /**
     * @param whenOnForeground true when the failed report was sent while the app was in front
     */
    protected abstract void onReportError(WAPayReportBean payReportBean, boolean whenOnForeground);
}
