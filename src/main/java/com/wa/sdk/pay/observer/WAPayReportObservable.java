/*
 * Relays the outcome of a purchase report to each observer registered through WAObservable: either
 * success, or an error with the foreground flag.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;

/**
 * Notifies every registered WAPayReportObserver of a purchase report's outcome. Observers are
 * copied under the list lock and called outside it.
 */
public class WAPayReportObservable extends WAObservable<WAPayReportObserver> {

    /**
     * Iterating a copy lets an observer register or unregister from inside its callback without a
     * ConcurrentModificationException. Observer code also never runs while mObservers is locked.
     */
    private ArrayList<WAPayReportObserver> snapshot() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }

    public void notifyReportSuccess(WAPayReportBean payReportBean) {
        for (WAPayReportObserver observer : snapshot()) {
            observer.onReportSuccess(payReportBean);
        }
    }

    public void notifyReportError(WAPayReportBean payReportBean, boolean whenOnForeground) {
        for (WAPayReportObserver observer : snapshot()) {
            observer.onReportError(payReportBean, whenOnForeground);
        }
    }
}
