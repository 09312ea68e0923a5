/*
 * Shared constants for the SDK interface: module and channel keys, the log tag, and enumerated
 * values for ads, gender, anti-addiction, social requests, Facebook permissions, real-name checks,
 * payment, currency, login flow and SDK type. Module keys choose a group of components from
 * WASdkProperties, and channel keys name one component inside a group. WAApplication and WAAFCore
 * pass a channel key and a module key together to WAComponentFactory.createComponent. Every field
 * is a compile-time constant, so the compiler copies values into calling classes, and a changed
 * value only reaches a caller once that caller is recompiled.
 */
package com.wa.sdk;

public class WAConstants {

    /**
     * Concatenated from WASdkInterfaceVersion.BUILD, so with BUILD at "4.3.0" this is
     * "WA_INTERFACE_4.3.0"; it is inlined into callers like every other field here.
     */
    public static final String TAG = "WA_INTERFACE_" + WASdkInterfaceVersion.BUILD;

    public static final String CHANNEL_CONFIG_MARK = "com.wa.sdk.CHANNEL_CONFIG_MARK";

    /**
     * WAApplication.onCreate lists every key stored under this module and calls onAppCreate on
     * each component it can build, so a component grouped here gets the application-level
     * callback.
     */
    public static final String MODULE_CORE = "CORE";
    /**
     * Module values go in as the module argument of getComponentsByModule and createComponent; the
     * names of the keys don't matter to that lookup, only their string values.
     */
    public static final String MODULE_COMMON = "CMN";
    public static final String MODULE_TRACK = "TRA";
    public static final String MODULE_LOGIN_TRACK = "LOGINCSC";
    public static final String MODULE_USER = "USR";
    public static final String MODULE_AD = "AD";
    public static final String MODULE_PAY = "PAY";
    public static final String MODULE_SOCIAL = "SOC";
    public static final String MODULE_PUSH = "PUSH";
    public static final String MODULE_APP_WALL = "APW";
    public static final String MODULE_CMP = "CMP";
    public static final String MODULE_CMP_VENDOR = "CMP_VENDOR";
    public static final String MODULE_CSC = "CSC";
    public static final String MODULE_HUP = "HUP";

    /**
     * Channel values go in as the first argument of createComponent, naming which component to
     * build within a module.
     */
    public static final String CHANNEL_WA = "WINGA";
    public static final String CHANNEL_APPSELF = "APPSELF";
    public static final String CHANNEL_GOOGLE = "GOOGLE";
    public static final String CHANNEL_FACEBOOK = "FACEBOOK";
    /**
     * The same text appears as a literal inside AppsFlyerVersion.sdkVersion and in WAAFCore, not
     * by reference to this field, so changing it here doesn't change those strings.
     */
    public static final String CHANNEL_APPSFLYER = "APPSFLYER";
    public static final String CHANNEL_APW = "WAAPW";
    public static final String CHANNEL_HUP = "WAHUP";
    public static final String CHANNEL_WEBPAY = "WEBPAY";
    public static final String CHANNEL_APPLE = "APPLE";
    public static final String CHANNEL_FIREBASE = "FIREBASE";
    public static final String CHANNEL_TWITTER = "TWITTER";
    public static final String CHANNEL_INSTAGRAM = "INSTAGRAM";
    public static final String CHANNEL_GUEST = "GUEST";
    public static final String CHANNEL_WECHAT = "WECHAT";
    public static final String CHANNEL_YSDK = "YSDK";
    public static final String CHANNEL_YSDK_WX = "YSDK_WX";
    public static final String CHANNEL_YSDK_QQ = "YSDK_QQ";
    public static final String CHANNEL_WEB_LOGIN = "WEB_LOGIN";
    /**
     * CHANNEL_CSC holds the same value as MODULE_CSC, and CHANNEL_AD the same as MODULE_AD. A bare
     * "CSC" or "AD" string therefore can't tell which constant produced it; only whether it is
     * passed as the channel or the module argument does.
     */
    public static final String CHANNEL_CSC = "CSC";
    public static final String CHANNEL_CHARTBOOST = "CHARTBOOST";
    public static final String CHANNEL_ADMOB = "ADMOB";
    public static final String CHANNEL_AD = "AD";
    public static final String CHANNEL_H5_PLATFORM = "H5_PLATFORM";
    public static final String CHANNEL_R2 = "R2_INTEGRATION";
    public static final String CHANNEL_GHG = "GHG_INTEGRATION";
    public static final String CHANNEL_XIAOMI = "XIAOMI";
    public static final String CHANNEL_OPPO = "OPPO";
    public static final String CHANNEL_HUAWEI = "HUAWEI";
    public static final String CHANNEL_VIVO = "VIVO";
    public static final String CHANNEL_MEIZU = "MEIZU";
    /**
     * WAAFCore.initialize pairs this key with MODULE_CORE to look for a component that supplies
     * the advertising id; if the factory returns null, that step is skipped.
     */
    public static final String CHANNEL_HUAWEI_HMS = "HUAWEI_HMS";
    public static final String CHANNEL_APTOIDE = "APTOIDE";
    public static final String CHANNEL_BAIDU = "BAIDU";
    public static final String CHANNEL_VK = "VK";
    public static final String CHANNEL_QIHU360 = "QIHU360";
    public static final String CHANNEL_UC = "UC";
    public static final String CHANNEL_QQ = "QQ";

