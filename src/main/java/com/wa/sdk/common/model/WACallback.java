/*
 * Defines the callback contract the SDK uses to report an asynchronous result, and the integer
 * status codes passed as its code argument. The codes fall into three ranges. Small positive
 * values share their numbers with HTTP statuses. Negative values are grouped by hundreds.
 * Four-digit values from 4010 upward cover account, order, channel, payment-limit and
 * minor-protection cases.
 */
package com.wa.sdk.common.model;

import androidx.annotation.Nullable;

/**
 * T is the payload type given to onSuccess and, optionally, to onError.
 */
public interface WACallback<T> {

    /**
     * These reuse the numbers of the HTTP statuses with the same names, for example 404 for not
     * found.
     */
    int CODE_SUCCESS = 200;
    int CODE_ERROR = 400;
    int CODE_UNAUTHERIZED = 401;
    int CODE_FORBIDEN = 403;
    int CODE_NOT_FOUND = 404;

    int CODE_SERVER_ERROR = 500;
    int CODE_API_INVALID = 501;

    /**
     * Negative codes are grouped by hundreds: -1xx general, -2xx login and account, -3xx Google
     * services, -4xx device and network, -5xx payment and -6xx achievements. Every int code here
     * is distinct. Keep new values unique, or two constants used as case labels in one switch will
     * not compile.
     */
    int CODE_CANCELED = -100;
    int CODE_FILE_NOT_FOUND = -101;
    int CODE_API_NOT_SUPPORTED = -102;

    /**
     * -201 appears before -200 here, but only the values matter, not the order of declaration.
     */
    int CODE_CONTENT_CAN_NOT_BE_SHARED = -201;
    /**
     * SDK未初始化
     */
    int CODE_SDK_UNINITIALIZED = -200;

    /**
     * 账号未登录
     */
    int CODE_NOT_LOGIN = -202;

    int CODE_LOGIN_FAILURE = -203;
    int CODE_NO_PERMISSION = -204;
    int CODE_EXCEPTION = -205;
    int CODE_FILE_SIZE_LIMIT = -206;
    int CODE_NOT_LOGIN_WITH_PLATFORM = -207;
    int CODE_SERVER_ID_NOT_FOUND = -208;
    /**
     * 账号不存在
     */
    int CODE_ACCOUNT_NOT_FOUND = -209;

    int CODE_ACCOUNT_NOT_ALLOW_UNBIND = -210;
    /**
     * 当前账号与使用平台账号绑定的WA账号不一致
     */
    int CODE_PLATFORM_ACCOUNT_NOT_MATCH = -211;

    int CODE_GAME_USER_ID_NOT_FOUND = -212;

    int CODE_DEVICE_NO_SUPPORTED = -401;

    int CODE_NETWORK_UNAVAILABLE = -402;

    /**
     * 谷歌服务相关
     */

    /**
     * 谷歌play服务缺失
     */
    int CODE_GOOGLE_SERVICE_MISSING = -301;
    /**
     * 谷歌服务正在更新
     */
    int CODE_GOOGLE_SERVICE_UPDATING = -302;
    /**
     * 谷歌服务需要更新
     */
    int CODE_GOOGLE_SERVICE_VERSION_UPDATE_REQUIRED = -303;
    /**
     * 谷歌服务被禁用
     */
    int CODE_GOOGLE_SERVICE_DISABLED = -304;
    /**
     * 谷歌服务无效
     */
    int CODE_GOOGLE_SERVICE_INVALID = -305;

    // pay
    int CODE_PAY_SERVICE_DISCONNECTED = -501;
    /**
     * Payment codes run without gaps from -501 to -510, so the next free payment value is -511.
     */
    int CODE_PAY_SERVICE_UNUSABLE = -502;
    int CODE_PAY_ITEM_UNAVAILABLE = -503;
    int CODE_PAY_DEVELOPER_ERROR = -504;
    int CODE_PAY_ITEM_ALREADY_OWNED = -505;
    int CODE_PAY_ITEM_NOT_OWNED = -506;
    int CODE_PAY_WITHOUT_REPORT = -507;
    int CODE_PAY_CHECKING_FAILED = -508;
    int CODE_PAY_REORDER_TIME_LIMIT = -509;
    int CODE_PAY_UNSPECIFIED_STATE = -510;


    /**
     * The four-digit codes are not in numeric order; check the whole list before picking a value,
     * since 4024 and 4011 sit side by side while 4012 appears much lower.
     */
    int CODE_UNABLE_DISBAND = 4024;

    int CODE_SIGN_ERROR = 4011;
    int CODE_SDK_APPID_INVALID = 4010;

    int CODE_PRE_PLATFORM_VERIFY_ERROR = 4016;

