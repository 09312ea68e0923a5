/*
 * Makes one send attempt on the executor for an event handed over by EventRetryTask. Each
 * exception is turned into a synthetic non-200 result, and any non-200 outcome asks the dispatcher
 * for the next attempt with the retry count raised by one. The response code is then logged either
 * way.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.SdkException2;
import com.wa.sdk.wa.WASdkException;
import com.wa.sdk.wa.common.logcat.WALogcat;

final class PostRunnable implements Runnable {

    final EventRetryTask retryTask;

    PostRunnable(EventRetryTask task) {
        retryTask = task;
    }

    @Override
    public void run() {
        WAResult<String> res;
        long requestBeginTime = System.currentTimeMillis();
        try {
            res = retryTask.event.post();
        } catch (SdkException2 e) {
            res = new WAResult<String>(404, "Network error!");
        } catch (WASdkException e) {
            res = new WAResult<String>(408, "Http request timeout!");
        } catch (Exception ex) {
            res = new WAResult<String>(417, "Http request exeption!");
        }
        if (200 != res.getCode()) {
            retryTask.dispatcher.scheduleRetry(retryTask.event, retryTask.retryCount + 1);
        }
        LogUtil.i(LogTags.TAG, "WASdkTrack--Response Code: " + res.getCode() + " -- EventName:" + retryTask.event.getEvent());
        WALogcat.logEventResult(retryTask.event, requestBeginTime, System.currentTimeMillis(), res);
    }

}
