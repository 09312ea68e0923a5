/*
 * Carries one payment for reporting: third-party platform order data, user, game user and server
 * identifiers, amounts in a default and an original currency, the virtual currency bought, the
 * order status and timing, and a free-form extras map. It converts to and from JSON by reflection.
 * The field names in the map from BeanRefUtil.getFieldValueMap serve directly as JSON keys, so
 * renaming a field changes the JSON format. toJSON skips Map values, so extras are never
 * serialized. getExtra and putExtra both tolerate a null extras map.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class WAPayReportBean {

    /**
     * Platform fields start as empty strings and the identity fields as "-1", so a bean with
     * nothing set still has non-null values for these keys in toJSON.
     */
    private String platform = "", platformOrderId = "", platformPayToken = "";// 第三方平台信息
    private String userId = "-1", gameUserId = "-1", serverId = "-1";// 游戏角色信息
    private long defaultAmountMicros;// 默认货币金额（微分）
    private String defaultCurrency;// 默认货币代码
    private long priceAmountMicros;// 原始货币金额（微分）
    private String orderId = "";// 订单号
    /**
     * Stamped with the current time in epoch milliseconds when the object is created, including
     * the default bean that fromJSON builds.
     */
    private long purchaseTime = System.currentTimeMillis();// 订单生成时间
    private long duration = 0;// 订单存在时间
    private int orderStatus;// 订单结果
    private long virtualCoinAmount;// 购买虚拟币数量
    private String virtualCurrency;// 购买的虚拟币
    private String channelProductId;// 渠道产品ID
    private String productName;// 商品名称
    private int noPostEvent = 0;// 是否禁止触发事件

    /**
     * Only putExtra and getExtra use this map. toJSON leaves it out through its Map check, while
     * toString prints it.
     */
    private Map<String, Object> mExtras = new HashMap<>();

    public WAPayReportBean() {
    }

    /**
     * Fields not passed keep their defaults. gameUserId is "-1", the platform order ID and token
     * are "", defaultCurrency, channelProductId and productName are null, and purchaseTime is the
     * creation time.
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId, long defaultAmountMicros, long priceAmountMicros, long virtualCoinAmount, String virtualCurrency, int orderStatus) {
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.orderStatus = orderStatus;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
    }

    /**
     * Builds a default bean, takes its field map from BeanRefUtil, replaces every entry with
     * jsonObject.opt(name), and writes the map back with setFieldValues. opt returns null for keys
     * absent from the JSON. So for {"orderId":"A1"}, the map entry for orderId becomes "A1" and
     * every other entry becomes null before write-back. If the JSON is malformed, the error is
     * logged and setFieldValues is skipped. The caller then gets the default bean rather than
     * null.
     */
    public static WAPayReportBean fromJSON(String jsonStr){
        WAPayReportBean bean = new WAPayReportBean();
        Map<String,Object> fieldsMap = BeanRefUtil.getFieldValueMap(bean);
        Set<String> fields = fieldsMap.keySet();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            for(String field : fields){
                // Every field in the map is overwritten, not only the keys present in the JSON.
                fieldsMap.put(field,jsonObject.opt(field));
            }
            BeanRefUtil.setFieldValues(bean,fieldsMap);
        }catch (JSONException e){
            LogUtil.e("WA_INTERFACE_4.3.0", "Parse from json error,JSON string: "+jsonStr+"\n"+ LogUtil.getStackTrace(e));
        }
        return bean;
    }

    public String getChannelProductId() {
        // Null becomes an empty string here, unlike the other String getters, which return their
        // field as stored.
        return null == channelProductId ? "" : channelProductId;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public long getDuration() {
        return duration;
    }

    public Object getExtra(String key) {
        // Returns null for an empty key, a missing key or an absent map. A stored null is not
        // possible, because putExtra never stores one.
        if (StringUtil.isEmpty(key)) return null;
        if (null == mExtras || !mExtras.containsKey(key)) return null;
        return mExtras.get(key);
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public int getNoPostEvent() {
        return noPostEvent;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getProductName() {
        return productName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserId() {
        return userId;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void putExtra(String key, Object extra) {
        // Empty keys and null values are silently ignored. An existing key is overwritten by the
        // new value.
        if (StringUtil.isEmpty(key) || null == extra) return;
        if (null == mExtras) return;
        mExtras.put(key,extra);
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setNoPostEvent(int noPostEvent) {
        this.noPostEvent = noPostEvent;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    /**
     * Each reflected field is put under its own name. Values that are Maps are skipped, which
     * leaves out mExtras.
     */
    public String toJSON(){
        JSONObject jsonObject = new JSONObject();
        Map<String,Object> fieldsMap = BeanRefUtil.getFieldValueMap(this);
        Set<String> fieldsSet = fieldsMap.keySet();
        for(String field : fieldsSet){
            try {
                Object value = fieldsMap.get(field);
                // 扩展信息不写入JSON
                if(value instanceof Map)continue;
                // JSONObject.put with a null value removes the key, so unset fields such as
                // defaultCurrency do not appear in the output at all.
                jsonObject.put(field,value);
            }catch (JSONException e){
                LogUtil.e("WA_INTERFACE_4.3.0", "Error to add field "+field+" to JSON string: "+LogUtil.getStackTrace(e));
            }
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // Unlike toJSON, this prints the extras map. It does not print channelProductId or
        // noPostEvent.
        return "WAPayReportBean{" +
                "platform='" + platform + '\'' +
                ", platformOrderId='" + platformOrderId + '\'' +
                ", platformPayToken='" + platformPayToken + '\'' +
                ", userId='" + userId + '\'' +
                ", gameUserId='" + gameUserId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", defaultAmountMicros=" + defaultAmountMicros +
                ", defaultCurrency='" + defaultCurrency + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", orderId='" + orderId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", duration=" + duration +
                ", orderStatus=" + orderStatus +
                ", virtualCoinAmount=" + virtualCoinAmount +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                ", productName='" + productName + '\'' +
                ", mExtras=" + mExtras +
                '}';
    }
}
