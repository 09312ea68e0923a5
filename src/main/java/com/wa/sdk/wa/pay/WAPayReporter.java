/*
 * Sends purchase results to the server's "/v8/pay/pay_result.do" endpoint and keeps retrying the
 * ones that fail. A singleton keeps an in-memory map and a shared-preferences copy, both keyed by
 * order ID. initialize must run first: it registers a network observer and reloads the disk copy.
 * reportPurchase either starts a ReportTask or, when offline, caches the order. The task signs and
 * posts the order in the background, and on the result it clears the caches on success, stops on
 * code 4019, or schedules a delayed retry through RetryHandler. Reconnecting replays every cached
 * order that has no retry pending.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.observer.WAPayReportObservable;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.LogTags;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WAPayReporter {
    private static WAPayReporter instance;
    private WASharedPrefHelper prefHelper;
    private final WAPayReportObservable reportObservable = new WAPayReportObservable();
    /**
     * Holds orders not yet confirmed by the server, keyed by order ID. Writers and the network
     * observer lock on the map itself.
     */
    private final Map<String, WAPayReportBean> memoryCache = new HashMap<>();
    /**
     * Built in a field initializer, so it binds to the Looper of whichever thread first constructs
     * the singleton.
     */
    private final RetryHandler retryHandler = new RetryHandler();

    private boolean initialized = false;

    private WANetworkObserver networkObserver = new WANetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean isConnected, NetworkInfo lastValidNetworkInfo, NetworkInfo activeNetworkInfo) {
            if (isConnected) {
                Map<String, WAPayReportBean> snapshot;
                synchronized (memoryCache) {
                    if (memoryCache.isEmpty()) return;
                    // Copies the map under the lock so the loop below is not disturbed when
                    // reportPurchase and its tasks change memoryCache.
                    snapshot = new HashMap<>(memoryCache);
                }
                Set<String> keySet = snapshot.keySet();
                for (String orderID : keySet) {
                    // Orders that already have a delayed retry queued are left to that retry, so
                    // one reconnect does not report them twice.
                    if (!retryHandler.hasMessages(RetryHandler.ACTION_WHAT_RETRY_REPORTING, orderID)) {
                        WAPayReportBean bean = snapshot.get(orderID);
                        reportPurchase(bean, true, null);
                    }
                }
            }
        }
    };

    private class RetryHandler extends Handler {

        /**
         * msg.obj carries the order ID that is to be reported again.
         */
        private static final int ACTION_WHAT_RETRY_REPORTING = 0x001;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_WHAT_RETRY_REPORTING:
                    String orderID = (String) msg.obj;
                    // The bean is looked up at fire time, so an order confirmed in the meantime,
                    // and therefore removed from the map, is not reported again.
                    WAPayReportBean bean = memoryCache.get(orderID);
                    if (bean != null) {
                        reportPurchase(bean, true, null);
                    }
                    break;
                default:
            }
        }

    }

    public void initialize(Context context) {
        // Later calls do nothing.
        if (!initialized) {
            WANetworkManager.getInstance().registerNetworkObserver(networkObserver);
            prefHelper = WASharedPrefHelper.newInstance(context, "wa_iab_report_cache");
            // The flag must be set before loadDiskCache, because the loader calls reportPurchase,
            // which throws while initialized is false.
            initialized = true;
            loadDiskCache();
        }
    }

    /**
     * 获取支付通知失败持久化内存缓存<br>
     * <br>
     * 注意：不要直接修改该对象
     */
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        // Returns the live map, not a copy.
        return memoryCache;
    }

    private void loadDiskCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread. Values are expected to be JSON strings written by
                // saveToDiskCache. Empty or unparsable entries are skipped but left in the
                // preferences.
                Map<String, ?> log = prefHelper.getAll();
                Set<String> entries = log.keySet();
                for (String key : entries) {
                    String bean = (String) log.get(key);
                    if (StringUtil.isEmpty(bean)) {
                        continue;
                    }
                    WAPayReportBean payReportBean = WAPayReportBean.fromJSON(bean);
                    if (payReportBean == null) {
                        continue;
                    }
                    saveToMemoryCache(payReportBean);
                    reportPurchase(payReportBean, true, null);
                }
            }
        }).start();
    }

    /**
     * 返回下一个重试支付通知定时
     * @param currentDuration 当前定时
     */
    public static long getDuration(long currentDuration) {
        // Examples: 30000 gives 60000, 120000 gives 300000, 600000 gives 900000, and 2000000 is
        // capped at 1800000.
        final long min = 60000;
        final long min5 = 300000;
        final long min30 = 1800000;

        if (currentDuration < min) {
            return min;
        } else if (currentDuration < min5) {
            return min5;
        } else if (currentDuration < min30) {
            return min5 + currentDuration;
        } else {
            return min30;
        }
    }

    public static WAPayReporter getInstance() {
        synchronized (WAPayReporter.class) {
            if (instance == null) {
                instance = new WAPayReporter();
            }
        }
        return instance;
    }

    public void cancelRetryIfNeeded(String orderId) {
        // Locks on the same object as retryReport, so the check and the remove cannot interleave
        // with a send.
        synchronized (retryHandler) {
            if (retryHandler.hasMessages(RetryHandler.ACTION_WHAT_RETRY_REPORTING, orderId)) {
                retryHandler.removeMessages(RetryHandler.ACTION_WHAT_RETRY_REPORTING, orderId);
            }
        }
    }

    /**
     * 删除持久化磁盘缓存
     * @param orderID
     */
    public void deleteFromDiskCache(String orderID) {
        // Needs initialize first, which creates prefHelper.
        prefHelper.remove(orderID);
    }

    /**
     * 删除持久化内存缓存
     * @param orderID
     */
    public void deleteFromMemoryCache(String orderID) {
        synchronized (memoryCache) {
            memoryCache.remove(orderID);
        }
    }

    public void registerReportObserver(WAPayReportObserver observer) {
        synchronized (reportObservable) {
            if (!reportObservable.containsObserver(observer)) {
                reportObservable.registerObserver(observer);
            }
        }
    }


    public void reportPurchase(WAPayReportBean bean,
                               boolean saveOnFailure,
                               WACallback<WAPayReportResult> callback) {
        // Precondition: initialize must have run.
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        // Drops any queued retry for this order, so this call replaces it.
        cancelRetryIfNeeded(bean.getOrderId());

        // Copies the backoff duration from the cached bean, so a new bean for the same order
        // continues the backoff instead of starting over.
        if (memoryCache.containsKey(bean.getOrderId())) {
            WAPayReportBean b = memoryCache.get(bean.getOrderId());
            if (b != null) {
                bean.setDuration(b.getDuration());
            }
        }

        if (WANetworkManager.getInstance().isNetworkConnected()) {
            new ReportTask(bean, saveOnFailure, callback).execute();
        } else {
            LogUtil.w(LogTags.TAG, "Network unavailable");
            // When offline, the order is kept in both caches so the network observer can replay it
            // after reconnecting.
            saveToMemoryCache(bean);
            saveToDiskCache(bean);
            if (callback != null) {
                callback.onError(400, "Pay report error, no network found", null, null);
            }
        }
    }

    public void retryReport(WAPayReportBean bean) {
        synchronized (retryHandler) {
            // At most one retry is queued per order, and it is delayed by the bean's current
            // duration.
            if (!retryHandler.hasMessages(RetryHandler.ACTION_WHAT_RETRY_REPORTING, bean.getOrderId())) {
                retryHandler.sendMessageDelayed(retryHandler.obtainMessage(RetryHandler.ACTION_WHAT_RETRY_REPORTING, bean.getOrderId()), bean.getDuration());
            }
        }
    }

    public void saveToDiskCache(WAPayReportBean bean) {
        // 已经正常到账的，不需要做存储
        if (1 == bean.getOrderStatus()) {
            return;
        }
        prefHelper.saveString(bean.getOrderId(), bean.toJSON());
    }

    public void saveToMemoryCache(WAPayReportBean bean) {
        synchronized (memoryCache) {
            // A later bean for the same order ID replaces the earlier one.
            memoryCache.put(bean.getOrderId(), bean);
        }
    }

    public void unregisterReportObserver(WAPayReportObserver observer) {
        synchronized (reportObservable) {
            if (reportObservable.containsObserver(observer)) {
                reportObservable.unregisterObserver(observer);
            }
        }
    }

    /**
     * Its shouldRetry flag is the saveOnFailure argument passed to reportPurchase.
     */
    private class ReportTask extends AsyncTask<Void, Void, WAPayReportResult> {

        private WAPayReportBean reportBean;
        private boolean shouldRetry;
        private WACallback<WAPayReportResult> callback;

        public ReportTask(WAPayReportBean reportBean, boolean shouldRetry, WACallback<WAPayReportResult> callback) {
            super();
            this.reportBean = reportBean;
            this.shouldRetry = shouldRetry;
            this.callback = callback;
        }

        @Override
        protected WAPayReportResult doInBackground(Void... voids) {
            WAPayReportResult payReportResult = new WAPayReportResult();
            // Missing platform IDs become "" so that they add nothing to the signature and are
            // sent as empty values.
            String trxId = StringUtil.isEmpty(reportBean.getPlatformOrderId()) ? "" :
                    reportBean.getPlatformOrderId();
            String trxToken = StringUtil.isEmpty(reportBean.getPlatformPayToken()) ? "" :
                    reportBean.getPlatformPayToken();
            String extVerifyInfo = reportBean.getExtra("extVerifyInfo") == null ? "" :
                    String.valueOf(reportBean.getExtra("extVerifyInfo"));
            String channelPayType = reportBean.getExtra("channelPayType") == null ? "" :
                    String.valueOf(reportBean.getExtra("channelPayType"));
            StringBuilder builder = new StringBuilder();
            // The MD5 of this exact concatenation becomes "osign". Adding, removing or reordering
            // an append changes the digest. The app key goes into the hash but is never sent in
            // params.
            builder

                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())

                    .append(reportBean.getPlatform())

                    .append(channelPayType)

                    .append(WASdkProperties.getInstance().getClientId())
                    .append(reportBean.getOrderId())
                    .append(extVerifyInfo)
                    .append(reportBean.getPriceAmountMicros())

                    .append(WASdkVersion.SDK_VER)
                    .append("android")
                    .append(WASdkProperties.getInstance().getOS())

                    .append("android")
                    .append("android")

                    .append(reportBean.getServerId())
                    .append(reportBean.getGameUserId())
                    .append(reportBean.getOrderStatus())
                    .append(trxId)
                    .append(trxToken)
                    .append(reportBean.getUserId())
                    .append(reportBean.getChannelProductId())

                    ;
            String sign;

            try {
                sign = WAUtil.getMD5Hex(builder.toString());
            } catch (NoSuchAlgorithmException e1) {
                // A signing failure is reported as code 400, which onPostExecute treats as a
                // retryable failure.
                payReportResult.setCode(400);
                payReportResult.setOrderStatus(reportBean.getOrderStatus());
                payReportResult.setMessage("Report purchase request sign error:" + LogUtil.getStackTrace(e1));
                LogUtil.e(LogTags.TAG, "Report purchase request sign error:" + LogUtil.getStackTrace(e1));
                return payReportResult;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("sdkType", "android");
            params.put("runPlatform", "android");
            params.put("gamePlatform", "android");
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("channel", reportBean.getPlatform());
            params.put("channelPayType", channelPayType);
            params.put("gameUserId", reportBean.getGameUserId());
            params.put("userId", reportBean.getUserId());
            params.put("serverId", reportBean.getServerId());
            params.put("payAmountMicros", reportBean.getPriceAmountMicros());
            params.put("orderId", reportBean.getOrderId());
            params.put("trxId", trxId);
            params.put("trxToken", trxToken);
            params.put("extVerifyInfo", extVerifyInfo);
            params.put("status", reportBean.getOrderStatus());
            params.put("channelProductId", reportBean.getChannelProductId());
            params.put("osign", sign);

            try {
                HttpResult<String> result = HttpRequest.httpPostRequest(LogTags.TAG,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v8/pay/pay_result.do",
                        params);

                String responseData = result.getResponseData();
                // On HTTP 200 the code in the body decides the outcome. optInt and optString turn
                // missing fields into 0 and "", so a body without a code falls through to the
                // retry branch.
                if (HttpURLConnection.HTTP_OK == result.getResponseCode()) {
                    JSONObject resultObject = new JSONObject(responseData);
                    int code = resultObject.optInt("code");
                    String msg = resultObject.optString("msg");
                    int status = resultObject.optInt("status");
                    int noPostEvent = resultObject.optInt("noPostEvent");

                    payReportResult.setCode(code);
                    payReportResult.setMessage(msg);
                    payReportResult.setOrderStatus(status);
                    payReportResult.setNoPostEvent(noPostEvent);
                } else {
                    // The error body is still parsed as JSON. If it isn't JSON, the JSONException
                    // is caught below. The result code is forced to 400.
                    JSONObject resultObject = new JSONObject(responseData);
                    int code = resultObject.optInt("code");
                    String msg = resultObject.optString("message");
                    payReportResult.setCode(400);
                    payReportResult.setOrderStatus(reportBean.getOrderStatus());
                    payReportResult.setMessage("Report purchase http request error: " + code+"--"+msg);
                    LogUtil.e(LogTags.TAG, "Report purchase, http request error, response code:" + msg);
                }
            } catch (IOException | JSONException e) {
                // Network and parse errors also become 400, keeping the bean's own order status.
                payReportResult.setCode(400);
                payReportResult.setOrderStatus(reportBean.getOrderStatus());
                payReportResult.setMessage("Report purchase，Exception：" + LogUtil.getStackTrace(e));
                LogUtil.e(LogTags.TAG, "Report purchase，Exception：" + LogUtil.getStackTrace(e));
            }
            return payReportResult;
        }

        @Override
        protected void onPostExecute(WAPayReportResult payReportResult) {
            super.onPostExecute(payReportResult);
            // Runs on the main thread with the result from doInBackground.
            int code = payReportResult.getCode();
            switch (code) {
                case 200:
                    // 更新订单当前支付状态
                    reportBean.setOrderStatus(payReportResult.getOrderStatus());
                    reportBean.setNoPostEvent(payReportResult.getNoPostEvent());
                    // Both caches are cleared before observers and the callback are told about the
                    // success.
                    deleteFromMemoryCache(reportBean.getOrderId());
                    deleteFromDiskCache(reportBean.getOrderId());
                    reportObservable.notifyReportSuccess(reportBean);
                    if (callback != null) {
                        callback.onSuccess(200, payReportResult.getMessage(), payReportResult);
                    }
                    break;

                // A 4019 result schedules no retry and leaves both caches as they are.
                case 4019:
                    LogUtil.w(LogTags.TAG, "支付通知返回无效订单号，属于异常订单，不再重试上报");
                    reportObservable.notifyReportError(reportBean, false);
                    if (callback != null) {
                        callback.onError(400, payReportResult.getMessage(), payReportResult, null);
                    }
                    break;

                default:
                    // Every other code, including the 400 produced locally, is treated as a
                    // failure.
                    if (shouldRetry) {
                        long orderCreateTime = reportBean.getPurchaseTime();
                        // 从订单创建时间开始7天内的订单，才需要持续尝试去通知
                        if (System.currentTimeMillis() - orderCreateTime > 7 * 24 * 60 * 60 * 1000) {
                            // The window is 7*24*60*60*1000 = 604,800,000 ms. An older order is
                            // dropped from both caches, and the method returns without notifying
                            // observers or the callback.
                            deleteFromMemoryCache(reportBean.getOrderId());
                            deleteFromDiskCache(reportBean.getOrderId());
                            return;
                        }
                        // 下一次重试上报的定时
                        reportBean.setDuration(WAUtil.getNextReportPaymentDuration(reportBean.getDuration()));
                        // The bean is saved before the retry is scheduled, so RetryHandler finds
                        // it in memoryCache when the retry fires.
                        saveToMemoryCache(reportBean);
                        saveToDiskCache(reportBean);
                        retryReport(reportBean);
                    }
                    // Observers learn whether a retry was scheduled.
                    reportObservable.notifyReportError(reportBean, shouldRetry);
                    if (callback != null) {
                        callback.onError(400, payReportResult.getMessage(), payReportResult, null);
                    }
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                // A cancelled task reports onCancel only; the caches are left unchanged.
                callback.onCancel();
            }
        }

    }

}
