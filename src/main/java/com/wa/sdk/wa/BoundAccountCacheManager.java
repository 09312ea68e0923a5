/*
 * Keeps the login session's bound-account list in step with the server or with data handed in by
 * the caller. refreshBoundAccounts queries the server only when the online client parameter
 * enables binding. On success it saves the returned accounts, and on error it issues the query
 * again. The two cache methods write the given data straight into the session, and they clear it
 * when given nothing. Every path ends in the session held by WASdkLogin, which is the only state
 * these methods share.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoundAccountCacheManager {
    /**
     * Counts error-driven retries for the life of this instance. It is shared by every refresh
     * call, and nothing shown resets it.
     */
    private int retryCount = 0;

    public void refreshBoundAccounts() {
        // A flag of 0 means binding is disabled, so no query is made. The flag is read again on
        // each retry, because each retry re-enters this method.
        if (WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 0) {
            return;
        }
        WAUserProxy.queryBoundAccount(new WACallback() {
            public void handleQuerySuccess(int code, String message, WAAccountResult result) {
                LogUtil.d(LogTags.TAG, "WAAccountBindCacheManager-queryBoundAccount-onSuccess");
                List<WAAccount> accounts = result.getAccounts();
                WASdkLogin.getInstance().getLoginSession().saveBoundAccount(accounts);
            }

            public void handleQueryError(int code, String message, WAAccountResult result, Throwable throwable) {
                // Retries happen while the count is 0 through 3, so a failing chain makes at most
                // four further queries and then stops without telling anyone.
                if (retryCount > 3) {
                    return;
                }
                // The new query is issued before the count rises.
                refreshBoundAccounts();
                retryCount++;
            }

            @Override
            public void onCancel() {}

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int code, String message, Object obj) {
                handleQuerySuccess(code, message, (WAAccountResult) obj);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onError(int code, String message, Object obj, Throwable throwable) {
                handleQueryError(code, message, (WAAccountResult)obj, throwable);
            }
        });
    }

    public void cacheBoundAccounts(List<WAAccount> accounts) {
        // Null and empty input both clear the cached binding rather than saving an empty list.
        if (accounts == null || accounts.isEmpty()) {
            WASdkLogin.getInstance().getLoginSession().resetBoundAccount();
        } else {
            WASdkLogin.getInstance().getLoginSession().saveBoundAccount(accounts);
        }
    }

    @SuppressWarnings("Convert2streamapi")
    public void cacheBoundAccountsFromMap(Map<?, WAAccount> bindAccountMap) {
        if (bindAccountMap == null || bindAccountMap.isEmpty()) {
            WASdkLogin.getInstance().getLoginSession().resetBoundAccount();
        } else {
            // Only the map values are kept, in the map's iteration order; the keys are ignored.
            List<WAAccount> accountList = new ArrayList<>();
            for (WAAccount item : bindAccountMap.values()) {
                accountList.add(item);
            }
            WASdkLogin.getInstance().getLoginSession().saveBoundAccount(accountList);
        }
    }
}
