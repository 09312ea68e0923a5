package com.wa.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.CryptoUtil;
import com.wa.sdk.google.LastOrderQuery;
import com.wa.sdk.google.LastOrderResult;
import com.wa.sdk.google.LogTags;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {

    private final MainThreadHandler handler = new MainThreadHandler(this);
    private boolean orderInProgress = false;

    private WASharedPrefHelper sharedPrefHelper;

    private final int invalidCode = -1;
    private final int successCode = 1;
    boolean productsCached=false;
    int queryRetryCount = 0;

    private static GooglePayManager instance = null;
    private final List channels = new ArrayList();
    private final SortedMap skuDetailsMap = new TreeMap();
    private final SortedMap productDetailsMap = new TreeMap();

    private BillingClient billingClient;
    private PurchaseListener purchaseListener;

    private Map channelProductIds=new HashMap();

    public static synchronized GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    private GooglePayManager() {}
    WAIPay payComponent;

    private String buildPayload(String userId, String serverId ,SkuDetails skuDetail) {
        String name=skuDetail.getProductName();
        if (StringUtil.isEmpty(name)){
            name=skuDetail.getProductId();
        }else {
            name=name.replaceAll("[^\\u0001-\\u0127]","");
            name=name.replaceAll("^\\s+","");
            name=name.replaceAll("\\s","-");
            if (StringUtil.isEmpty(name)){
                name=skuDetail.getProductName();
            }else if (name.length()>20){
                name=name.substring(0,20);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{'userId':'");
        sb.append(userId);
        sb.append("','serverId':'");
        sb.append(serverId);
        sb.append("','orderId':'");
        sb.append(skuDetail.getOrderId());
        sb.append("','productId':'");
        sb.append(skuDetail.getProductId());
        sb.append("','pN':'");
        sb.append(name);
        sb.append("','priceAmountMicros':");
        sb.append(skuDetail.getDefaultAmountMicro());
        sb.append(",'pC':'");
        sb.append(skuDetail.getDefaultCurrency());
        sb.append("','vA':");
        sb.append(skuDetail.getVirtualCoinAmount());
        sb.append(",'vC':'");
        sb.append(skuDetail.getVirtualCurrency());
        sb.append("',");
        sb.append("'pA':");
        sb.append(skuDetail.getPriceAmountMicros());
        sb.append("}");
        return sb.toString();
    }

    
    final void startPurchase(final Activity act, final String waProductId, final SkuDetails skuDetails, final String extInfo, final WACallback callback) {
        if (this.orderInProgress) {
            if (callback != null) {
                callback.onError(-509, "Operation too frequent", null, null);
            }
        } else {
            this.beginOrder();
            if (this.payComponent == null) {
                if (callback != null) {
                    callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
                }

            } else {
                SkuStatusChecker checker = new SkuStatusChecker(skuDetails, new PurchaseCallback(this, act, skuDetails, waProductId, extInfo, callback));
                checker.run();
            }
        }
    }

    private void onQueryInventoryResult(BillingResult responseCode, List purchases) {
        if (responseCode.getResponseCode() == 0 && purchases != null) {
            List skuDetails = new ArrayList();
            Iterator ps = purchases.iterator();

            while (ps.hasNext()) {
                ProductDetails p = (ProductDetails) ps.next();
                SkuDetails d = new SkuDetails();
                d.setProductId(p.getProductId());
                d.setPriceCurrencyCode(p.getProductType());
                d.setProductName(p.getTitle());
                d.setDescription(p.getDescription());
                ProductDetails.OneTimePurchaseOfferDetails detail = p.getOneTimePurchaseOfferDetails();
                if (detail != null) {
                    d.setPrice(detail.getFormattedPrice());
                    d.setPriceCurrencyCode(detail.getPriceCurrencyCode());
                    d.setPriceAmountMicros(detail.getPriceAmountMicros());
                } else {
                    LogUtil.e(LogTags.tagPrefix, "OneTimePurchaseOfferDetails 为空，商品：" + p.getProductId());
                }

                skuDetails.add(d);
            }

            this.cacheProductDetails(skuDetails, purchases);
        } else {
            this.logSkuQueryFailure(responseCode, purchases);
            PayLogger.logPayEvent("QueryInventory", "Query inventory failed:" + responseCode.getResponseCode() + " - " + responseCode.getDebugMessage());
        }
    }

    private void onQuerySkuResult(WACallback callback, BillingResult responseCode, List purchases) {
        if (responseCode.getResponseCode() == 0 && purchases != null && !purchases.isEmpty()) {
            SkuDetails sku = new SkuDetails();
            ProductDetails product = (ProductDetails) purchases.get(0);
            sku.setProductId(product.getProductId());
            sku.setPriceCurrencyCode(product.getProductType());
            sku.setProductName(product.getTitle());
            sku.setDescription(product.getDescription());
            ProductDetails.OneTimePurchaseOfferDetails detail = product.getOneTimePurchaseOfferDetails();
            if (detail != null) {
                sku.setPrice(detail.getFormattedPrice());
                sku.setPriceCurrencyCode(detail.getPriceCurrencyCode());
                sku.setPriceAmountMicros(detail.getPriceAmountMicros());
            } else {
                LogUtil.e(LogTags.tagPrefix, "OneTimePurchaseOfferDetails 为空，商品：" + product.getProductId());
            }

            synchronized (this.skuDetailsMap) {
                this.skuDetailsMap.put(sku.getProductId(), sku);
            }

            synchronized (this.productDetailsMap) {
                this.productDetailsMap.put(sku.getProductId(), product);
            }

            if (callback != null) {
                callback.onSuccess(200, "Query Sku success", sku);
            }
        } else {
            this.logSkuQueryFailure(responseCode, purchases);
            if (callback != null) {
                String error = responseCode.getDebugMessage() + "(" + responseCode.getResponseCode() + ")";
                callback.onError(400, "Query Sku failed：" + (responseCode.getResponseCode() == -2 ? "Please update your Play Store to the latest version." : error), null, null);
            }
        }
    }

    private void querySingleSku(String sku, WACallback callback) {
        if (StringUtil.isEmpty(sku)) {
            if (callback != null) {
                callback.onError(400, "Sku is empty", null, null);
            }
        } else if (this.billingClient == null) {
            if (callback != null) {
                callback.onError(400, "Google BillingClient not setup", null, null);
            }
        } else {
            List productList = new ArrayList();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType("inapp")
                    .build());
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList).build();
            this.billingClient.queryProductDetailsAsync(params, (billingResult, skuDetailsList) -> {
                this.onQuerySkuResult(callback, billingResult, skuDetailsList);

            });
        }
    }

    private void reportPurchaseResult(String userId, String serverId, String orderId, Purchase googlePurchase, WAPurchaseResult result, WACallback callback) {
        LogUtil.d(LogTags.tagPrefix, "WAGoogleIab--Report pay result to wa server/" + googlePurchase);

        result.setPlatform("GOOGLE");
        GooglePayReporter.getInstance().reportResult(userId, serverId, orderId, googlePurchase, result, true, new ReportCallback(this, callback, result));
    }

    private void cacheProductDetails(List products, List purchases) {
        if (products != null && !products.isEmpty() && purchases != null && !purchases.isEmpty()) {
            synchronized (this.skuDetailsMap) {
                this.skuDetailsMap.clear();
                Iterator iteratorProduct = products.iterator();

                while (iteratorProduct.hasNext()) {
                    SkuDetails skuProduct = (SkuDetails) iteratorProduct.next();
                    this.skuDetailsMap.put(skuProduct.getProductId(), skuProduct);
                }
            }

            synchronized (this.productDetailsMap) {
                this.productDetailsMap.clear();
                Iterator iteratorPurchase = purchases.iterator();

                while (iteratorPurchase.hasNext()) {
                    ProductDetails productDetails = (ProductDetails) iteratorPurchase.next();
                    this.productDetailsMap.put(productDetails.getProductId(), productDetails);
                }
            }

            this.productsCached = true;
        }
    }

    final void launchBillingFlow(Activity act, String wpID, SkuDetails skuDetail, String extInfo, WACallback callback) {
        String userId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String mmDeveloperPayload = this.buildPayload(userId, serverId, skuDetail);
        LogUtil.d(LogTags.tagPrefix, "开始调起谷歌支付，消息荷载Payload: " + mmDeveloperPayload);
        this.purchaseListener.setOrder(wpID, skuDetail, mmDeveloperPayload, extInfo, callback);
        final String encodeUserID = CryptoUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER", WASdkProperties.getInstance().getUserId());

        List productDetailsParamsList = new ArrayList();
        ProductDetails productDetail = (ProductDetails) this.productDetailsMap.get(skuDetail.getProductId());
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetail)
                .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(encodeUserID)
                .setObfuscatedProfileId(skuDetail.getOrderId())
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        this.billingClient.launchBillingFlow(act, billingFlowParams);
    }

    private void initBillingClient(Context context) {
        LogUtil.d(LogTags.tagPrefix,"Billing 开始初始化..." + this.billingClient + "..." + this.purchaseListener);

        if (this.billingClient !=null){
            this.billingClient.endConnection();
        }

        this.purchaseListener = null;
        this.billingClient = null;

        this.purchaseListener = new PurchaseListener();
        this.billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this.purchaseListener)
                .build();
    }

    private void startConnection(Context context,WACallback callback) {
        LogUtil.d(LogTags.tagPrefix,"Billing 开始连接..." + this.billingClient);

        if (this.billingClient ==null){
            this.initBillingClient(context);
        }

        this.billingClient.startConnection(new BillingConnectionListener(callback));
    }

    private void logSkuQueryFailure(BillingResult responseCode, List detailsList) {
        try {
            String msg = "Google Billing QuerySkuDetailsAsync Failure!";
            if (responseCode == null) {
                msg = msg + " billingResult is Null";
            } else {
                msg = msg + " ResponseCode:" + responseCode.getResponseCode() + " DebugMsg:" + responseCode.getDebugMessage();
            }

            if (detailsList == null) {
                msg = msg + " detailsList is Null";
            } else {
                msg = msg + " Size:" + detailsList.size();
            }

            LogUtil.w(LogTags.tagPrefix, msg);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LogTags.tagPrefix, e.getMessage());
        }

    }

    private void querySkuDetails(List productIDs) {
        if (this.billingClient == null) {
            LogUtil.e(LogTags.tagPrefix, "Google BillingClient not setup");
        } else if (productIDs != null && !productIDs.isEmpty()) {
            List productList = new ArrayList();
            Iterator idItor = productIDs.iterator();

            while (idItor.hasNext()) {
                String id = (String) idItor.next();
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType("inapp")
                        .build());
            }
            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            this.billingClient.queryProductDetailsAsync(queryParams, (billingResult, skuDetailsList) -> {
                this.onQueryInventoryResult(billingResult, skuDetailsList);

            });
        } else {
            LogUtil.e(LogTags.tagPrefix, "Google product is empty");
        }
    }

    // Blocks further orders until the delayed message arrives
    private void beginOrder() {
        this.orderInProgress = true;
        if (!this.handler.hasMessages(256)) {
            int DELAY = this.sharedPrefHelper.getInt("wa_sdk_pay_order_delay", 3) * 1000;
            this.handler.sendEmptyMessageDelayed(256, (long) DELAY);
        }
    }

    final void endOrder() {
        this.orderInProgress = false;
    }

    private Map buildChannelProducts() {
        Map map = new HashMap();
        String sku;
        String waSku;
        if (!this.channels.isEmpty() && !this.skuDetailsMap.isEmpty()) {
            Iterator it = this.channels.iterator();

            while (it.hasNext()) {
                WASdkPayChannel channel = (WASdkPayChannel) it.next();
                sku = channel.getChannelProductId();
                SkuDetails skuDetails =(SkuDetails) this.skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    waSku = channel.getWaProductId();
                    WAChannelProduct channelProduct = new WAChannelProduct();
                    channelProduct.setSku(waSku);
                    channelProduct.setChannel("GOOGLE");
                    channelProduct.setPrice(skuDetails.getPrice());
                    channelProduct.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                    if (skuDetails.getPriceAmountMicros() != 0L) {
                        channelProduct.setPriceAmount((double) skuDetails.getPriceAmountMicros() / 1000000.0D);
                    }

                    map.put(waSku, channelProduct);
                }
            }
        }

        return map;
    }

    private boolean isProductDetailsSupported() {
        boolean supported = false;
        if (this.billingClient == null) {
            return false;
        } else {
            BillingResult result = this.billingClient.isFeatureSupported("fff");
            int responseCode = result.getResponseCode();
            String msg = "ProductDetail API Support：" + responseCode + " [ok is 0]   " + result.getDebugMessage();
            String TAG = LogTags.tagPrefix;
            if (responseCode == 0) {
                supported = true;
                Log.v(TAG, msg);
            } else {
                Log.w(TAG, msg);
            }

            return supported;
        }
    }

    public void purchase(final Activity act, final String waProductId, final String extInfo, final WACallback callback) {
        if (!this.isBillingConnected()) {

            WACallback callback2 = new BillingInitCallback(this, act, waProductId, extInfo, callback);
            this.startConnection(act,callback2);
            return;
        }
        String sku;
        if (this.channelProductIds == null || this.channelProductIds.isEmpty()) {
            if (callback != null) {
                callback.onError(400, "Internal error: Product cache is empty!", null, null);
            }

            PayLogger.logPayEvent("Purchase", "Internal error: Product cache is empty，it may be query product info failed from wing-sdk server");
            return;
        }
        sku = (String) this.channelProductIds.get(waProductId);
        if (StringUtil.isEmpty(sku)) {
            if (callback != null) {
                callback.onError(400, "sku dose not exists", null, null);
            }

            String logMsg = "Product dose not exists: product id(" + waProductId + ") not found on WINGSDK web console";
            PayLogger.logPayEvent("Purchase", logMsg);
            return;
        }

        SkuDetails skuDetails =(SkuDetails) this.skuDetailsMap.get(sku);
        if (skuDetails == null) {
            this.querySingleSku(sku, new SkuQueryCallback(this, callback, sku, act, waProductId, extInfo));
        } else {
            this.startPurchase(act, waProductId, skuDetails, extInfo, callback);
        }
    }

    public void init(Context context, WACallback callback) {
        this.payComponent =(WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (this.sharedPrefHelper == null) {
            this.sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }

        GooglePayReporter.getInstance().init(context);
        this.initBillingClient(context);
        WACallback callback2 = new PaySuccessCallback(this, callback);
        this.startConnection(context,callback2);
    }

    public void queryProducts(WACallback callback) {
        if (callback != null) {
            Map map = this.buildChannelProducts();
            if (this.productsCached && !map.isEmpty()) {
                LogUtil.d(LogTags.tagPrefix, "get google product success!");
                callback.onSuccess(200, "success", map);
                this.productsCached=false;
                this.queryRetryCount=0;
            } else {
                ProductQueryHandler queryHandler = new ProductQueryHandler(this, callback);
                Timer timer = new Timer();
                timer.schedule(new ProductQueryTimerTask(this, queryHandler, timer), 500L);
            }

        }
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public boolean isGooglePlayAvailable(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(context);
        return result == 0;
    }

    public boolean setChannels(List channels) {
        if (channels != null && !channels.isEmpty()) {
            this.channels.clear();
            this.channels.addAll(channels);
            List productIds = new ArrayList();
            this.channelProductIds.clear();
            Iterator itor = channels.iterator();

            String waSku;
            String chpid;
            while (itor.hasNext()) {
                WASdkPayChannel channel = (WASdkPayChannel) itor.next();
                chpid = channel.getChannelProductId();
                waSku = channel.getWaProductId();
                this.channelProductIds.put(waSku, chpid);
                if (!productIds.contains(chpid)) {
                    productIds.add(chpid);
                }
            }

            this.querySkuDetails(productIds);
            return true;
        }
        return false;

    }

    public void disconnect() {
        if (this.billingClient!=null){
            this.billingClient.endConnection();
        }
        this.billingClient=null;

        this.purchaseListener=null;

        LogUtil.w(LogTags.tagPrefix, "Billing 断开连接，重置对象");
    }

    public BillingClient getBillingClient() {
        return this.billingClient;
    }


    public boolean isBillingConnected() {
        boolean result = this.billingClient != null && this.billingClient.getConnectionState() == 2;

        LogUtil.v(LogTags.tagPrefix, "isBillingConnect state:" + (this.billingClient == null ? "null" : this.billingClient.getConnectionState()));
        return result;
    }

    private final class PurchaseListener implements PurchasesUpdatedListener {
        private String waProductId;
        private SkuDetails skuDetails;
        private String developerPayload;
        private String extInfo;
        private WACallback callback;

        private PurchaseListener() {
        }

        private void resetOrder(String reason) {
            LogUtil.d(LogTags.tagPrefix, "PurchasesUpdatedListener 重置订单对象:" + reason);
            this.waProductId = null;
            this.skuDetails = null;
            this.developerPayload = null;
            this.extInfo = null;
            this.callback = null;
        }

        public void setOrder(String waProductId, SkuDetails skuDetails, String developerPayload, String extInfo, WACallback callback) {
            this.waProductId = waProductId;
            this.skuDetails = skuDetails;
            this.developerPayload = developerPayload;
            this.extInfo = extInfo;
            this.callback = callback;
        }

        @Override
        public void onPurchasesUpdated(BillingResult result, List purchases) {
            boolean isPending = false;
            Purchase googlePurchase = null;
            WAPurchaseResult payResult = new WAPurchaseResult();
            payResult.setExtInfo(this.extInfo);
            if (result.getResponseCode() == 0 && purchases != null) {
                googlePurchase = (Purchase) purchases.get(0);
                switch (googlePurchase.getPurchaseState()) {

                    case 0:
                        payResult.setCode(-510);
                        payResult.setMessage("Pay failed: PurchaseState.UNSPECIFIED_STATE");
                        LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，ok-未注册 PurchaseState.UNSPECIFIED_STATE");
                        PayLogger.logPayEvent("Purchase result", "Pay error:PurchaseState.UNSPECIFIED_STATE");
                        if (this.callback != null) {
                            this.callback.onError(-506, "item not owned", payResult, null);
                        }
                        break;
                    case 1:
                        payResult.setCode(200);
                        payResult.setMessage("Pay success.");
                        LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，ok-支付完成:" + googlePurchase);
                        PayLogger.logPayEvent("Purchase result", "Pay success: " + googlePurchase);
                        break;
                    case 2:
                        isPending = true;
                        LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，ok-支付中 PurchaseState.PENDING");
                }
            } else {
                if (result.getResponseCode() == 0 && purchases == null) {
                    LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，兑换码");
                } else if (1 == result.getResponseCode()) {
                    payResult.setCode(-100);
                    payResult.setMessage("Pay canceled.");
                    LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，用户取消");
                    PayLogger.logPayEvent("Purchase result", "Pay user canceled!");
                } else if (3 == result.getResponseCode()) {
                    payResult.setCode(-305);
                    payResult.setMessage("Pay error, google billing service unavailable");
                    LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，支付服务不可用");
                    PayLogger.logPayEvent("Purchase result", "Pay error: Google billing service unavailable!");
                    if (this.callback != null) {
                        this.callback.onError(-305, "Pay error, google billing service unavailable", payResult, null);
                    }
                } else if (7 == result.getResponseCode()) {
                    payResult.setCode(400);
                    payResult.setMessage("Pay failed: item already owned");
                    LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，已拥有该商品-未消耗");
                    PayLogger.logPayEvent("Purchase result", "Pay error: You have owned this sku!");
                    if (this.callback != null) {
                        this.callback.onError(-505, "item already owned", payResult, null);
                    }
                } else if (8 == result.getResponseCode()) {
                    payResult.setCode(-506);
                    payResult.setMessage("Pay failed: item not owned");
                    LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，错误-未拥有该商品");
                    PayLogger.logPayEvent("Purchase result", "Pay error: You have not owned this sku!");
                    if (this.callback != null) {
                        this.callback.onError(-506, "item not owned", payResult, null);
                    }
                } else {
                    String message = result.getDebugMessage();
                    int responseCode = result.getResponseCode();
                    payResult.setCode(400);
                    payResult.setMessage("Pay failed:" + responseCode + " - " + message);
                    LogUtil.d(LogTags.tagPrefix, "谷歌支付回调，其他错误：" + responseCode + " - " + message);
                    PayLogger.logPayEvent("Purchase result", "Pay error: " + message);
                    if (this.callback != null) {
                        this.callback.onError(400, "Pay error:" + message, payResult, null);
                    }
                }
            }

            if (isPending) {
                this.resetOrder("isPending is true , 支付中");
                return;
            }

            String mmDeveloperPayload = this.developerPayload;
            if (mmDeveloperPayload == null && payResult.getCode() == 200) {
                GooglePayReporter.getInstance().checkUnusualOrder(googlePurchase ,GooglePayManager.this.billingClient);
                this.resetOrder("mmDeveloperPayload is null and Result code is success");
                return;
            }

            if (googlePurchase != null) {
                payResult.setSku((String) googlePurchase.getProducts().get(0));
                payResult.setWAProductId(this.waProductId);
                payResult.setPlatformOrderId(googlePurchase.getOrderId());
            }

            if (this.skuDetails != null) {
                payResult.setPriceAmountMicros(this.skuDetails.getPriceAmountMicros());
                payResult.setPriceCurrencyCode(this.skuDetails.getPriceCurrencyCode());
                payResult.setDefaultAmountMicro(this.skuDetails.getDefaultAmountMicro());
                payResult.setDefaultCurrency(this.skuDetails.getDefaultCurrency());
            }

            if (mmDeveloperPayload == null && googlePurchase == null) {
                LogUtil.d(LogTags.tagPrefix, "兑换码拦截");
                this.resetOrder("developerPayload and purchase is null , 兑换码拦截");
                return;
            }
            try {
                if (mmDeveloperPayload == null) {
                    LogUtil.e(LogTags.tagPrefix, "GoogleIab Error:: developerPayload is NULL");
                    this.resetOrder("developerPayload is null , 缺少支付信息");
                    return;
                }

                JSONObject json = new JSONObject(mmDeveloperPayload);
                String userId = json.optString("userId");
                String serverId = json.optString("serverId");
                String orderId = json.optString("orderId");
                long vA = json.optLong("vA");
                String vC = json.optString("vC");
                payResult.setVirtualCoinAmount(vA);
                payResult.setVirtualCurrency(vC);
                payResult.setOrderId(orderId);

                if (googlePurchase != null && googlePurchase.getAccountIdentifiers() != null) {
                    String ggOrderId = googlePurchase.getAccountIdentifiers().getObfuscatedProfileId();
                    if (!TextUtils.isEmpty(ggOrderId) && !ggOrderId.equals(orderId)) {
                        LogUtil.e("WA_INTERFACE_4.3.0", "onPurchasesUpdated: OrderId is not match, will not report. ggId:" + ggOrderId + ", orderId:" + orderId);
                        return;
                    }
                }

                GooglePayManager.this.reportPurchaseResult(userId, serverId, orderId, googlePurchase, payResult, this.callback);
            } catch (JSONException e) {
                LogUtil.e(LogTags.tagPrefix, "WAGoogleIab---Parse purchase result error:" + LogUtil.getStackTrace(e));
                if (this.callback != null) {
                    this.callback.onError(400, "Parse payload json error: JSONException --" + e.getMessage(), payResult, e);
                }
            } finally {
                this.resetOrder("finally");
            }
        }
    }

    class BillingConnectionListener implements BillingClientStateListener {
        private long retryDelay = 1000L;
        private WACallback callback;

        public BillingConnectionListener(WACallback callback){
            this.callback=callback;
        }
        private final Handler retryHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100) {
                    BillingConnectionListener.this.retryDelay = Math.min(BillingConnectionListener.this.retryDelay * 2L, 600000L);
                    LogUtil.w(LogTags.tagPrefix, "Billing 开始重连，下一次尝试间隔：" + BillingConnectionListener.this.retryDelay);
                    if (GooglePayManager.this.billingClient != null) {
                        GooglePayManager.this.billingClient.startConnection(BillingConnectionListener.this);
                    }
                }
                return false;
            }
        });


        @Override
        public void onBillingSetupFinished(BillingResult result) {
            LogUtil.d(LogTags.tagPrefix, "Billing 连接完成：" + GooglePayManager.this.billingClient.getConnectionState() + "  [2-已连接]");
            String msg;
            if (result.getResponseCode() == 0) {
                if (GooglePayManager.this.isProductDetailsSupported()) {
                    if (this.callback != null) {
                        this.callback.onSuccess(200, "Google billing initialized success", null);
                    }

                    PayLogger.logPayEvent("Initialize", "Google billing initialized success");
                } else {
                    msg = "Google Billing not support ProductDetails API,please update Play Store.";
                    if (this.callback != null) {
                        this.callback.onError(400, msg, null, null);
                    }

                    PayLogger.logPayEvent("Initialize", "Google Billing not support ProductDetails API");
                }
            } else {
                int errorCode;
                switch (result.getResponseCode()) {
                    case 1:
                        errorCode = -100;
                        break;
                    case 3:
                        errorCode = -502;
                        break;
                    case 4:
                        errorCode = -503;
                        break;
                    case 5:
                        errorCode = -504;
                        break;
                    case 7:
                        errorCode = -505;
                        break;
                    case 8:
                        errorCode = -506;
                        break;
                    default:
                        errorCode = 400;
                        break;
                }
                msg = "Billing 连接失败：" + result.getResponseCode() + "...." + result.getDebugMessage();
                LogUtil.w(LogTags.tagPrefix, msg);
                PayLogger.logPayEvent("Initialize", "BillingClient initialize failed: " + result.getDebugMessage());
                if (this.callback != null) {
                    this.callback.onError(errorCode, result.getDebugMessage(), null, null);
                }
            }

            this.callback = null;
        }

        @Override
        public void onBillingServiceDisconnected() {
            PayLogger.logPayEvent("Initialize", "Google billing service disconnected.");
            LogUtil.w(LogTags.tagPrefix, "Billing 连接断开 state：" + GooglePayManager.this.billingClient.getConnectionState() +
                    " [0-断开,1-连接中,2-连接,3-关闭]，延迟重连：" + this.retryDelay);
            this.retryHandler.removeMessages(100);
            this.retryHandler.sendEmptyMessageDelayed(100, this.retryDelay);
        }
    }

    private class SkuStatusChecker implements Runnable {
        private SkuDetails product;
        private WACallback callback;

        public SkuStatusChecker(SkuDetails product, WACallback callback) {
            this.product = product;
            this.callback = callback;
        }

        private void postResult(final WAPurchaseResult result) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    SkuStatusChecker.this.dispatchResult(result);
                }
            });
        }

        private void handleOwnedPurchases(WAPurchaseResult result, BillingResult responseCode,final List purchases) {
            if (responseCode.getResponseCode() != 0) {
                this.postResult(result);
                return;
            }
            Map ggOrderId2PurchaseMap = new HashMap();
            List alreadyOwnItems = new ArrayList();
            Iterator itor1 = purchases.iterator();

            while (itor1.hasNext()) {
                Purchase purchase = (Purchase) itor1.next();
                alreadyOwnItems.add((String) purchase.getProducts().get(0));
                ggOrderId2PurchaseMap.put((String) purchase.getProducts().get(0), purchase);
            }

            if (!alreadyOwnItems.contains(this.product.getProductId())) {
                this.postResult(result);
                return;
            }

            result.setCode(-505);
            result.setMessage("You have owned this sku and unconsumed, please try again later");
            PayLogger.logPayEvent("Purchase", "Product can not buy now: You have owned this sku id(" + this.product.getProductId() + ")");

            WAPayReportBean waPayReportBean = null;
            for (Object o : GooglePayManager.this.payComponent.getPayReporterMemoryCache().values()) {
                WAPayReportBean item = (WAPayReportBean) o;
                String platformOrderId = item.getPlatformOrderId();
                int waOrderStatus = item.getOrderStatus();
                if ("GOOGLE".equals(item.getPlatform()) && waOrderStatus == 1 && ((Purchase) ggOrderId2PurchaseMap.get(this.product.getProductId())).getOrderId().equals(platformOrderId)) {
                    waPayReportBean = item;
                    break;
                }
            }

            int reportMode = GooglePayManager.this.sharedPrefHelper.getInt("sp_key_unusual_order_report", 0);
            if (waPayReportBean == null && (reportMode == 1 || reportMode == 3)) {
                LastOrderQuery queryLastOrder = new LastOrderQuery();
                Purchase ownedPurchase = (Purchase) ggOrderId2PurchaseMap.get(this.product.getProductId());
                LastOrderResult lastOrderResult = queryLastOrder.queryLastOrder(ownedPurchase);
                if (lastOrderResult.getCode() == 200) {
                    String serverId = lastOrderResult.getServerId();
                    String waOrderId = lastOrderResult.getOrderId();
                    long amount = lastOrderResult.getDefaultAmountMicro().longValue();
                    long virtualCoinAmount = lastOrderResult.getVirtualCoinAmount().longValue();
                    String virtualCurrency = lastOrderResult.getVirtualCurrency();
                    WAPayReportBean item = new WAPayReportBean("GOOGLE", WASdkProperties.getInstance().getUserId(), serverId, waOrderId, amount, this.product.getPriceAmountMicros(), virtualCoinAmount, virtualCurrency, 1);
                    item.setPlatformOrderId(ownedPurchase.getOrderId());
                    item.setPlatformPayToken(ownedPurchase.getPurchaseToken());
                    item.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                    item.putExtra("extra_google_purchase", ownedPurchase);
                    item.setProductName(lastOrderResult.getProductName());
                    item.setDefaultCurrency(lastOrderResult.getDefaultCurrency());

                    try {
                        JSONObject extJson = new JSONObject();
                        extJson.putOpt("purchaseData", ownedPurchase.getOriginalJson());
                        extJson.putOpt("dataSignature", ownedPurchase.getSignature());
                        extJson.putOpt("googleAbnormal", "1");
                        item.putExtra("extVerifyInfo", extJson.toString());
                        waPayReportBean = item;
                    } catch (JSONException e) {
                        LogUtil.e(LogTags.tagPrefix, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                    }
                } else if (lastOrderResult.getCode() == 4074) {
                    String serverId = WASdkProperties.getInstance().getServerId();
                    String channelProductId = (String) ownedPurchase.getProducts().get(0);
                    WAPayReportBean item = new WAPayReportBean("GOOGLE", WASdkProperties.getInstance().getUserId(), serverId, "", 0L, this.product.getPriceAmountMicros(), 0L, "", 1);
                    item.setPlatformOrderId(ownedPurchase.getOrderId());
                    item.setPlatformPayToken(ownedPurchase.getPurchaseToken());
                    item.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                    item.putExtra("extra_google_purchase", ownedPurchase);
                    item.setProductName(lastOrderResult.getProductName());
                    item.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                    item.setChannelProductId(channelProductId);

                    try {
                        JSONObject extJson = new JSONObject();
                        extJson.putOpt("purchaseData", ownedPurchase.getOriginalJson());
                        extJson.putOpt("dataSignature", ownedPurchase.getSignature());
                        item.putExtra("extVerifyInfo", extJson.toString());
                        waPayReportBean = item;
                    } catch (JSONException e) {
                        LogUtil.e(LogTags.tagPrefix, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                    }

                    LogUtil.i(LogTags.tagPrefix, "最后一笔订单为空，开始兑换码流程..." + item);
                } else {
                    LogUtil.e(LogTags.tagPrefix, "WAGoogleIab--Get Last order error ：" + lastOrderResult.getMessage());
                }
            }

            if (waPayReportBean == null) {
                LogUtil.e(LogTags.tagPrefix, "掉单！WAGoogleIab--Get WAPayReportBean fail,waPayReportBean is null");
            } else {
                Purchase ownedPurchase = (Purchase) ggOrderId2PurchaseMap.get(this.product.getProductId());
                if (ownedPurchase.getPurchaseState() == 1) {
                    waPayReportBean.setOrderStatus(1);
                } else {
                    ownedPurchase.getPurchaseState();
                }

                GooglePayReporter.getInstance().sendReport(waPayReportBean, false, null);
                alreadyOwnItems.remove(this.product.getProductId());
            }

            this.postResult(result);
        }

        private void dispatchResult(WAPurchaseResult result) {
            if (this.callback != null) {
                switch (result.getCode()) {

                    case -100:
                        this.callback.onCancel();
                        break;
                    case 200:
                        this.callback.onSuccess(result.getCode(), result.getMessage(), result);
                        break;
                    default:
                        this.callback.onError(result.getCode(), result.getMessage(), result, null);
                        break;

                }

            }
        }

        @Override
        public void run() {
            final WAPurchaseResult result = new WAPurchaseResult();
            result.setPlatform("GOOGLE");
            result.setCode(200);
            result.setMessage("Sku status ok!");

            try {
                QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build();
                GooglePayManager.this.billingClient.queryPurchasesAsync(queryParams, (responseCode, purchases) -> {
                    SkuStatusChecker.this.handleOwnedPurchases(result, responseCode, purchases);
                });
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage("Query inventory error");
                LogUtil.e(LogTags.tagPrefix, "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
                this.postResult(result);
            }

        }
    }
}