    int CODE_PLATFORM_BOUND_ALREADY = 4015;
    int CODE_PAY_PLATFORM_CLOSED = 4026;
    /**
     * 交易处于风控封禁中
     */
    int PAY_BLACK_LIST = 4081;
    /**
     * 找不到内购成功的记录
     */
    int CODE_NOT_FONND_LAST_ORDER = 4074;
    /**
     * 安全链接过期
     */
    int CODE_SHORT_URL_EXPIRED = 4075;

    int CODE_PLATFORM_VERIFY_ERROR = 4013;
    int CODE_CHENNEL_NOT_FOUND = 4023;

    int CODE_ORDER_VERIFY_ERROR = 4020;
    int CODE_ORDER_ID_INVALID = 4019;
    int CODE_USER_NOT_FOUND = 4017;
    int CODE_REQUEST_TIME_OUT = 4012;

    int CODE_EMAIL_ALREADY_EXIST = 4054;
    int CODE_GRAPH_CODE_INCORRECT = 4055;

    int CODE_ACHIEVEMENT_NOT_INCREMENTAL = -601;
    int CODE_ACHIEVEMENT_UNKNOWN = -602;
    int CODE_ACHIEVEMENT_UNLOCKED = -603;
    int CODE_ACHIEVEMENT_UNLOCK_FAILURE = -604;
    int CODE_GAME_NEED_SIGN = -605;

    int CODE_INVALID_USER_INFO = 4037;
    int CODE_REPEAT_CRASH_REPORT = 4022;
    int CODE_REWARD_NOT_FOUND = 4021;
    int CODE_ACCOUNT_VERIFY_ERROR = 4014;

    int CODE_PASSWORD_ERROR = 4058;
    int CODE_USER_CENTER_CLOSED = 4059;
    int CODE_LOGIN_VALIDATE_FAIL = 4036;
    int CODE_LOGIN_PLATFORM_CLOSED = 4029;
    int CODE_AD_NOT_CONFIG = 4044;
    // googleplay帐户
    int CODE_ACCOUNT_ERROR = 4057;
    // 帐户已存在于删除缓冲期, 4084
    int CODE_ACCOUNT_IN_DELETION_BUFFER_DAYS = 4084;
    int CODE_ACCOUNT_BOUND_BY_OTHERS = 4018;
    // 帐户禁止绑定
    int CODE_ACCOUNT_BIND_DISABLED = 4048;
    // 当前帐户绑定状态下,不允许解绑
    int CODE_ACCOUNT_UNBIND_DISABLED = 4049;
    // 登录黑名单
    int CODE_LOGIN_BLACK_LIST = 4080;

    int CODE_CHANNEL_LOGIN_INVALID = 4047;
    int CODE_CHANNEL_BALANCE_INSUFFICIENT = 4046;
    int CODE_AD_NOT_FOUND = 4045;
    int CODE_MOBILE_REGISTERED = 4031;
    int CODE_INVALID_VERIFICATION_MOBILE_NUMBER = 4032;
    int CODE_INVALID_VERIFICATION_CODE = 4033;

    /**
     * Unlike every other code this one is a String, so it cannot be passed as the int code
     * parameter without parsing it first.
     */
    String CODE_UNKNOWN_ERROR = "-1";

    // 防沉迷
    int CODE_WA_SDK_MINOR_OUT_OF_GAME_TIME = 4068;
    /**
     * The _16 and _18 suffixes split each limit into two codes: 4066 and 4067 for the single
     * amount, 4070 and 4071 for the monthly amount.
     */
    int CODE_WA_SDK_MINOR_SINGLE_AMOUNT_LIMIT_16 = 4066;
    int CODE_WA_SDK_MINOR_SINGLE_AMOUNT_LIMIT_18 = 4067;
    int CODE_WA_SDK_MINOR_MONTH_AMOUNT_LIMIT_16 = 4070;
    int CODE_WA_SDK_MINOR_MONTH_AMOUNT_LIMIT_18 = 4071;
    int CODE_WA_SDK_MINOR_UNADULT_NOT_IN_TIME_PWD = 4072;
    int CODE_WA_SDK_MINOR_UNADULT_OUT_OF_TIME_PWD = 4073;
    int CODE_WA_SDK_MINOR_GAME_PAY_LIMIT = 4065;
    int CODE_WA_SDK_MINOR_GAME_TIMEOUT = 4069;

    /**
     * 处理结果，业务与操作分离
     *
     * @param code    annotated CODE_* params
     * @param message error message
     * @param data    call back obj
     */
    void onSuccess(int code, String message, T data);

    /**
     * Takes no code or message, so a cancellation reaches the callback without any detail.
     */
    void onCancel();

    /**
     * Both data and throwable may be null, so handlers must check them; code is meant to be one of
     * the CODE_* ints above, as for onSuccess.
     */
    void onError(int code, String message, @Nullable T data, @Nullable Throwable throwable);

}
