/*
 * Defines the callback contract for SDK operations and the int result codes passed through it. In
 * the shown code, codes come from two sources: HttpTask copies the server's JSON "code" field
 * straight into results, and it also substitutes local values for failures, namely -402 for I/O
 * errors, 500 for unparseable bodies and 400 for other exceptions. Server codes and local codes
 * share one int space, so a caller tells success from failure only by comparing against
 * CODE_SUCCESS.
 */
package com.wa.sdk.common.model;

/**
 * T is the payload type, and HttpTask uses WAResult<JSONObject>; interface constants are
 * implicitly public static final, so callers read them as WACallback.CODE_... without implementing
 * the interface.
 */
public interface WACallback<T> {
    /**
     * HttpTask treats a result as successful only when the body's code equals this value exactly;
     * this is compared with the JSON field, not the HTTP status, even though the number matches
     * HTTP OK.
     */
    int CODE_SUCCESS = 200;
    /**
     * HttpTask uses this for unexpected exceptions and for a null result in onPostExecute.
     */
    int CODE_ERROR = 400;
    /**
     * These values match HTTP status numbers, but HttpTask never copies the HTTP status into a
     * result, so from HttpTask they arrive only when a response body reports them.
     */
    int CODE_FORBIDEN = 403;
    int CODE_NOT_FOUND = 404;
    int CODE_UNAUTHERIZED = 401;
    /**
     * HttpTask also assigns this locally when a reply body cannot be parsed as JSON, so the code
     * can mean either a server-reported error or an unreadable reply.
     */
    int CODE_SERVER_ERROR = 500;
    /**
     * SDK内部自定义的code，非后台返回的code
     */
    int CODE_API_INVALID = 501;

    /**
     * These codes are plain ints with no range check, and HttpTask passes through any int the
     * server sends, so a new constant must differ from every existing value to stay
     * distinguishable.
     */
    int CODE_SDK_APPID_INVALID = 4010;
    /**
     * sign 验证不通过
     */
    int CODE_SIGN_ERROR = 4011;
    /**
     * 请求超时（限制请求时间）
     */
    int CODE_REQUEST_TIME_OUT = 4012;
    /**
     * 第三方平台验证登录不通过
     */
    int CODE_PLATFORM_VERIFY_ERROR = 4013;
    /**
     * 帐号验证不通过
     */
    int CODE_ACCOUNT_VERIFY_ERROR = 4014;
    /**
     * 其他StrategyX已绑定
     */
    int CODE_PLATFORM_BOUND_ALREADY = 4015;
    /**
     * 该Strategy帐号已被其他帐号绑定
     */
    int CODE_ACCOUNT_BOUND_BY_OTHERS = 4018;
    /**
     * order id invalid
     */
    int CODE_ORDER_ID_INVALID = 4019;
    /**
     * 订单号验证不通过
     */
    int CODE_ORDER_VERIFY_ERROR = 4020;
    /**
     * 奖励不存在
     */
    int CODE_REWARD_NOT_FOUND = 4021;
    /**
     * Crash日志重复上报
     */
    int CODE_REPEAT_CRASH_REPORT = 4022;
    /**
     * 渠道不存在
     */
    int CODE_CHENNEL_NOT_FOUND = 4023;
    /**
     * 无法解散
     */
    int CODE_UNABLE_DISBAND = 4024;
    /**
     * WebPay平台已关闭
     */
    int CODE_PAY_PLATFORM_CLOSED = 4026;
    /**
     * 登录平台关闭<br/>
     */
    int CODE_LOGIN_PLATFORM_CLOSED = 4029;
    /**
     * 手机号验证时手机号无效(非法)<br/>
     */
    int CODE_INVALID_VERIFICATION_MOBILE_NUMBER = 4032;
    /**
     * 手机号验证时验证码无效(非法) <br/>
     */
    int CODE_INVALID_VERIFICATION_CODE = 4033;
    /**
     * 用户信息不合法 <br/>
     */
    int CODE_INVALID_USER_INFO = 4037;
    /**
     * 登录后台校验失败<br/>
     */
    int CODE_LOGIN_VALIDATE_FAIL = 4036;
    /**
     * 手机已被注册<br/>
     */
    int CODE_MOBILE_REGISTERED = 4031;
    /**
     * 账号无效<br/>
     */
    int CODE_ACCOUNT_ERROR = 4057;
    /**
     * 密码无效 <br/>
     */
    int CODE_PASSWORD_ERROR = 4058;
    /**
     * 个人中心入口已关闭 <br/>
     */
    int CODE_USER_CENTER_CLOSED = 4059;

