/*
 * Sells in-game products through a singleton that caches the server's product catalogue and sends
 * each purchase down the right payment path. pay() first checks login. It then blocks repeat calls
 * for about a second, using a flag that a main-looper handler clears. If the product cache is
 * empty it loads it with SkuQueryTask, then calls processPayChannel to open the pay dialog or a
 * channel's payment component. SkuQueryTask swaps in a new product and channel cache on each
 * successful response, and then preloads details per channel on a background executor. payProduct
 * is meant to run after the catalogue is loaded: it checks the requested channel against the
 * cached product and posts an order through OrderCreateTask. Both server calls are signed with an
 * MD5 hex digest of their values joined in a fixed order.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.ProductInfo;
import com.wa.sdk.wa.PayDialog;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    /**
     * Created lazily inside getInstance under the class lock, so every caller shares the same
     * caches and throttle flag.
     */
    private static PayManager instance;

    /**
     * Maps a product id to its ProductInfo. It is filled only by cacheProduct and emptied by
     * clearCache. Its emptiness decides whether pay must query the server first.
     */
    private final Map productMap = new HashMap<>();
    /**
     * Maps a channel name to a list of WASdkPayChannel objects, one per product that offers the
     * channel. For example, two products that both list GOOGLE give a two-element list under
     * "GOOGLE".
     */
    private final ConcurrentHashMap channelMap = new ConcurrentHashMap<>();
    /**
     * Set by startThrottle when pay accepts a call, and cleared by resetHandler about a second
     * later. It is also cleared at once when the product id is empty.
     */
    private boolean throttled = false;
    private final FrequencyResetHandler resetHandler = new FrequencyResetHandler();
    private ProductInfo currentProduct;
    /**
     * At most one dialog is tracked. dismissLoading nulls it, so the next showLoading creates a
     * fresh one.
     */
    private LoadingDialog loadingDialog = null;

    private PayManager() {
    }

    /**
     * Creation and return both happen under the class lock, so concurrent first calls cannot build
     * two instances.
     */
    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if (instance == null) {
                instance = new PayManager();
            }
            return instance;
        }
    }

    /**
     * 将请求频次调制设置为不可支付
     * 1秒后重置为可支付
     */
    private void startThrottle() {
        throttled = true;
        // When a reset message is already queued, no new one is added, and the flag is cleared at
        // the queued message's time. After resetThrottle has run early, a new call can therefore
        // be blocked for less than a full second.
        if (resetHandler.hasMessages(0)) {
            return;
        }
        resetHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 重置请求频次调制为可支付状态
     */
    private void resetThrottle() {
        throttled = false;
    }

    private void clearCache() {
        productMap.clear();
        channelMap.clear();
    }

    private void openPayPage(Activity activity, String waProductId, String sdkExtInfo, WACallback callback) {
        PayDialog.showPayDialog(activity, waProductId, sdkExtInfo, callback);
    }


    private void showLoading(Context context) {
        if (context == null) {
            return;
        }
        // A new dialog is created only when none is showing, so repeated calls while loading do
        // not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(context,
                    null, true, false, null);
        }
    }

    private void cacheChannel(WASdkPayChannel channel) {
        if (null == channel) {
            return;
        }
        // The lock is needed because get, append and put form one read-modify-write sequence that
        // ConcurrentHashMap alone does not make atomic.
        synchronized (channelMap) {
            List tempList = (List) channelMap.get(channel.getChannelName());
            if (tempList == null) {
                tempList = new ArrayList<>();
            }
            tempList.add(channel);
            // The put is needed when the list was just created. For an existing list it stores the
            // same object again.
            channelMap.put(channel.getChannelName(), tempList);
        }
    }

    private void cacheProduct(ProductInfo productInfo) {
        // HashMap is not thread-safe, and this runs from the background query thread, so writes
        // are serialised on the map itself.
        synchronized (productMap) {
            productMap.put(productInfo.getProductId(), productInfo);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Asks each channel's payment component to prefetch details for all the products cached under
     * that channel. Each channel gets its own executor task.
     */
    private void preloadProductInfo() {
        if (channelMap.isEmpty()) {
            return;
        }
        // Iterates over a snapshot copy, so channels cached while the loop runs do not change the
        // key set being walked.
        Map tempChannelMap = new HashMap(channelMap);
        Set<String> channelNames = (Set<String>) tempChannelMap.keySet();
        for (final String channelName : channelNames) {
            final List channelList = (List) tempChannelMap.get(channelName);
            // cacheChannel always adds an element when it creates a list, so this guard only
            // matters if a list is emptied elsewhere.
            if (channelList.isEmpty()) {
                continue;
            }
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    // The component is created inside the task, so any cost of loading it stays
                    // off the calling thread.
                    WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channelName,
                            "PAY");
                    if (pay == null) {
                        LogUtil.v(LogTags.TAG, "WASdkIab--Pay api not supported for "
                                + channelName + " platform : load api failed");
                    } else {
                        pay.fetchProductInformationForIds(channelList);
                    }
                }
            });
        }
    }

    /**
     * Runs a purchase through the named channel's PAY component. Two gates apply: the properties
     * must report PAY support, and component creation must return non-null. Failing either one
     * reports -102 with the same message. The wrapper callback closes the loading dialog before
     * forwarding success, error or cancel to the caller.
     */
    private void payWithComponent(String channelName, Activity activity, final String productId, String sdkExtInfo, final WACallback callback) {
        if (WASdkProperties.getInstance().isComponentSupported(channelName,
                "PAY")) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channelName,
                    "PAY");
            if (pay != null) {
                // The loading dialog appears only after a component exists. Each of the three
                // callback paths dismisses it, so none leaves it on screen.
                showLoading(activity);
                pay.pay(activity, productId, sdkExtInfo, new WACallback() {
                    public void handleSuccess(int code, String msg, WAPurchaseResult result) {
                        dismissLoading();
                        if (callback != null) {
                            callback.onSuccess(code, msg, result);
                        }
                    }

                    public void handleError(int code, String msg, WAPurchaseResult result, Throwable throwable) {
                        dismissLoading();
                        if (callback != null) {
                            callback.onError(code, msg, result, throwable);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissLoading();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object result, Throwable throwable) {
                        // The generic onError and onSuccess cast the result and pass it to the
                        // typed handlers, which hold the dismiss-and-forward logic.
                        handleError(code, msg, (WAPurchaseResult) result, throwable);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object result) {
                        handleSuccess(code, msg, (WAPurchaseResult) result);
                    }
                });
            } else {
                if (callback == null) {
                    return;
                }
                callback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
            }
        } else {
            if (callback == null) {
                return;
            }
            callback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
        }
    }

    /**
     * Needs the product to be cached with at least one channel; otherwise it reports 400. More
     * than one channel opens the pay dialog so the user can choose. With exactly one channel the
     * route depends on that channel's pay method.
     */
    private void processPayChannel(Activity activity, final String productId, String sdkExtInfo, final WACallback callback) {
        ProductInfo productInfo = getProduct(productId);
        if (null == productInfo || productInfo.getPayChannels().isEmpty()) {
            if (callback != null) {
                callback.onError(400, "Unknown error happen when processPayChannel", null, null);
            }
            return;
        }
        // Goes through the singleton, which is this same object, to record the product being paid
        // for.
        PayManager.getInstance().setCurrentProduct(productInfo);
        if (productInfo.getPayChannels().size() > 1) {
            openPayPage(activity, productId, sdkExtInfo, callback);
        } else {
            WASdkPayChannel payChannel = (WASdkPayChannel) productInfo.getPayChannels().get(0);
            int payMethod = payChannel.getPayMethod();
            switch (payMethod) {
                // Method 1 with the name GOOGLE, HUAWEI_HMS or APTOIDE goes to the component path.
                // Any other name has no break here, so it falls into cases 2 and 3 and opens the
                // pay dialog. For example, a single GOOGLE method-1 channel calls
                // payWithComponent("GOOGLE", ...), while a single method-1 channel with another
                // name opens the dialog.
                case 1: {
                    String channelName = payChannel.getChannelName();
                    if ("GOOGLE".equals(channelName) || "HUAWEI_HMS".equals(channelName) || "APTOIDE".equals(channelName)) {
                        payWithComponent(channelName, activity, productId, sdkExtInfo, callback);
                        return;
                    }
                }
                case 2:
                case 3:
                    openPayPage(activity, productId, sdkExtInfo, callback);
                    return;
                // Any pay method other than 1, 2 or 3 (for example 0) is reported as error 400.
                default: {
                    if (callback != null) {
                        callback.onError(400, "Unknown pay method", null, null);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns null when the id was never cached or when the last successful query did not include
     * it.
     */
    public ProductInfo getProduct(String productId) {
        return (ProductInfo) productMap.get(productId);
    }

    public boolean isCacheEmpty() {
        return productMap.isEmpty();
    }

    /**
     * An AsyncTask runs only once, so each query builds a new task. Its result reaches askCallback
     * on the main thread through onPostExecute.
     */
    public void queryProducts(WACallback askCallback) {
        new SkuQueryTask(askCallback).execute();
    }

    /**
     * Checks that the cached product lists a channel whose name exactly equals payChannel, then
     * creates the server order in the background. payChannel must not be null, since equals is
     * called on it. A product missing from the cache, or not offered on that channel, reports 400
     * without any network call.
     */
    void payProduct(String payChannel, String productId, long amount,
                    String currencyCode, String extInfo, String sdkExtInfo, WACallback callback) {
        ProductInfo productInfo = getProduct(productId);
        boolean isFoundProduct = false;
        if (productInfo == null) {
            if (callback != null) {
                callback.onError(400, "Pay failed: product not found", null, null);
            }
            return;
        } else {
            List payChannels = productInfo.getPayChannels();
            for (Object thisChannel : payChannels) {
                if (payChannel.equals(((WASdkPayChannel) thisChannel).getChannelName())) {
                    isFoundProduct = true;
                    break;
                }
            }
        }
        if (isFoundProduct) {
            // amount is sent to the server as orderAmountMicros and is also part of the order
            // signature.
            new OrderCreateTask(payChannel, productId, productInfo.getProductName(), productInfo.getProductDesc(), amount, currencyCode, extInfo, sdkExtInfo, callback).execute();
        } else {
            if (callback != null) {
                callback.onError(400, String.format("Product \"%1s\" is not supported by pay channel %2s", productInfo, payChannel), null, null);
            }
        }
    }

    /**
     * The checks run in order: login (user id "-1" gives -202), then the throttle (-509), then an
     * empty product id (400), then the cache. Once the throttle starts, only the empty-id path
     * clears it early. Every later path, success or failure, waits for the handler's reset.
     */
    public void pay(final Activity activity, final String productId, final String sdkExtInfo, final WACallback callback) {
        if ("-1".equals(WASdkProperties.getInstance().getUserId())) {
            if (callback != null) {
                callback.onError(-202, "Not loginAccount!", null, null);
            }
            return;
        }
        if (throttled) {
            if (callback != null) {
                callback.onError(-509, "Pay too frequency, please try again later", null, null);
            }
            return;
        } else {
            startThrottle();
        }
        if (StringUtil.isEmpty(productId)) {
            if (callback != null) {
                callback.onError(400, "Pay error: Product id is null!", null, null);
            }
            // Clears the throttle so that a call rejected for a missing id does not block an
            // immediate corrected retry.
            resetThrottle();
        } else {
            if (isCacheEmpty()) {
                // The product catalogue is loaded on demand. processPayChannel runs only after the
                // query returns, because it reads the cache that the query fills.
                getInstance().queryProducts(new WACallback() {
                    public void handleSuccess(int code, String msg, WASkuResult result) {
                        // A query can succeed yet cache nothing, for example when every product
                        // lacks an accepted channel. That case is reported as 400 rather than
                        // passed on to processPayChannel.
                        if (isCacheEmpty()) {
                            if (callback != null) {
                                callback.onError(400, "Pay error: Get Product info failed!", null, null);
                            }
                            return;
                        }
                        processPayChannel(activity, productId, sdkExtInfo, callback);
                    }

                    public void handleError(int code, String msg, WASkuResult result, Throwable throwable) {
                        if (callback != null) {
                            // The query's code and exception are forwarded, but the result is
                            // dropped, because the caller expects a purchase result, not a SKU
                            // list.
                            callback.onError(code, msg, null, throwable);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object result, Throwable throwable) {
                        handleError(code, msg, (WASkuResult) result, throwable);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object result) {
                        handleSuccess(code, msg, (WASkuResult) result);
                    }
                });
            } else {
                processPayChannel(activity, productId, sdkExtInfo, callback);
            }
        }
    }

    public void setCurrentProduct(ProductInfo productInfo) {
        this.currentProduct = productInfo;
    }

    /**
     * Closes any pay dialog that is still showing.
     */
    protected void release() {
        PayDialog.dismissActive();
    }

    /**
     * This is an inner, non-static class because it fills the outer instance's caches and calls
     * preloadProductInfo on success.
     */
    private class SkuQueryTask extends AsyncTask<Void, Void, WASkuResult> {
        private WACallback callback;

        public SkuQueryTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected WASkuResult doInBackground(Void... params) {
            return queryInventory(params);
        }

        /**
         * Fetches the full catalogue in one page (page 1, size 999) and rebuilds both caches from
         * it. It returns a WASkuResult whose code is 200 only when both HTTP and the server's JSON
         * code are 200. Otherwise the code is 400, -205 or the server's own code.
         */
        protected WASkuResult queryInventory(Void... params) {
            JSONObject json;
            WASkuResult result = new WASkuResult();
            LogUtil.d(LogTags.TAG, "WASdkIab--Query sku from wa server");
            String sign;
            // The signature joins the values with no separators, in the order the server verifies
            // them. The request parameters must carry the same values, so a value changed here
            // must also change in params2 below, and the reverse.
            StringBuilder md5Origin = new StringBuilder();
            md5Origin.append(WASdkVersion.SDK_VER)
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getOS())
                    .append("android")
                    .append("android")
                    .append(1)
                    .append(999)
                    .append(WASdkProperties.getInstance().getSdkAppKey());
            String requestUrl;
            try {
                sign = WAUtil.getMD5Hex(md5Origin.toString());
            } catch (NoSuchAlgorithmException e) {
                result.setCode(400);
                result.setMessage("Loading inventory failed" + LogUtil.getStackTrace(e));
                LogUtil.e(LogTags.TAG, "WASdkIab--Query products request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }
            // TreeMap keeps the parameters ordered by key name.
            Map params2 = new TreeMap<>();
            params2.put("sdkVer", WASdkVersion.SDK_VER);
            params2.put("sdkType", "android");
            params2.put("clientId", WASdkProperties.getInstance().getClientId());
            params2.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params2.put("os", WASdkProperties.getInstance().getOS());
            params2.put("runPlatform", "android");
            params2.put("gamePlatform", "android");
            params2.put("page", 1);
            params2.put("pageSize", 999);
            params2.put("osign", sign);
            try {
                requestUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v9/pay/products.do";
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, requestUrl, params2);
                String httpResponse = httpResult.getResponseData();
                // A non-200 HTTP status gives 400 without parsing the body. A JSON code other than
                // 200 is stored in the result and later reaches the caller as onError.
                if (200 == httpResult.getResponseCode()) {
                    json = new JSONObject(httpResponse);
                    int code = json.optInt("code");
                    result.setCode(code);
                    if (200 == code) {
                        result.setMessage("Get sku success:" + json.optString("msg"));
                        // The cache is cleared only after a successful response, so a failed query
                        // leaves the previous catalogue in place.
                        clearCache();
                        JSONArray productList = json.optJSONArray("productList");
                        if (productList != null) {
                            for (int i = 0; i < productList.length(); i++) {
                                JSONObject jsonObj = productList.optJSONObject(i);
                                if (jsonObj != null) {
                                    String productId = jsonObj.optString("productId");
                                    // Products with no id, or with no channel array or an empty
                                    // one, are skipped silently rather than failing the whole
                                    // query.
                                    if (StringUtil.isEmpty(productId)) {
                                        continue;
                                    }
                                    JSONArray payChannelArray = jsonObj.optJSONArray("payChannel");
                                    if (payChannelArray == null || payChannelArray.length() == 0) {
                                        continue;
                                    }

                                    int gameCurrencyAmount = jsonObj.optInt("gameCurrencyAmount");
                                    String productName = jsonObj.optString("productName", "");
                                    String productDesc = jsonObj.optString("productDesc", "");

                                    ProductInfo productInfo = new ProductInfo();
                                    productInfo.setProductId(productId);
                                    productInfo.setProductName(productName);
                                    productInfo.setProductDesc(productDesc);
                                    productInfo.setGameCurrencyAmount(gameCurrencyAmount);

                                    WASkuDetails skuDetails = new WASkuDetails();
                                    skuDetails.setSku(productId);
                                    skuDetails.setTitle(productName);
                                    skuDetails.setDescription(productDesc);
                                    skuDetails.setVirtualCoinAmount(gameCurrencyAmount);

                                    JSONObject payChannelObj;
                                    WASdkPayChannel pChannel;
                                    for (int j = 0; j < payChannelArray.length(); j++) {
                                        // These strict getters throw JSONException when a key is
                                        // missing. That ends the parse with -205, after the cache
                                        // was cleared and with only the products handled so far
                                        // cached.
                                        payChannelObj = payChannelArray.getJSONObject(j);
                                        // Only channels with status 1 are considered. Any other
                                        // status is ignored.
                                        if (1 == payChannelObj.getInt("status")) {
                                            pChannel = new WASdkPayChannel();
                                            pChannel.setChannelId(payChannelObj.getInt("id"));
                                            String channelName = payChannelObj.getString("name");
                                            pChannel.setChannelName(channelName);
                                            pChannel.setPayMethod(payChannelObj.getInt("method"));
                                            pChannel.setChannelStatus(payChannelObj.getInt("status"));
                                            pChannel.setLogoUrl(payChannelObj.getString("logoUrl"));
                                            pChannel.setChannelProductId(payChannelObj.getString("channelProductId"));
                                            pChannel.setWaProductId(productId);
                                            pChannel.setGameCurrencyAmount(gameCurrencyAmount);
                                            // H5_PLATFORM is renamed WA_PAYMENT_CENTER and
                                            // switched to method 3 when the client parameter
                                            // isRechargeCenterPay is 1 or 2. The local channelName
                                            // still holds "H5_PLATFORM" for the support check
                                            // below.
                                            if ("H5_PLATFORM".equals(channelName)) {
                                                WAParameterResult paramResult = WASdkOnlineParameter.getInstance().getClientParameter();
                                                int rechargeCenterPayType = paramResult.getIsRechargeCenterPay();
                                                if (rechargeCenterPayType == 1 || rechargeCenterPayType == 2) {
                                                    pChannel.setChannelName("WA_PAYMENT_CENTER");
                                                    pChannel.setPayMethod(3);
                                                    pChannel.setLogoUrl(paramResult.getRechargeCenterIcon());
                                                }
                                            }
                                            int payMethod = pChannel.getPayMethod();
                                            // A channel is kept if it uses method 1 and its
                                            // original name has a PAY component, or uses method 3,
                                            // or uses method 2 and WEBPAY has a PAY component. For
                                            // example, a method-1 GOOGLE channel without a PAY
                                            // component is dropped, while a converted
                                            // payment-center channel (method 3) is always kept.
                                            if ((payMethod == 1 && WASdkProperties.getInstance().isComponentSupported(channelName, "PAY")) || payMethod == 3 || (payMethod == 2 && WASdkProperties.getInstance().isComponentSupported("WEBPAY", "PAY"))) {
                                                productInfo.addPayChannel(pChannel);
                                                cacheChannel(pChannel);
                                            }
                                        }
                                    }
                                    // A product is returned and cached only if it kept at least
                                    // one channel. That is why the later getPayChannels().get(0)
                                    // in processPayChannel finds an element for these products.
                                    if (productInfo.getPayChannels().size() > 0) {
                                        result.add(skuDetails);
                                        cacheProduct(productInfo);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    result.setCode(400);
                    result.setMessage("Query inventory failed: http request error");
                    LogUtil.e(LogTags.TAG, "WASdkIab--Query inventory failed: http request error");
                }
            } catch (IOException e) {
                result.setCode(-205);
                result.setMessage("Query inventory failed: Exception--" + e.getMessage());
                result.setException(e);
                LogUtil.e(LogTags.TAG, "WASdkIab--Query product list, Exception:" + LogUtil.getStackTrace(e));
            } catch (JSONException e2) {
                result.setCode(-205);
                result.setMessage("Query inventory failed: Exception--" + e2.getMessage());
                result.setException(e2);
                LogUtil.e(LogTags.TAG, "WASdkIab--Query product list, Exception:" + LogUtil.getStackTrace(e2));
            }
            return result;
        }

        /**
         * A cancelled task reports onCancel, and a non-200 code reports onError with any stored
         * exception. The preload step runs only in the success branch, which also requires a
         * callback.
         */
        protected void onResult(WASkuResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (result.getCode() != 200) {
                if (callback != null) {
                    this.callback.onError(result.getCode(), result.getMessage(), null, result.getException());
                }
            } else if (callback != null) {
                preloadProductInfo();
                callback.onSuccess(result.getCode(), result.getMessage(), result);
            }
        }

        @Override
        protected void onPostExecute(WASkuResult wASkuResult) {
            onResult(wASkuResult);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (this.callback != null) {
                this.callback.onCancel();
            }
        }
    }

    /**
     * This class is static because it only reads session values from WASdkProperties and reports
     * through the callback. It never touches the manager's caches.
     */
    private static class OrderCreateTask extends AsyncTask<String, Void, WAPayOrderResult> {
        private String channel;
        private String productId;
        private String productName;
        private String productDesc;
        private long amount;
        private String extInfo = null;
        private String sdkExtInfo;
        private String currencyCode;
        private WACallback callback = null;

        OrderCreateTask(String channel, String productId, String productName, String productDesc, long amount,
                        String currencyCode, String extInfo, String sdkExtInfo, WACallback mCallback) {
            this.channel = channel;
            this.productId = productId;
            this.productName = productName;
            this.productDesc = productDesc;
            this.amount = amount;
            this.currencyCode = currencyCode;
            // A null value is replaced with "" because StringBuilder would append a null String as
            // the text "null". The signature and the parameters then carry the same empty value.
            this.extInfo = extInfo == null ? "" : extInfo;
            this.sdkExtInfo = sdkExtInfo == null ? "" : sdkExtInfo;
            this.callback = mCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected WAPayOrderResult createOrder(String... params) {
            WAPayOrderResult result = new WAPayOrderResult();
            result.setProductId(productId);
            result.setProductName(productName);
            result.setProductDesc(productDesc);
            String userId = WASdkProperties.getInstance().getUserId();
            String gameUserId = WASdkProperties.getInstance().getGameUserId();
            String serverId = WASdkProperties.getInstance().getServerId();
            String cpsChannel = WASdkProperties.getInstance().getChannel();
            String collectInfo = WASdkProperties.getInstance().getCollectionInfo();
            String nickName = WASdkProperties.getInstance().getGameUserNickname();
            String puserName = WASdkProperties.getInstance().getPlatformUserName();
            StringBuilder md5Origin = new StringBuilder();
            md5Origin.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(channel)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(currencyCode)
                    .append(extInfo)
                    .append(amount)
                    .append(productId)
                    .append(WASdkVersion.SDK_VER)
                    .append("android")
                    .append(WASdkProperties.getInstance().getOS()).append("android").append("android")
                    .append(serverId).append(gameUserId).append(nickName).append(puserName).append(userId);
            // cpsChannel is added to the signature only when it is non-empty, which matches its
            // conditional inclusion in the parameters below. The two must stay in step for the
            // signature to verify.
            if (!StringUtil.isEmpty(cpsChannel)) {
                md5Origin.append(cpsChannel);
            }
            md5Origin.append(collectInfo).append(sdkExtInfo);
            String sign;
            try {
                sign = WAUtil.getMD5Hex(md5Origin.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "WASdkIab--Create order request sign error:" + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Get md5 sign error");
                return result;
            }
            String requestUrl;
            try {
                Map params2 = new TreeMap<>();
                params2.put("sdkVer", WASdkVersion.SDK_VER);
                params2.put("sdkType", "android");
                params2.put("os", WASdkProperties.getInstance().getOS());
                params2.put("runPlatform", "android");
                params2.put("gamePlatform", "android");
                params2.put("clientId", WASdkProperties.getInstance().getClientId());
                params2.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params2.put("userId", userId);
                params2.put("gameUserId", gameUserId);
                params2.put("nickName", nickName);
                params2.put("puserName", puserName);
                params2.put("serverId", serverId);
                params2.put("channel", channel);
                params2.put("productId", productId);
                params2.put("productName", productName);
                params2.put("orderAmountMicros", amount);
                params2.put("currencyCode", currencyCode);
                params2.put("extInfo", extInfo);
                if (!StringUtil.isEmpty(cpsChannel)) {
                    params2.put("cpsChannel", cpsChannel);
                }
                params2.put("collectionInfo", collectInfo);
                params2.put("sdkExtInfo", sdkExtInfo);
                params2.put("osign", sign);
                requestUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v9/pay/create_order.do";
                HttpResult httpResult = HttpRequest.httpPostRequest(LogTags.TAG, requestUrl, params2);
                if (200 == httpResult.getResponseCode()) {
                    String res = (String) httpResult.getResponseData();
                    JSONObject json = new JSONObject(res);
                    int code = json.optInt("code");
                    result.setCode(code);
                    result.setMessage(json.optString("msg"));
                    // Codes 200 and 4046 both load the order data into the result. Only 200 counts
                    // as success in onResult, so 4046 reaches onError with the filled-in result.
                    if (200 == code || 4046 == code) {
                        result.setDataFromJSONObject(json);
                    }
                    return result;
                }
                // Reached only when the HTTP status is not 200. The message records the status and
                // its text, for example "Http request error: 500--" followed by the response
                // message.
                result.setCode(400);
                result.setMessage(new StringBuilder()
                        .append("Http request error: ")
                        .append(httpResult.getResponseCode())
                        .append("--")
                        .append(httpResult.getResponseMessage())
                        .toString());
            } catch (IOException e2) {
                result.setCode(400);
                result.setMessage(e2.toString());
                LogUtil.e(LogTags.TAG, "WASdkIab--" + LogUtil.getStackTrace(e2));
            } catch (JSONException e3) {
                result.setCode(400);
                result.setMessage(e3.toString());
                LogUtil.e(LogTags.TAG, "WASdkIab--" + LogUtil.getStackTrace(e3));
            }
            return result;
        }

        /**
         * Only the listed result codes also show their server message as a short toast. This runs
         * from onResult on the main thread and uses the application context, so it does not depend
         * on any Activity.
         */
        private void showToast(int resultCode, String resultMsg) {
            if (4065 == resultCode || 4066 == resultCode || 4067 == resultCode || 4081 == resultCode || 4071 == resultCode || 4070 == resultCode) {
                Toast.makeText(WASdkProperties.getInstance().getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Only code 200 is success. Every other code, including 4046, goes to onError with the
         * result object and may also raise a toast.
         */
        protected void onResult(WAPayOrderResult result) {
            if (result.getCode() == 200) {
                if (this.callback != null) {
                    this.callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            } else {
                if (this.callback != null) {
                    this.callback.onError(result.getCode(), result.getMessage(), result, null);
                }
                int resultCode = result.getCode();
                String resultMsg = result.getMessage();
                showToast(resultCode, resultMsg);
            }
        }

        @Override
        protected void onPostExecute(final WAPayOrderResult wapayOrderResult) {
            onResult(wapayOrderResult);
        }

        @Override
        protected WAPayOrderResult doInBackground(String... params) {
            return createOrder(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (this.callback != null) {
                this.callback.onCancel();
            }
        }
    }

    /**
     * Bound to the main looper, so it can be created on any thread and the throttle reset always
     * runs on the main thread. Only message 0 is handled, and startThrottle is the only sender.
     */
    private class FrequencyResetHandler extends Handler {
        public FrequencyResetHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                resetThrottle();
            }
            super.handleMessage(msg);
        }
    }
}
