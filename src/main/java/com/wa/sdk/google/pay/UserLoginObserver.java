/*
 * Reacts to a login result with code 200 by starting syncManualConsume on a new thread. If the
 * reporter is initialized, it also queries unconsumed purchases five seconds later; logout does
 * nothing.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;

import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

/**
 * 用户登录结果观察者
 *
 */
class UserLoginObserver extends WAUserObserver {

    final GooglePayReporter reporter;

    UserLoginObserver(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * 登录成功后，执行手动消耗同步
     */
    private void syncOnLogin() {
        reporter.syncManualConsume();
    }

    private void queryUnconsumedOnLogin() {
        reporter.queryUnconsumedPurchases();
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onLoginResult(int code, String msg, WALoginResult result) {
        // new Handler() binds to the calling thread's looper, so this callback must arrive on a
        // thread that has one.
        if (200 == code) {
            // A separate thread is needed because syncManualConsume makes a blocking HTTP request.
            new Thread(() -> syncOnLogin()).start();
            // 已标记初始化，代表支付模块初始化已好
            if (reporter.initialized) {
                // 延迟5秒查询未消耗订单
                new Handler().postDelayed(() -> queryUnconsumedOnLogin(), 5000);
            }
        }
    }
}
