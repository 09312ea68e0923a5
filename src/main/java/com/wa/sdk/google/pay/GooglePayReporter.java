/*
 * Recovers Google Play in-app purchases that were paid but never fully reported, reports them
 * through the pay component, then consumes them one at a time. After a login,
 * queryUnconsumedPurchases matches each unconsumed purchase against the pay component's cached
 * reports. It either resends the cached report or, through checkUnusualOrder, fetchPriceAndReport
 * and reportPurchase, rebuilds one from the product price and the server's last order.
 * syncManualConsume separately fetches product ids from the server and consumes matching
 * purchases. Report results return through PayReportObserver, which fills pendingPurchases and
 * pendingReports; consumeNextPurchase drains the queue serially under the consuming flag. init
 * must run first, since payComponent, prefHelper and contextRef are set only there.
 */
package com.wa.sdk.google.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.CryptoUtil;
import com.wa.sdk.google.GoogleSdkInfo;
import com.wa.sdk.google.LastOrderQuery;
import com.wa.sdk.google.LastOrderResult;
import com.wa.sdk.google.LogTags;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.observer.WAUserObserver;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 谷歌支付补单
 */
public class GooglePayReporter {

    /**
     * Shared instance, created lazily in getInstance; PayReportObserver and UserLoginObserver hold
     * this same object.
     */
    private static GooglePayReporter instance;

    /**
     * 待消耗的购买队列
     */
    private final Deque<Purchase> pendingPurchases = new ArrayDeque<>();
    /**
     * 上下文对象
     */
    private WeakReference contextRef;
    /**
     * 支付组件
     */
    private WAIPay payComponent;
    /**
     * SDK配置信息存储
     */
    private WASharedPrefHelper prefHelper;

    /**
     * Private so that getInstance is the only way to obtain the reporter.
     */
    private GooglePayReporter() {
    }

    /**
     * 获取补单对象 单例模式
     */
    public static GooglePayReporter getInstance() {
        // The null check and the creation share the class lock, so two threads making the first
        // call at once still create only one reporter.
        synchronized (GooglePayReporter.class) {
            if (instance == null) {
                instance = new GooglePayReporter();
            }
        }

        return instance;
    }

    /**
     * 是否完成初始化
     */
    public boolean initialized = false;

    /**
     * 支付数据上报结果监听回调
     */
    private WAPayReportObserver payReportObserver = new PayReportObserver(this);

    /**
     * 用户登录结果回调监听
     */
    private final WAUserObserver userObserver = new UserLoginObserver(this);

    /**
     * 待做支付事件埋点的上报数据，以平台订单号为键
     */
    final Map<String, WAPayReportBean> pendingReports = new HashMap<>();
    /**
     * 谷歌消费队列是否正在消费
     */
    boolean consuming = false;

