/*
 * Pulls the signed-in user's payment orders from the server and keeps them in memory and in a
 * preferences file, both keyed by order id. Once the server confirms them, it emits one payment
 * tracking event per order and drops each order from both stores. A round starts at
 * reportPendingOrders: OrderListTask posts the list query on a worker thread and merges the
 * returned orders on the main thread. OrderUpdateTask then posts every pending id and, on a 200
 * code, tracks and removes them. The reporting flag keeps rounds from overlapping, and
 * ReportHandler reruns a round after a configurable delay. init must run first, since the
 * preference helpers are created there.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单上报管理
 */

public class OrderReportManager {

    /**
     * Lazily created by getInstance under the class lock; all callers share this one manager and
     * its pending map.
     */
    private static OrderReportManager instance;

    /**
     * Orders awaiting confirmation, keyed by order id, so a second order with the same id replaces
     * the first. Mirrors the entries of cachePref; the two are updated together when orders arrive
     * and when they are confirmed.
     */
    private final Map<String, WAPayReportBean> pendingOrders = new HashMap<>();
    /**
     * Carries the delayed report message; see ReportHandler.
     */
    private final ReportHandler handler = new ReportHandler();

    /**
     * Weak reference to the application context, needed only to track payment events in
     * handleUpdateResult. If it has been cleared, confirmed orders stay pending for a later round.
     */
    private WeakReference contextRef = null;

    /**
     * Persists each pending order as JSON text under its order id, so orders survive a restart and
     * are reloaded by init.
     */
    private WASharedPrefHelper cachePref;
    /**
     * Holds the report flag and the delay in minutes read by reportPendingOrders and
     * scheduleReport.
     */
    private WASharedPrefHelper configPref;

    private boolean initialized = false;
    /**
     * True while a query-then-update round is in flight; cleared when the query fails or when the
     * update task finishes, whatever its result.
     */
    private boolean reporting = false;

    private OrderReportManager() {
    }

    public static OrderReportManager getInstance() {
        // The null check and the creation both happen under the class lock, so concurrent first
        // calls create a single instance.
        synchronized (OrderReportManager.class) {
            if (instance == null) {
                instance = new OrderReportManager();
            }
        }
        return instance;
    }

    /**
     * Only the first call creates the preference helpers and loads the cache; later calls just
     * replace a cleared context reference.
     */
    public void init(Context context) {
        if (initialized) {
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference(context.getApplicationContext());
            }
            return;
        }
        Context appContext = context.getApplicationContext();
        contextRef = new WeakReference(context.getApplicationContext());
        cachePref = WASharedPrefHelper.newInstance(appContext, "wa_web_pay_report_cache");
        configPref = WASharedPrefHelper.newInstance(appContext, "wa_sdk_config");
        // Loading before the flag is set means the pending map is filled before scheduleReport
        // accepts any call.
        loadCachedOrders();