    //AD切割点配置类型
    /** 在视频播放前进行切割 */
    public static final int CLOSE_AD_BEFORE_PLAY_VIDEO = 0;
    /** 在视频播放中进行切割 */
    public static final int CLOSE_AD_IN_PLAYING_VIDEO = 1;
    /** 在视频播放后进行切割 */
    public static final int CLOSE_AD_AFTER_PLAY_VIDEO = 2;

    /** 女 */
    public static final int GENDER_FEMALE = 0;
    /** 男 */
    public static final int GENDER_MALE = 1;
    /** 其他 */
    public static final int GENDER_UNKNOWN = 2;

    /** 游戏防沉迷未知状态 */
    public static final int GAME_ADDICTION_UNKNOWN = -1;
    /** 游戏防沉迷打开状态 */
    public static final int GAME_ADDICTION_OPEN = 1;

    /** 邀请 */
    public static final String REQUEST_INVITE = "INVITE";
    /** 索要 */
    public static final String REQUEST_REQUEST = "REQUEST";
    /** 送 */
    public static final String REQUEST_GIFT_SEND = "GIFT_SEND";
    /** 索要*/
    public static final String REQUEST_GIFT_ASK = "GIFT_ASK";

    /** Facebook 权限 个人信息 */
    public static final String FB_PERMISSION_PUBLIC_PROFILE = "public_profile";
    /** Facebook 权限 好友 */
    public static final String FB_PERMISSION_USER_FRIENDS = "user_friends";
    /** Facebook 权限 发布动态 */
    public static final String FB_PERMISSION_PUBLISH_ACTIONS = "publish_actions";

    /** 实名认证 成年 */
    public static final int REAL_NAME_AGE_ADULT = 18;
    /** 实名认证 未知 */
    public static final int REAL_NAME_AGE_UNKNOWN = -1;

    /** 实名认证 类型 无 */
    public static final int REAL_NAME_TYPE_NONE = 0;

    /** PUSH 消息打开intent action */
    public static final String ACTION_NOTIFICATION_OPENED = "com.wa.sdk.push.intent.NOTIFICATION_OPENED";

    /** PAYMENT 实名认证情况 开启 */
    public static final int PAYMENT_REAL_NAME_AUTH_ON = 1;
    /** PAYMENT 实名认证情况 关闭 */
    public static final int PAYMENT_REAL_NAME_AUTH_OFF = 0;

