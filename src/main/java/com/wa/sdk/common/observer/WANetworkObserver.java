package com.wa.sdk.common.observer;

import android.net.NetworkInfo;

/**
 * Hears connectivity changes, registered through WANetworkManager.registerNetworkObserver.
 */
public interface WANetworkObserver {

    /**
     * @param isConnected     whether a network is connected now
     * @param lastValidNetwork the last network that was connected before this change, may be null
     * @param currentNetwork  the active network now, null when there is none
     */
    void onNetworkStateChanged(boolean isConnected, NetworkInfo lastValidNetwork, NetworkInfo currentNetwork);
}
