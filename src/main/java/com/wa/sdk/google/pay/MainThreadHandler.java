/*
 * Runs messages on the main looper whatever thread posts them. Message 256 calls
 * manager.endOrder() there, and every message then goes to the base Handler.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainThreadHandler extends Handler {

    final GooglePayManager manager;

    public MainThreadHandler(GooglePayManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 256: {
                manager.endOrder();
            }
        }

        super.handleMessage(msg);
    }
}