    //==适龄提醒
    /**
     * 单次游戏充值达到限额
     */
    int CODE_WA_SDK_MINOR_GAME_PAY_LIMIT = 4065;
    /**
     * 单次游戏充值达到限额,未成年16-18岁
     */
    int CODE_WA_SDK_MINOR_SINGLE_AMOUNT_LIMIT_16 = 4066;
    /**
     * 单次游戏充值达到限额,未成年18岁以下
     */
    int CODE_WA_SDK_MINOR_SINGLE_AMOUNT_LIMIT_18 = 4067;
    /**
     * 当前游戏时间超限
     */
    int CODE_WA_SDK_MINOR_OUT_OF_GAME_TIME = 4068;
    /**
     * 该游戏已加入黑名单，不允许使用WebPay和平台登录
     */
    int PAY_BLACK_LIST = 4081;
    /**
     * 游戏享受时间，不允许WebPay和平台登录
     */
    int CODE_WA_SDK_MINOR_GAME_TIMEOUT = 4069;
    /**
     * 累计当月限额，未成年16-18岁
     */
    int CODE_WA_SDK_MINOR_MONTH_AMOUNT_LIMIT_16 = 4070;
    /**
     * 累计当月限额,未成年18岁以下
     */
    int CODE_WA_SDK_MINOR_MONTH_AMOUNT_LIMIT_18 = 4071;
    /**
     * 不在允许的时间段内登录
     */
    int CODE_WA_SDK_MINOR_UNADULT_NOT_IN_TIME_PWD = 4072;
    /**
     * 密码设置时间超限
     */
    int CODE_WA_SDK_MINOR_UNADULT_OUT_OF_TIME_PWD = 4073;
    // 第一次游戏，没有上次订单
    int CODE_NOT_FONND_LAST_ORDER = 4074;
    /**
     * The constants are grouped by topic rather than by number, so 4080 sits after 4075 while 4081
     * appears earlier; search by value before adding a code.
     */
    int CODE_SHORT_URL_EXPIRED = 4075;

    int CODE_LOGIN_BLACK_LIST = 4080;

    /**
     * 4046 follows 4080 here, and the channel and ad codes from 4044 to 4049 are likewise
     * scattered by topic.
     */
    int CODE_CHANNEL_BALANCE_INSUFFICIENT = 4046;

    /**
     * 渠道登录token无效
     */
    int CODE_CHANNEL_LOGIN_INVALID = 4047;
    /**
     * SDK广告接口：平台未配置广告
     */
    int CODE_AD_NOT_CONFIG = 4044;
    /**
     * SDK广告接口：未找到广告，SDK不填充广告
     */
    int CODE_AD_NOT_FOUND = 4045;

    /**
     * 解绑邮箱账号需要验证用户
     */
    int CODE_ACCOUNT_UNBIND_DISABLED = 4049;
    /**
     * 绑定邮箱通道限制
     */
    int CODE_ACCOUNT_BIND_DISABLED = 4048;
    /**
     * 解绑账号不存在
     */
    int CODE_ACCOUNT_NOT_FOUND = -209;
    /**
     * 绑定账号账号，已绑定该平台账号
     */
    int CODE_PLATFORM_ACCOUNT_NOT_MATCH = -211;
    /**
     * OneId
     */
    int CODE_GAME_USER_ID_NOT_FOUND = -212;
    /**
     * server_id 不存在
     */
    int CODE_SERVER_ID_NOT_FOUND = -208;
    /**
     * 不允许解绑的账号（如唯一的邮箱）
     */
    int CODE_ACCOUNT_NOT_ALLOW_UNBIND = -210;
    /**
     * Email已注册不能再注册<br>
     */
    int CODE_EMAIL_ALREADY_EXIST = 4054;
    /**
     * 平台绑定帐号已失效 <br>
     */
    int CODE_PRE_PLATFORM_VERIFY_ERROR = 4016;
    /**
     * user id 不存在
     */
    int CODE_USER_NOT_FOUND = 4017;
    /**
     * 账号处于注销缓冲期
     */
    int CODE_ACCOUNT_IN_DELETION_BUFFER_DAYS = 4084;
    /**
     * 常规错误
     */
    String CODE_UNKNOWN_ERROR = "-1";
    /**
     * 业务操作取消
     */
    int CODE_CANCELED = -100;
    /**
     * 文件在本地未找到，eg, 分享的图片未缓存到本地
     */
    int CODE_FILE_NOT_FOUND = -101;
    /**
     * api不支持，eg,当前平台存在，但是不支持此api所请求的操作
     */
    int CODE_API_NOT_SUPPORTED = -102;
    /**
     * sdk需要调用init
     */
    int CODE_SDK_UNINITIALIZED = -200;
    /**
     * 分享的内容不可分享，eg:url为空
     */
    int CODE_CONTENT_CAN_NOT_BE_SHARED = -201;
    /**
     * 未登录
     */
    int CODE_NOT_LOGIN = -202;
    /**
     * 登录失败
     */
    int CODE_LOGIN_FAILURE = -203;
    /**
     * 权限被拒
     */
    int CODE_NO_PERMISSION = -204;
    /**
     * 未知异常
     */
    int CODE_EXCEPTION = -205;
    /**
     * 文件大小超过限制
     */
    int CODE_FILE_SIZE_LIMIT = -206;
    /**
     * 重复登录的平台账号与当前平台账号不一致
     */
    int CODE_NOT_LOGIN_WITH_PLATFORM = -207;

