/*
 * Receives the bound-account list fetched before an unbind and decides whether the unbind may go
 * ahead. Accounts are split into this device's guest account (GUEST platform with the
 * application's client id as platform user id) and the others, keyed by platform. The unbind runs
 * only when the user keeps another bound account afterwards. Allowed unbinds start through
 * executeUnbind, wrapped in UnbindRefreshCallback; query errors and cancels go straight to the
 * caller.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class UnbindCallback implements WACallback {
    final AccountManager accountManager;
    final WACallback callback;
    final String platform;
    final String puserId;
    UnbindCallback(AccountManager accountManager, WACallback callback, String platform, String puserId) {
        this.accountManager = accountManager;
        this.callback = callback;
        this.platform = platform;
        this.puserId = puserId;
    }
    @Override
    public void onSuccess(int code, String message, Object data) {
        checkAccounts(code, message, (WAAccountResult) data);
    }

    @Override
    public void onError(int code, String s, Object data, Throwable throwable) {
        notifyError(code, s, (WAAccountResult) data, throwable);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
    /**
     * A missing or empty account list ends the flow with -209 "No account bound!".
     */
    public void checkAccounts(int code, String message, WAAccountResult result) {
        List<WAAccount> list = result.getAccounts();
        if (list == null || list.isEmpty()) {
            if (callback != null) {
                callback.onError(-209, "No account bound!", null, null);
            }
            return;
        }
        // Keyed by platform, so two bound accounts on the same platform count as one.
        Map<String, WAAccount> accountMap = new TreeMap<>();
        Set<String> guestSet = new TreeSet<>();
        for (WAAccount account : list) {
            if ("GUEST".equals(account.getPlatform()) && account.getPlatformUserId().equals(WACoreProxy.getClientId(WASdkProperties.getInstance().getApplicationContext()))) {
                guestSet.add(account.getPlatformUserId());
            } else {
                accountMap.put(account.getPlatform(), account);
            }
        }
        // Example: FACEBOOK and GOOGLE bound is allowed. FACEBOOK plus the device guest is allowed
        // when the guest id equals the client id from WASdkProperties. FACEBOOK alone gives -210.
        // The cancel flag is checked last, just before the request starts.
        if (accountMap.size() > 1 || (accountMap.size() == 1 && guestSet.contains(WASdkProperties.getInstance().getClientId()))) {
            if (accountManager.unbindCancelled) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            accountManager.executeUnbind(platform, puserId, new UnbindRefreshCallback(this));
        } else {
            if (callback != null) {
                callback.onError(-210, "Account not allow to unbind", null, null);
            }
        }
    }
    public void notifyError(int code, String message, WAAccountResult result, Throwable t) {
        if (callback != null) {
            callback.onError(code, message, result, t);
        }
    }
}
