/*
 * Runs once per scheduled product query and tells the handler whether to retry or stop, based on
 * the manager's retry count.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

class ProductQueryTimerTask extends TimerTask {
    final GooglePayManager manager;
    final Handler handler;
    final Timer timer;

    ProductQueryTimerTask(GooglePayManager manager, Handler handler, Timer timer) {
        super();
        this.manager = manager;
        this.handler = handler;
        this.timer = timer;
    }

    @Override
    public void run() {
        // A count of 10 sends 1 and triggers another query, while 11 sends -1 and ends the query
        // with an empty result.
        handler.sendEmptyMessage(manager.queryRetryCount > 10 ? -1 : 1);
        //查询一次后暂停本次任务，在等待回调进行下次查询
        timer.cancel();
    }
}