    /**
     * 登陆ID未找到
     */
    int CODE_GAME_NEED_SIGN = -605;
    /**
     * 设备不支持
     */
    int CODE_DEVICE_NO_SUPPORTED = -401;
    /**
     * 网络不通
     */
    int CODE_NETWORK_UNAVAILABLE = -402;
    /**
     * google service丢失
     */
    int CODE_GOOGLE_SERVICE_MISSING = -301;
    /**
     * google service正在更新
     */
    int CODE_GOOGLE_SERVICE_UPDATING = -302;
    /**
     * google service版本过旧
     */
    int CODE_GOOGLE_SERVICE_VERSION_UPDATE_REQUIRED = -303;
    /**
     * 禁用的google service
     */
    int CODE_GOOGLE_SERVICE_DISABLED = -304;
    /**
     * 无效的google service
     */
    int CODE_GOOGLE_SERVICE_INVALID = -305;

    /*GooglePlay Pay Start*/
    /**
     * 断开google play service连接
     */
    int CODE_PAY_SERVICE_DISCONNECTED = -501;
    /**
     * 调用Api 不可用
     */
    int CODE_PAY_SERVICE_UNUSABLE = -502;
    /**
     * 商品条目不可用
     */
    int CODE_PAY_ITEM_UNAVAILABLE = -503;
    /**
     * Developer 错误，一般需要检查sku是否错误
     */
    int CODE_PAY_DEVELOPER_ERROR = -504;
    /**
     * 商品已被购买
     */
    int CODE_PAY_ITEM_ALREADY_OWNED = -505;
    /**
     * 尚未被购买，无法消耗
     */
    int CODE_PAY_ITEM_NOT_OWNED = -506;
    /**
     * 未告警上报
     */
    int CODE_PAY_WITHOUT_REPORT = -507;
    /**
     * 检测未通过
     */
    int CODE_PAY_CHECKING_FAILED = -508;
    /**
     * 重复上报时间限制（防误删订单）
     */
    int CODE_PAY_REORDER_TIME_LIMIT = -509;
    /**
     * 未确认状态
     */
    int CODE_PAY_UNSPECIFIED_STATE = -510;

    /*GooglePlay Pay End*/

    /*Achievement Start*/
    /**
     * 增量奖励达成成就
     */
    int CODE_ACHIEVEMENT_NOT_INCREMENTAL = -601;
    /**
     * 未知成就
     */
    int CODE_ACHIEVEMENT_UNKNOWN = -602;
    /**
     * 已达成该成就
     */
    int CODE_ACHIEVEMENT_UNLOCKED = -603;
    /**
     * 解锁成就失败
     */
    int CODE_ACHIEVEMENT_UNLOCK_FAILURE = -604;
    /*Achievement End*/

    /*ANDROID PERMISSION START*/
    int CODE_NO_ANDROID_PERMISSION = -701;
    /*ANDROID PERMISSION END*/

    void onSuccess(int code, String msg, T result);

    /**
     * HttpTask passes the full WAResult for server and exception failures but null when the result
     * itself is missing, and it always passes a null Throwable, so implementations must handle
     * both nulls.
     */
    void onError(int code, String msg, T result, Throwable t);

    /**
     * HttpTask calls this from onCancelled, and from onPostExecute if the task is already
     * cancelled.
     */
    void onCancel();
}
