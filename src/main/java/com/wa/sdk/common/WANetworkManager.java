/*
 * Keeps a lazily created singleton that, after the first initialized call, listens for
 * connectivity broadcasts on the application context and queries ConnectivityManager on demand.
 * Each broadcast reads the active network, updates the remembered last connected network, then
 * notifies every observer with the connected flag, the previously remembered network and the
 * current one. Before initialization every query returns null or false and no observer is ever
 * notified.
 */
package com.wa.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.wa.sdk.common.observer.WANetworkObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers the current connectivity and tells registered observers about each connectivity change
 * (the system's CONNECTIVITY_ACTION broadcast), once initialized with a context.
 */
public final class WANetworkManager {

    private static WANetworkManager mInstance;

    /**
     * Copy-on-write list: onReceive iterates over a snapshot, so observers may register during a
     * dispatch without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<WANetworkObserver> mObservers = new CopyOnWriteArrayList<>();
    private Context mContext;
    /**
     * Only ever set to a connected network, so a disconnect leaves it pointing at the network that
     * was lost.
     */
    private NetworkInfo mLastValidNetwork;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            NetworkInfo current = getCurrentNetwork();
            boolean connected = current != null && current.isConnected();
            // Read before the update so observers get the previous network; for example, Wi-Fi
            // connected then lost gives connected false, last Wi-Fi, current null, and a later
            // mobile connection gives last Wi-Fi, current mobile.
            NetworkInfo last = mLastValidNetwork;
            if (connected) {
                mLastValidNetwork = current;
            }
            for (WANetworkObserver observer : mObservers) {
                observer.onNetworkStateChanged(connected, last, current);
            }
        }
    };

    private WANetworkManager() {
    }

    public static WANetworkManager getInstance() {
        synchronized (WANetworkManager.class) {
            if (mInstance == null) {
                mInstance = new WANetworkManager();
            }
            return mInstance;
        }
    }

    /**
     * Only the first call registers for connectivity changes; later calls do nothing.
     */
    public synchronized void initialized(Context context) {
        // mContext doubles as the initialized flag; a null context leaves the manager
        // uninitialized, so a later call can still succeed.
        if (mContext != null || context == null) {
            return;
        }
        // The application context outlives activities, so the receiver registration stays valid
        // for the whole process.
        mContext = context.getApplicationContext();
        NetworkInfo current = getCurrentNetwork();
        if (current != null && current.isConnected()) {
            mLastValidNetwork = current;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13 an export flag is expected; the system's broadcast still reaches a
        // receiver that is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * The active network, null before initialization or when there is none.
     */
    public NetworkInfo getCurrentNetwork() {
        Context context = mContext;
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getCurrentNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Registering the same observer twice keeps one registration.
     */
    public void registerNetworkObserver(WANetworkObserver observer) {
        if (observer != null) {
            mObservers.addIfAbsent(observer);
        }
    }
}