    /**
     * 谷歌商品购买重新上报
     */
    private static void reportPurchase(final Purchase purchase, final long priceAmount) {
        // Blocking server lookup of the last SDK order for this purchase. It runs on the
        // WAExecutor thread started by fetchPriceAndReport, and the returned code selects one of
        // three branches.
        LastOrderResult lastOrderResult = new LastOrderQuery().queryLastOrder(purchase);
        // Code 200: the server found the order, so its server id, order id, default amount, coin
        // amount and currency fill the report.
        if (lastOrderResult.getCode() == 200) {

            WAPayReportBean payReportBean;
            String userId = WASdkProperties.getInstance().getUserId();
            final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null && !StringUtil.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                userId = CryptoUtil.decrypt("ACCOUNT_ID_KEY_PLACEHOLDER", accountIdentifiers.getObfuscatedAccountId());
            }
            // The last argument is the pay status; 1 is passed here and in the 4074 branch, and
            // the report helpers set order status 1 again before sending.
            payReportBean = new WAPayReportBean(
                    "GOOGLE",
                    userId,
                    lastOrderResult.getServerId(),
                    lastOrderResult.getOrderId(),
                    lastOrderResult.getDefaultAmountMicro(),
                    priceAmount,
                    lastOrderResult.getVirtualCoinAmount(),
                    lastOrderResult.getVirtualCurrency(),
                    1);
            payReportBean.setPlatformOrderId(purchase.getOrderId());
            payReportBean.setPlatformPayToken(purchase.getPurchaseToken());
            payReportBean.setGameUserId(lastOrderResult.getGameUserId());
            // The Purchase travels as an extra so that PayReportObserver can get it back and
            // enqueue it for consumption once the report result arrives.
            payReportBean.putExtra("extra_google_purchase", purchase);
            payReportBean.setProductName(lastOrderResult.getProductName());
            payReportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
            // extVerifyInfo carries the raw purchase JSON and signature; only this branch adds
            // googleAbnormal. If building the JSON fails, the report is still sent, just without
            // extVerifyInfo.
            try {
                JSONObject obj = new JSONObject();
                obj.putOpt("purchaseData", purchase.getOriginalJson());
                obj.putOpt("dataSignature", purchase.getSignature());
                obj.putOpt("googleAbnormal", "1");
                payReportBean.putExtra("extVerifyInfo", obj.toString());
            } catch (JSONException e) {
                LogUtil.e(LogTags.tagPrefix, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
            final WAPayReportBean finalBean = payReportBean;
            // Posting to the main looper moves the send off the executor thread, so sendReport
            // runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reportPaidBean(finalBean);
                }
            });
        } else if (lastOrderResult.getCode() == 4074) {
            String serverId = WASdkProperties.getInstance().getServerId();
            String userId = WASdkProperties.getInstance().getUserId();
            // Only this branch sets a channel product id; it uses the first product of the
            // purchase.
            String channelProductId = purchase.getProducts().get(0);
            final WAPayReportBean payReportBean = new WAPayReportBean(
                    "GOOGLE",
                    userId,
                    serverId,
                    "",
                    0L,
                    priceAmount,
                    0L,
                    "",
                    1);
            payReportBean.setPlatformOrderId(purchase.getOrderId());
            payReportBean.setPlatformPayToken(purchase.getPurchaseToken());
            payReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
            payReportBean.putExtra("extra_google_purchase", purchase);
            payReportBean.setProductName(lastOrderResult.getProductName());
            payReportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
            payReportBean.setChannelProductId(channelProductId);
            try {
                JSONObject obj = new JSONObject();
                obj.putOpt("purchaseData", purchase.getOriginalJson());
                obj.putOpt("dataSignature", purchase.getSignature());
                payReportBean.putExtra("extVerifyInfo", obj.toString());
            } catch (JSONException e) {
                LogUtil.e(LogTags.tagPrefix, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
            LogUtil.d(LogTags.tagPrefix, "查询不到最近一笔订单，开始兑换码流程:" + payReportBean);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reportCompletedBean(payReportBean);
                }
            });
        } else {
            // Any other code reports nothing; the purchase stays unconsumed and can be picked up
            // again by a later queryUnconsumedPurchases.
            LogUtil.e(LogTags.tagPrefix, "GooglePay Reporter", "获取最后一笔订单异常：" + lastOrderResult.getMessage());
        }
    }

    /**
     * 商品详情查询回调，取得价格后在后台线程重新上报
     */
    private static void fetchPriceAndReport(final Purchase purchase, final BillingResult queryRes, List<ProductDetails> details) {
        // 0: 查询成功
        if (queryRes.getResponseCode() == 0) {
            // With no product details there is no price, and the purchase is left alone.
            if (details == null || details.isEmpty()) {
                return;
            }
            ProductDetails details0 = details.get(0);
            ProductDetails.OneTimePurchaseOfferDetails price0 = details0.getOneTimePurchaseOfferDetails();
            // Prices are in micros, for example 990000 for 0.99. A product without a one-time
            // offer is reported with price 0.
            long priceAmount = price0 != null ? price0.getPriceAmountMicros() : 0L;

            if (price0 == null) {
                LogUtil.e(LogTags.tagPrefix, "OneTimePurchaseOfferDetails 为空，商品：" + details0.getProductId());
            }
            final long price = priceAmount;
            // reportPurchase makes a blocking HTTP call, so it runs on the executor instead of the
            // billing callback thread. A non-zero query response code drops the purchase without a
            // log.
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    reportPurchase(purchase, price);
                }
            });
        }
    }

    /**
     * 查询未消耗商品列表回调
     */
    private void onUnconsumedPurchasesQueried(
            BillingResult queryRes,
            List<Purchase> purchases) {
        // 0: 查询成功
        if (queryRes.getResponseCode() == 0) {
            LogUtil.d(LogTags.tagPrefix, "GooglePay Reporter", "query unconsumed purchases success, unconsumed size: " + purchases.size());
            if (!purchases.isEmpty()) {
                // Indexes the cached reports by Play order id, keeping only GOOGLE reports with
                // order status 1 and a non-empty platform order id. When two reports share an id,
                // the later one overwrites the earlier.
                Map<String, WAPayReportBean> cachedPayReports = new HashMap<>();
                for (WAPayReportBean payReportBean : payComponent.getPayReporterMemoryCache().values()) {
                    String platformOrderId = payReportBean.getPlatformOrderId();
                    int orderStatus = payReportBean.getOrderStatus();
                    if ("GOOGLE".equals(payReportBean.getPlatform()) && orderStatus == 1 && !TextUtils.isEmpty(platformOrderId)) {
                        cachedPayReports.put(platformOrderId, payReportBean);
                    }
                }
                for (Purchase p : purchases) {
                    WAPayReportBean payReportBean = cachedPayReports.get(p.getOrderId());
                    // 2: Pending 状态
                    if (p.getPurchaseState() == 2) {
                        LogUtil.w(LogTags.tagPrefix, "忽略未消耗的Pending订单, OriginalJson：" + p.getOriginalJson());
                    } else if (payReportBean == null || TextUtils.isEmpty(payReportBean.getOrderId())) {
                        AccountIdentifiers accountIdentifiers = p.getAccountIdentifiers();
                        String userId = WASdkProperties.getInstance().getUserId();
                        if (accountIdentifiers != null && !StringUtil.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                            userId = CryptoUtil.decrypt("ACCOUNT_ID_KEY_PLACEHOLDER", accountIdentifiers.getObfuscatedAccountId());
                        }
                        // The server lookup needs a real user id; an empty id or "-1" skips the
                        // purchase.
                        if (!TextUtils.isEmpty(userId) && !"-1".equals(userId)) {
                            checkUnusualOrder(p, GooglePayManager.getInstance().getBillingClient());
                        } else {
                            LogUtil.w(LogTags.tagPrefix, "缺少userId，跳过获取最近订单后续过程");
                        }
                    } else {
                        // A complete cached report is simply sent again with stbReport true; its
                        // result comes back through PayReportObserver.
                        getInstance().sendReport(payReportBean, true, null);
                    }
                }
            }
        } else {
            LogUtil.e(LogTags.tagPrefix, "未消耗查询失败: " + queryRes.getDebugMessage());
        }
    }

    /**
     * 上报数据
     */
    private static void reportPaidBean(WAPayReportBean payReportBean) {
        // Order status 1 is what makes PayReportObserver.onReportSuccess enqueue the purchase for
        // consumption.
        payReportBean.setOrderStatus(1);
        getInstance().sendReport(payReportBean, true, null);
    }

    /**
     * 处理需要手动消费掉的商品
     * @param needConsumeList 需要消费的商品
     */
    private void consumeInAppProducts(final List<String> needConsumeList) {
        // A null or empty list returns before any billing query is made.
        if (needConsumeList == null || needConsumeList.size() == 0) {
            return;
        }
        QueryPurchasesParams queryParam = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        final GooglePayReporter reporter = this;
        // Queries the in-app purchases the device currently owns; the matching and consuming
        // happen in consumeMatchingPurchases.
        GooglePayManager.getInstance().getBillingClient().queryPurchasesAsync(queryParam,
                (queryRes, purchases) -> reporter.consumeMatchingPurchases(needConsumeList, queryRes, purchases));
    }

    /**
     * 筛选并消费匹配的商品
     * @param needConsumeList 需要消费的商品列表
     * @param queryRes        查询结果
     * @param purchases       购买列表
     */
    private void consumeMatchingPurchases(final List<String> needConsumeList,
                                          BillingResult queryRes,
                                          List<Purchase> purchases) {
        // A failed query or an empty result consumes nothing.
        if (queryRes.getResponseCode() == 0 && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                // The first entry of getProducts() is treated as the product id here and in the tracking
                // methods; a purchase with an empty list would throw.
                String productId = purchase.getProducts().get(0);
                if (needConsumeList.contains(productId)) {
                    // Each purchase is queued and tracked; no pendingReports entry is added here,
                    // unlike on the report-result path.
                    enqueuePurchase(purchase);
                    trackIapTransaction(purchase);
                }
            }
        }
    }

    /**
     * 消耗需手动消耗的GooglePlay商品
     */
    final void syncManualConsume() {
        // The request fields: SDK version, platform strings, client, app and user ids, plus the
        // signature built below.
        Map<String, Object> params = new TreeMap<>();
        String sdk_ver = GoogleSdkInfo.version;
        String os = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String userId = WASdkProperties.getInstance().getUserId();
        // The signature is the MD5 hex of these values joined in this exact order. The app key
        // enters only the signature and is not sent as a parameter.
        StringBuilder assembly = new StringBuilder();
        assembly.append(appId)
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(clientId)
                .append(sdk_ver)
                .append("android")
                .append(os)
                .append("android")
                .append("android")
                .append(userId)
                .append("GOOGLE");
        String sign;
        try {
            sign = WAUtil.getMD5Hex(assembly.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.tagPrefix, "GooglePay Reporter", "手动消耗sign异常：" + LogUtil.getStackTrace(e));
            // If MD5 is unavailable, the request is still sent with an empty signature.
            sign = "";
        }
        params.put("sdkVer", sdk_ver);
        params.put("sdkType", "android");
        params.put("os", os);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("clientId", clientId);
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("platform", "GOOGLE");
        params.put("osign", sign);

        try {
            String request_url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/pay/get_finish_products.do";
            // Blocking POST; UserLoginObserver calls this method on its own thread for that
            // reason.
            HttpResult result = HttpRequest.httpPostRequest(LogTags.tagPrefix, request_url, params);
            if (200 == result.getResponseCode()) {
                String responseBodyString = (String) result.getResponseData();
                JSONObject responseBody = new JSONObject(responseBodyString);
                int code = responseBody.optInt("code");
                if (code == 200) {
                    long time = 0;
                    if (responseBody.has("time")) {
                        time = responseBody.optLong("time");
                    }
                    // A missing or zero time means there is nothing to process.
                    if (time == 0) {
                        return;
                    }
                    // The stored time is per user. An equal time means this list was already
                    // handled; the new time is saved before any consumption is attempted.
                    String key = "last_consume_time_" + userId;
                    // Uses the context from init; a null contextRef or cleared reference throws,
                    // and the outer catch logs it.
                    WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(((Context) contextRef.get()).getApplicationContext(), "hand_consume_config");
                    // 若该时间戳与之前一致，代表已经处理过，则结束
                    if (prefHelper.getLong(key, 0) == time) {
                        return;
                    } else {
                        prefHelper.saveLong(key, time);
                    }
                    JSONArray productIds = responseBody.optJSONArray("productIds");
                    if (productIds == null) {
                        return;
                    }
                    List<String> needConsumeList = new ArrayList<>();
                    // An empty array only records the time; nothing is consumed.
                    if (productIds.length() > 0) {
                        for (int i = 0; i < productIds.length(); i++) {
                            needConsumeList.add(productIds.getString(i));
                        }
                        LogUtil.d(LogTags.tagPrefix, "开始手动消耗商品：" + needConsumeList);
                        consumeInAppProducts(needConsumeList);
                    }
                } else {
                    LogUtil.e(LogTags.tagPrefix, "GooglePay Reporter", "手动消耗请求错误:" + code);
                }
            } else {
                LogUtil.e(LogTags.tagPrefix, "GooglePay Reporter", "手动消耗请求错误：" + result.getResponseCode());
            }
        } catch (Exception e) {
            // JSON, HTTP and context errors all end here and are only logged.
            LogUtil.e(LogTags.tagPrefix, "GooglePay Reporter", "手动消耗过程发生异常：" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * 埋点方法：手动消耗交易事件
     */
    private void trackIapTransaction(Purchase purchase) {
        String userId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String productId = purchase.getProducts().get(0);
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("userId", userId);
        extraMap.put("serverId", serverId);
        extraMap.put("iapId", productId);
        // The context is held weakly; if it has been collected, the event is skipped.
        Context context = (Context) contextRef.get();
        if (context != null) {
            WATrackProxy.trackEvent(context,
                    new WAEvent.Builder()
                            .setChannelEventName("WINGA", "iap_self_hand_transaction_event ")
                            .setDefaultEventValues(extraMap).build());
        }
    }

    /**
     * 上报兑换码数据
     */
    private static void reportCompletedBean(WAPayReportBean payReportBean) {
        // Sets order status 1 so that, after a successful report, PayReportObserver enqueues the
        // purchase for consumption.
        payReportBean.setOrderStatus(1);
        getInstance().sendReport(payReportBean, true, null);
    }

    /**
     * 消耗队列中的下一笔购买
     */
    final void consumeNextPurchase() {
        // Keeps at most one consumeAsync in flight; the flag is set below, and a call while it is
        // true leaves the queue for a later call.
        if (consuming) {
            return;
        }

        if (pendingPurchases.isEmpty()) {
            return;
        }

        Purchase purchase = pendingPurchases.pollFirst();
        if (purchase == null) {
            return;
        }

        if (!GooglePayManager.getInstance().isBillingConnected()) {
            return;
        }

        consuming = true;

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // The result is handled by ConsumeResponseHandler, which receives this reporter, the
        // purchase and the params.
        GooglePayManager.getInstance().getBillingClient().consumeAsync(consumeParams, new ConsumeResponseHandler(this, purchase, consumeParams));
    }

    /**
     * 支付事件埋点
     *
     * @param purchase 交易结果信息
     */
    final void trackPaymentEvent(Purchase purchase) {
        // pendingReports is keyed by Play order id, which PayReportObserver stores from the bean's
        // platform order id.
        WAPayReportBean payReportBean = pendingReports.get(purchase.getOrderId());
        if (payReportBean != null) {
            try {
                // Returning here still runs the finally block, so the entry is removed without
                // tracking.
                if (payReportBean.getNoPostEvent() == 1) {
                    LogUtil.w(LogTags.tagPrefix, "NoPostEvent为 1 不上报 ghw_payment");
                    return;
                }
                String userId = payReportBean.getUserId();
                String serverId = payReportBean.getServerId();
                String orderId = payReportBean.getOrderId();
                String defaultCurrency = payReportBean.getDefaultCurrency();
                // Converts micros to a currency value, for example 990000 to 0.99; this value is
                // both the event value and currencyAmount.
                float defaultPriceAmount = WAUtil.microsToDollar(payReportBean.getDefaultAmountMicros());
                long vcAmount = payReportBean.getVirtualCoinAmount();
                String vcName = payReportBean.getVirtualCurrency();
                String productId = purchase.getProducts().get(0);
                String productName = payReportBean.getProductName();
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("userId", userId);
                extraMap.put("serverId", serverId);
                extraMap.put("transactionId", orderId);
                extraMap.put("paymentType", "GOOGLE");
                extraMap.put("currencyType", defaultCurrency);
                extraMap.put("currencyAmount", defaultPriceAmount);
                extraMap.put("virtualCoinAmount", vcAmount);
                extraMap.put("virtualCurrency", vcName);
                extraMap.put("iapId", productId);
                extraMap.put("iapName", productName);
                extraMap.put("iapAmount", 1);
                extraMap.put("level", WASdkProperties.getInstance().getLevel());
                Context context = (Context) contextRef.get();
                if (context != null) {
                    WATrackProxy.trackEvent(context,
                            new WAEvent.Builder()
                                    .setDefaultEventName("ghw_payment")
                                    .setDefaultValue(defaultPriceAmount)
                                    .setDefaultEventValues(extraMap)
                                    .disableChannel("WINGA")
                                    .build());
                }

                // An optional tracking component is looked up by name, and its class is called by
                // reflection with seven strings. They are the product name twice, a text such as
                // "USD 0.99", the currency, the product id, the purchase JSON and the signature.
                // Any failure is only logged.
                WAComponent chartboostComponent = WASdkProperties.getInstance().getComponent("CHARTBOOST", "TRA");
                if (chartboostComponent != null) {
                    try {
                        Class currencyClazz = Class.forName(chartboostComponent.getValue());
                        Method trackPayMethod = currencyClazz.getMethod("trackInAppGooglePlayPurchaseEvent",
                                String.class,
                                String.class,
                                String.class,
                                String.class,
                                String.class,
                                String.class,
                                String.class);
                        trackPayMethod.setAccessible(true);
                        trackPayMethod.invoke(currencyClazz.newInstance(),
                                productName,
                                productName,
                                (defaultCurrency + " " + defaultPriceAmount),
                                defaultCurrency,
                                purchase.getProducts().get(0),
                                purchase.getOriginalJson(),
                                purchase.getSignature());
                    } catch (Exception e) {
                        LogUtil.e(LogTags.tagPrefix, "WAGGPay--Chartboost track not supported");
                        LogUtil.e(LogTags.tagPrefix, "WAGGPay--exception:" + LogUtil.getStackTrace(e));
                    }
                } else {
                    LogUtil.v(LogTags.tagPrefix, "Chartboost未集成，该渠道不上报支付事件");
                }
            } catch (Exception ep) {
                LogUtil.e(LogTags.tagPrefix, "GooglePay Reporter", "事件采集异常：" + LogUtil.getStackTrace(ep));
            } finally {
                // Removing the entry on every path means each order is tracked at most once.
                pendingReports.remove(purchase.getOrderId());
            }
        } else {
            pendingReports.remove(purchase.getOrderId());
        }
    }

    /**
     * Needs to run before reportResult, checkUnusualOrder and the billing callbacks, which rely on
     * the state it sets.
     */
    public void init(Context context) {
        // prefHelper is created on the first call even if initialization later finds no pay
        // component.
        if (prefHelper == null) {
            prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }
        // Repeat calls change nothing except replacing a cleared context reference.
        if (initialized) {
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference<>(context);
            }
            return;
        }

        contextRef = new WeakReference<>(context);
        // The pay component may be null; sendReport then answers every report with error 400
        // through the callback.
        payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (payComponent != null) {
            payComponent.initializePayReporter(context);
            // Registering the observer routes every report result to PayReportObserver, which
            // drives consumption.
            payComponent.registerReportPurchaseObserver(payReportObserver);
        }
        initialized = true;

        // initialized is already true at this point, so any login result delivered after
        // registration schedules the unconsumed-purchase query.
        WAIUser userComponent = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userComponent != null) {
            userComponent.registerUserObserver(userObserver);
        }
    }

    /**
     * A null purchase is ignored. Purchases are appended at the tail and consumed in FIFO order,
     * and each append tries to start consumption.
     */
    protected void enqueuePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        pendingPurchases.offerLast(purchase);
        consumeNextPurchase();
    }

    public void checkUnusualOrder(Purchase purchase, BillingClient billingClient) {
        // The mode comes from wa_sdk_config and defaults to 0; only 1 or 3 enable recovery, and
        // any other value does nothing.
        int model = prefHelper.getInt("sp_key_unusual_order_report", 0);
        if (model == 1 || model == 3) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(purchase.getProducts().get(0))
                    .setProductType("inapp")
                    .build());
            QueryProductDetailsParams queryParam = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            // The price lookup completes asynchronously in fetchPriceAndReport, which then starts
            // reportPurchase.
            billingClient.queryProductDetailsAsync(queryParam, (queryRes, details) -> fetchPriceAndReport(purchase, queryRes, details));
        }
    }

    public void sendReport(final WAPayReportBean payReportBean, final boolean stbReport, final WACallback callback) {
        // Without a pay component nothing is sent; only a supplied callback learns of the failure,
        // with code 400.
        if (payComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk,you need integrate WA Sdk first", null, null);
            }
            return;
        }
        payComponent.reportPurchaseResult(payReportBean, stbReport, callback);
    }

    /**
     * 封装一个便捷方法以报告购买结果
     */
    void reportResult(String userId, String serverId, String orderId, Purchase purchase, WAPurchaseResult payResult, boolean showLoading,
                      WACallback reportCallback) {
        // Throws if init has not completed.
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        // The report status is mapped from the purchase result code.
        int reportPayStatus = WAPayReportResult.fromPayStatus(payResult.getCode());
        WAPayReportBean payReportBean = new WAPayReportBean("GOOGLE",
                userId,
                serverId,
                orderId,
                payResult.getDefaultAmountMicro(),
                payResult.getPriceAmountMicros(),
                payResult.getVirtualCoinAmount(),
                payResult.getVirtualCurrency(),
                reportPayStatus);
        payReportBean.setPlatformOrderId(payResult.getPlatformOrderId());
        if (purchase != null) {
            payReportBean.setPlatformPayToken(purchase.getPurchaseToken());
            try {
                JSONObject obj = new JSONObject();
                obj.putOpt("purchaseData", purchase.getOriginalJson());
                obj.putOpt("dataSignature", purchase.getSignature());
                payReportBean.putExtra("extVerifyInfo", obj.toString());
            } catch (JSONException e) {
                LogUtil.e(LogTags.tagPrefix, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
        }
        payReportBean.setDefaultCurrency(payResult.getDefaultCurrency());
        payReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        // The purchase may be null here; PayReportObserver checks for null before enqueuing.
        payReportBean.putExtra("extra_google_purchase", purchase);
        sendReport(payReportBean, showLoading, reportCallback);
    }

    /**
     * 查询未消耗商品列表
     */
    public void queryUnconsumedPurchases() {
        LogUtil.d(LogTags.tagPrefix, "GooglePay Reporter", "start query unconsumed purchases ...");
        // Only in-app products are queried; the result goes to onUnconsumedPurchasesQueried.
        QueryPurchasesParams queryParam = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        final GooglePayReporter reporter = this;
        GooglePayManager.getInstance().getBillingClient().queryPurchasesAsync(queryParam, reporter::onUnconsumedPurchasesQueried);
    }

}