    /** PAYMENT METHOD 使用WebView */
    public static final int PAY_METHOD_WEBVIEW = 2;
    /** PAYMENT METHOD 使用WsPaymentCenter */
    public static final int PAY_METHOD_WS_PAYMENT_CENTER = 3;

    /** 货币 美金USD */
    public static final String CURRENCY_USD = "USD";
    /** 货币 韩元 */
    public static final String CURRENCY_KRW = "KRW";
    /** 货币 欧元 */
    public static final String CURRENCY_EUR = "EUR";
    /** 货币 人民币元 */
    public static final String CURRENCY_CNY = "CNY";
    /** 货币 日元 */
    public static final String CURRENCY_JPY = "JPY";
    /** 货币 新台币 */
    public static final String TWD = "TWD";
    /** 货币 港币 */
    public static final String CURRENCY_HKD = "HKD";
    /** 货币 英镑 */
    public static final String CURRENCY_GBP = "GBP";
    /** 货币 朝鲜圆 */
    public static final String CURRENCY_KPW = "KPW";
    /** 货币 加元 */
    public static final String CURRENCY_CAD = "CAD";
    /** 货币 巴西雷亚尔 */
    public static final String CURRENCY_BRL = "BRL";
    /** 货币 越南盾 */
    public static final String CURRENCY_VND = "VND";

    /** LOGIN FLOW TYPE 默认 */
    public static final int LOGIN_FLOW_TYPE_DEFAULT = 1;
    /** LOGIN FLOW TYPE 二次绑定 */
    public static final int LOGIN_FLOW_TYPE_REBIND = LOGIN_FLOW_TYPE_DEFAULT << 1;

    /** SDK TYPE FR */
    public static final int WA_SDK_TYPE_FR = 0;
    /** SDK TYPE CN */
    public static final int WA_SDK_TYPE_CN = 1;
    // SP key
    public static final String SP_KEY_WA_SDK_TYPE= "wa_sdk_type";

    /**
     * 登录实名认证，关闭状态
     */
    public static final int LOGIN_REAL_NAME_AUTH_OFF = 0;
    /**
     * 登录实名认证，开启并强制状态
     */
    public static final int LOGIN_REAL_NAME_AUTH_ON_FORCE = 1;
    /**
     * 登录实名认证，开启提示状态
     */
    public static final int LOGIN_REAL_NAME_AUTH_ON_TIP = 2;

    /** 支付渠道关闭状态 */
    public static final int PAY_CHANNEL_STATUS_CLOSED = -1;
    /** 支付渠道打开状态 */
    public static final int PAY_CHANNEL_STATUS_OPEN = 1;

    /** 实名认证状态 未知 */
    public static final int REAL_NAME_STATUS_UNKNOWN = -1;
    /** 实名认证状态 已认证 */
    public static final int REAL_NAME_STATUS_YES = 0;
    /** 实名认证 状态 未认证 */
    public static final int REAL_NAME_STATUS_NO = 1;
    /** 实名认证 状态 未成年 */
    @Deprecated
    public static final int REAL_NAME_STATUS_YES_MINOR = 2;
    /** 实名认证 状态 认证中 */
    public static final int REAL_NAME_STATUS_YES_IDENTIFYING = 3;

    /** 支付方式 使用Native */
    public static final int PAY_METHOD_NATIVE = 1;

    /**
     * Both keys share the "com.wa.sdk.interface." prefix and differ only in their last segment, so
     * each must be spelled exactly as the code that reads it expects.
     */
    public static final String COM_WA_SDK_INTERFACE_ENABLE_AND = "com.wa.sdk.interface.ENABLE_AND";
    public static final String COM_WA_SDK_INTERFACE_ENABLE_IM = "com.wa.sdk.interface.ENABLE_IM";

    /**
     * The private constructor keeps the class from being instantiated; it serves only as a holder
     * for static fields.
     */
    private WAConstants() {}
}
