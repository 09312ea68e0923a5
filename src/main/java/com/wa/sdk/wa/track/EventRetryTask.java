/*
 * Runs one scheduled attempt for an event queued by TrackDispatcher.scheduleRetry. While the retry
 * count is below 4, it hands the send to the executor when the network is up. When offline, it
 * reschedules itself one count higher. At count 4 it does nothing, so the event is dropped.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.wa.track.model.Event;

final class EventRetryTask implements Runnable {

    final TrackDispatcher dispatcher;

    final int retryCount;

    final Event event;

    EventRetryTask(TrackDispatcher dispatcher, int retryCount, Event event) {
        this.dispatcher = dispatcher;
        this.retryCount = retryCount;
        this.event = event;
    }

    @Override
    public void run() {
        if (retryCount < 4) {
            if (WANetworkManager.getInstance().isNetworkConnected()) {
                WAExecutor.getInstance().addExecTask(new PostRunnable(this));
            } else {
                dispatcher.scheduleRetry(event, retryCount + 1);
            }
        }
    }
}