        initialized = true;
    }

    /**
     * Rebuilds the in-memory set from every entry in the cache file. Values are cast to String
     * because saveOrder writes only JSON text. Empty values and ones fromJSON cannot parse (null)
     * are skipped, and entries are not written back.
     */
    private void loadCachedOrders() {
        pendingOrders.clear();
        Map<String, ?> cachedOrders = cachePref.getAll();
        for (String orderId : cachedOrders.keySet()) {
            String orderText = (String) cachedOrders.get(orderId);
            if (StringUtil.isEmpty(orderText)) {
                continue;
            }
            WAPayReportBean bean = WAPayReportBean.fromJSON(orderText);
            if (bean == null) {
                continue;
            }
            cacheOrder(bean);
        }
    }

    /**
     * startReporting and stopReporting are the only writers of the reporting flag.
     */
    private void startReporting() {
        reporting = true;
    }

    private void stopReporting() {
        reporting = false;
    }

    /**
     * cacheOrder and uncacheOrder lock the map itself and change memory only; saveOrder and
     * removeOrder handle the file.
     */
    private void cacheOrder(WAPayReportBean order) {
        synchronized (pendingOrders) {
            pendingOrders.put(order.getOrderId(), order);
        }
    }

    private void uncacheOrder(String orderId) {
        synchronized (pendingOrders) {
            pendingOrders.remove(orderId);
        }
    }

    private void saveOrder(WAPayReportBean order) {
        cachePref.saveString(order.getOrderId(), order.toJSON());
    }

    private void removeOrder(String orderId) {
        cachePref.remove(orderId);
    }

    /**
     * Runs the list query off the main thread, with the type as the task's single parameter.
     */
    private void queryOrderList(int type) {
        new OrderListTask().execute(new Integer[]{type});
    }

    /**
     * The ids go through the constructor, where they are copied, and the task itself gets an empty
     * parameter array.
     */
    private void updateOrderStatus(Set<String> orderIds) {
        new OrderUpdateTask(orderIds).execute(new String[0]);
    }

    /**
     * Starts a round only when the recharge-center parameter is 1 or 2 or the stored report flag
     * is true; otherwise nothing happens. If a round is already running, it defers by scheduling
     * another attempt instead of starting a second concurrent one.
     */
    public void reportPendingOrders() {
        if (reporting) {
            scheduleReport();
            return;
        }
        int rechargeCenterStatus = WASdkOnlineParameter.getInstance().getClientParameter().getIsRechargeCenterPay();
        // For example, a status of 0 with the flag unset skips the round. The same status after
        // scheduleReport has run goes ahead, because that call stores the flag as true.
        boolean isRCEnabled = rechargeCenterStatus == 1 || rechargeCenterStatus == 2;
        boolean paymentReportFlag = configPref.getBoolean("wa_sdk_payment_report_flag", false);
        LogUtil.d(LogTags.TAG, "non-native pay: do report action , isEnableRechargeCenterPay->" + isRCEnabled + ",isEnablePaymentReportFlag->" + paymentReportFlag);
        if (isRCEnabled || paymentReportFlag) {
            startReporting();
            LogUtil.d(LogTags.TAG, "non-native pay: query order list.");
            queryOrderList(WA_QUERY_TYPE_ALL);
        }
    }

    /**
     * Arms a single delayed retry. It does nothing before init or while a 0x100 message is already
     * queued, so repeated calls do not stack. It also stores the report flag as true, which makes
     * the next reportPendingOrders proceed even when the recharge-center check fails.
     */
    public void scheduleReport() {
        if (!initialized) {
            return;
        }
        if (handler.hasMessages(0x100)) {
            return;
        }
        configPref.saveBoolean("wa_sdk_payment_report_flag", true);
        int delay = configPref.getInt("wa_sdk_payment_report_time", 15);
        LogUtil.d(LogTags.TAG, "non-native pay: start delay report , delay time:" + delay + " min & enable report flag");
        // The stored value is in minutes; the default 15 gives 15 * 60 * 1000 = 900000 ms.
        handler.sendEmptyMessageDelayed(0x100, delay * 60 * 1000);
    }

    /**
     * doInBackground runs queryOrders on a worker thread, and onPostExecute hands the result to
     * handleQueryResult on the main thread, where the pending map and the flag are changed.
     */
    private class OrderListTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return queryOrders((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleQueryResult((PayOrderResult) result);
        }

        protected PayOrderResult queryOrders(Integer... params) {
            PayOrderResult result = new PayOrderResult();
            // At least WA_QUERY_PARAM_COUNT (one) value is required; only the first, the query
            // type, is used.
            if (params == null || params.length < WA_QUERY_PARAM_COUNT) {
                result.setCode(WA_QUERY_INNER_ERROR_CODE);
                result.setMessage("Parameter error.");
                return result;
            }
            int orderType = params[0];
            // The signature input is app id, app key, client id, SDK version, query type and user
            // id, concatenated in this order. The app key goes into the MD5 but is not itself
            // sent.
            String dataStr = (WASdkProperties.getInstance().getSdkAppId() + WASdkProperties.getInstance().getSdkAppKey() + WASdkProperties.getInstance().getClientId() + WASdkVersion.SDK_VER + orderType + WASdkProperties.getInstance().getUserId());
            String sign;
            try {
                sign = WAUtil.getMD5Hex(dataStr);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "non-native pay: order list request sign error:" + LogUtil.getStackTrace(e));
                // Returns without making a request and without setting a code or message here.
                return result;
            }
            Map map = new HashMap();
            map.put(WA_QUERY_KEY_APP_ID, WASdkProperties.getInstance().getSdkAppId());
            map.put(WA_QUERY_KEY_CLIENT_ID, WASdkProperties.getInstance().getClientId());
            map.put(WA_QUERY_KEY_SDK_VER, WASdkVersion.SDK_VER);
            map.put(WA_QUERY_KEY_USER_ID, WASdkProperties.getInstance().getUserId());
            map.put(WA_QUERY_KEY_QUERY_TYPE, orderType);
            map.put(WA_QUERY_KEY_OSIGN, sign);

            try {
                HttpResult<String> resultData = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + WA_QUERY_URL, map);
                String data = resultData.getResponseData();
                LogUtil.d(LogTags.TAG, "non-native pay: order list ，response data：" + data);
                // There are two levels of status: the HTTP code must be 200, and then the JSON
                // code field must equal RESULT_OK before the order array is read. Any other HTTP
                // code, and any IO or JSON parse failure, is reported as 400.
                if (HttpURLConnection.HTTP_OK == resultData.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt(WA_QUERY_KEY_RESULT_CODE);
                    String message = jsonObject.optString(WA_QUERY_KEY_RESULT_MESSAGE);
                    result.setCode(code);
                    result.setMessage(message);
                    if (RESULT_OK == code) {
                        JSONArray jsonArray = jsonObject.optJSONArray(WA_QUERY_KEY_ORDER_LIST);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemData = jsonArray.optJSONObject(i);
                                // Entries that are not JSON objects are skipped.
                                if (itemData == null) {
                                    continue;
                                }
                                WAPayReportBean order = new WAPayReportBean();
                                // optString and optLong fill missing fields with empty text or 0
                                // rather than failing.
                                order.setOrderId(itemData.optString(WA_QUERY_KEY_ORDER_ID));
                                // Stored under the extra key productName, the same text as
                                // WA_QUERY_KEY_PRODUCT_NAME, which handleUpdateResult uses to read
                                // it back.
                                order.putExtra("productName", itemData.optString(WA_QUERY_KEY_PRODUCT_NAME));
                                order.setDefaultAmountMicros(itemData.optLong(WA_QUERY_KEY_DEFAULT_AMOUNT_MICROS));
                                order.setDefaultCurrency(itemData.optString(WA_QUERY_KEY_DEFAULT_CURRENCY));
                                order.setPlatform(itemData.optString(WA_QUERY_KEY_CHANNEL));
                                order.setVirtualCoinAmount(itemData.optLong(WA_QUERY_KEY_GAME_AMOUNT));
                                order.setVirtualCurrency(itemData.optString(WA_QUERY_KEY_GAME_CURRENCY));
                                result.addOrder(order);
                            }
                        }
                    }
                } else {
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }
            } catch (IOException | JSONException e) {
                LogUtil.e(LogTags.TAG, "non-native pay: order list ，IOException：" + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Http request error.");
            }
            return result;
        }

        /**
         * A failed query ends the round. On success, each returned order goes into memory and the
         * cache file. Then every pending id, including ones loaded from the file at init, is sent
         * for confirmation. With no ids at all, the update task returns 400 and the round ends
         * there.
         */
        protected void handleQueryResult(PayOrderResult result) {
            super.onPostExecute(result);
            if (result.getCode() != RESULT_OK) {
                stopReporting();
            } else {
                List<WAPayReportBean> orderList = result.getOrderData();
                for (WAPayReportBean order : orderList) {
                    cacheOrder(order);
                    saveOrder(order);
                }
                LogUtil.d(LogTags.TAG, "non-native pay: request report order list. size-> " + pendingOrders.keySet().size());
                updateOrderStatus(pendingOrders.keySet());
            }
        }
    }

    /**
     * Posts a comma-joined list of order ids and, when the server answers with code 200, emits
     * tracking events and clears those orders.
     */
    private class OrderUpdateTask extends AsyncTask {

        /**
         * A private copy, so orders added to the pending map after the task starts are not part of
         * this request or of its cleanup.
         */
        private final Set<String> orderIds = new HashSet<>();

        public OrderUpdateTask(Set<String> orderIds) {
            this.orderIds.addAll(orderIds);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updateOrders((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUpdateResult((WAResult) result);
        }

        protected WAResult updateOrders(String... params) {
            WAResult result = new WAResult();
            if (orderIds.isEmpty()) {
                result.setCode(400);
                result.setMessage("No order to update");
                return result;
            }
            // Joins ids with commas and strips the trailing one: ids A and B first give "A,B," and
            // then "A,B". HashSet order is unspecified, but the same string goes into both the
            // signature and the orderIds parameter.
            StringBuilder builder = new StringBuilder();
            for (Object orderId : orderIds) {
                builder.append(orderId);
                builder.append(",");
            }
            builder.deleteCharAt(builder.lastIndexOf(","));
            String orderList = builder.toString();
            // Same signature layout as the list query, with the joined id list in place of the
            // query type.
            String dataStr = (WASdkProperties.getInstance().getSdkAppId() + WASdkProperties.getInstance().getSdkAppKey() + WASdkProperties.getInstance().getClientId() + WASdkVersion.SDK_VER + orderList + WASdkProperties.getInstance().getUserId());
            String sign;
            try {
                sign = WAUtil.getMD5Hex(dataStr);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "non-native pay: update order request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }
            Map map = new HashMap();
            map.put(WA_QUERY_KEY_APP_ID, WASdkProperties.getInstance().getSdkAppId());
            map.put(WA_QUERY_KEY_CLIENT_ID, WASdkProperties.getInstance().getClientId());
            map.put(WA_QUERY_KEY_SDK_VER, WASdkVersion.SDK_VER);
            map.put(WA_QUERY_KEY_USER_ID, WASdkProperties.getInstance().getUserId());
            map.put(WA_QUERY_KEY_ORDER_IDS, orderList);
            map.put(WA_QUERY_KEY_OSIGN, sign);

            try {
                HttpResult<String> resultData = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + WA_UPDATE_URL, map);
                String data = resultData.getResponseData();
                LogUtil.d(LogTags.TAG, "non-native pay: update order ，response data：" + data);
                // Unlike the list query, only the code and message are read from the body.
                if (HttpURLConnection.HTTP_OK == resultData.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt(WA_QUERY_KEY_RESULT_CODE);
                    String message = jsonObject.optString(WA_QUERY_KEY_RESULT_MESSAGE);
                    result.setCode(code);
                    result.setMessage(message);
                } else {
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }
            } catch (IOException | JSONException e) {
                LogUtil.e(LogTags.TAG, "non-native pay:update order list ，IOException：" + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Http request error.");
            }
            return result;
        }

        /**
         * On code 200 with a live context, each id in the copied set gets one ghw_payment event,
         * whose value and currencyAmount are the micros amount converted by microsToDollar. Each
         * order is then removed from memory and from the file, so it is not reported again. Any
         * other outcome keeps the orders for a later round.
         */
        protected void handleUpdateResult(WAResult result) {
            super.onPostExecute(result);
            if (result.getCode() == RESULT_OK) {
                WAPayReportBean order;
                Context context = (Context) contextRef.get();
                if (context != null) {
                    for (String orderId : orderIds) {
                        order = pendingOrders.get(orderId);
                        new WAEvent.Builder()
                                .setDefaultEventName("ghw_payment")
                                .setDefaultValue(WAUtil.microsToDollar(order.getDefaultAmountMicros()))
                                .addDefaultEventValue("transactionId", orderId)
                                .addDefaultEventValue("paymentType", order.getPlatform())
                                .addDefaultEventValue("currencyType", order.getDefaultCurrency())
                                .addDefaultEventValue("currencyAmount", WAUtil.microsToDollar(order.getDefaultAmountMicros()))
                                .addDefaultEventValue("virtualCoinAmount", order.getVirtualCoinAmount())
                                .addDefaultEventValue("virtualCurrency", order.getVirtualCurrency())
                                .addDefaultEventValue("iapName", order.getExtra(WA_QUERY_KEY_PRODUCT_NAME))
                                .addDefaultEventValue("iapAmount", 1)
                                .addDefaultEventValue("level", WASdkProperties.getInstance().getLevel())
                                .disableChannel("WINGA")
                                .build()
                                .track(context);
                        // Removal follows tracking, so an order leaves both stores only after its
                        // event has been tracked.
                        uncacheOrder(orderId);
                        removeOrder(orderId);
                        LogUtil.d(LogTags.TAG, "non-native pay: push event order->" + orderId);
                    }
                }
            }
            // Reached on every path, so a failed update does not leave the manager stuck in the
            // reporting state.
            stopReporting();
        }
    }

    /**
     * Bound to the main looper, so a delayed report runs on the same thread as the AsyncTask
     * callbacks that change the pending map and the flag.
     */
    private class ReportHandler extends Handler {

        public ReportHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // 0x100 is the only message scheduleReport sends.
            if (msg.what == 0x100) {
                reportPendingOrders();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sent as queryType by the list query.
     */
    private static final int WA_QUERY_TYPE_ALL = 1;

    /**
     * Code set when queryOrders gets too few parameters; the network failure paths use the literal
     * 400.
     */
    private static final int WA_QUERY_INNER_ERROR_CODE = 400;

    /**
     * Request parameter names shared by both endpoints; queryType goes only to the list query and
     * orderIds only to the update.
     */
    private static final String WA_QUERY_KEY_APP_ID = "appId";
    private static final String WA_QUERY_KEY_CLIENT_ID = "clientId";
    private static final String WA_QUERY_KEY_SDK_VER = "sdkVer";
    private static final String WA_QUERY_KEY_USER_ID = "userId";
    private static final String WA_QUERY_KEY_QUERY_TYPE = "queryType";
    private static final String WA_QUERY_KEY_OSIGN = "osign";
    private static final String WA_QUERY_KEY_ORDER_IDS = "orderIds";

    /**
     * Field names read from the list response and from each of its entries.
     */
    private static final String WA_QUERY_KEY_ORDER_LIST = "orderIdList";
    private static final String WA_QUERY_KEY_ORDER_ID = "orderId";
    private static final String WA_QUERY_KEY_DEFAULT_AMOUNT_MICROS = "defaultAmountMicros";
    private static final String WA_QUERY_KEY_DEFAULT_CURRENCY = "defaultCurrency";
    private static final String WA_QUERY_KEY_PRODUCT_NAME = "productName";
    private static final String WA_QUERY_KEY_CHANNEL = "channel";
    private static final String WA_QUERY_KEY_GAME_AMOUNT = "gameAmount";
    private static final String WA_QUERY_KEY_GAME_CURRENCY = "gameCurrency";

    /**
     * Envelope fields read from both responses.
     */
    private static final String WA_QUERY_KEY_RESULT_CODE = "code";
    private static final String WA_QUERY_KEY_RESULT_MESSAGE = "msg";

    private static final int WA_QUERY_PARAM_COUNT = 1;

    /**
     * Success value of the JSON code field, not of the HTTP status.
     */
    private static final int RESULT_OK = 200;

    /**
     * Both paths are appended to the SDK request base URL.
     */
    private static final String WA_QUERY_URL = "/v2/pay/order_list.do";

    private static final String WA_UPDATE_URL = "/v2/pay/clt_status_done.do";
}
