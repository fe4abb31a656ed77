/*
 * Holds string and integer constants shared across the app: preference keys, intent and event
 * names, bundle keys, service identifiers and course purchase states. Being compile-time
 * constants, they are inlined at each use, so changing a value needs a rebuild of the code that
 * uses it.
 */
package com.quaderix.zytC

object Constant {
    /**
     * Shared-preference keys; MyApp reads SP_KEY_NIGHT_MODE at startup to choose the night mode.
     */
    const val SP_KEY_USER_INFO = "sp_key_user_info"
    const val SP_KEY_TOKEN = "sp_key_token"
    const val SP_KEY_NIGHT_MODE = "sp_key_night_mode"
    const val SP_KEY_LANGUAGE = "sp_key_language"

    const val INTENT_FLOAT_AUTH = "intent_float_auth"
    const val INTENT_FLOAT_DATA = "intent_float_data"
    const val INTENT_FLOAT_SHOW = "intent_float_show"

    //支付回调
    const val EVENT_WECHAT_PAY = "event_wechat_pay"

    //微信授权登录回调
    const val EVENT_WECHAT_LOGIN = "event_wechat_login"

    //刷新用户信息
    const val EVENT_FRESH_USER_INFO = "event_fresh_user_info"

    //收藏状态改变
    const val EVENT_COLLECTION_STATUS_CHANGE = "event_collection_status_change"

    //下载完成
    const val EVENT_DOWNLOAD_COMPLETE = "event_download_complete"

    //订阅状态改变
    const val EVENT_SUBSCRIBE_STATUS_CHANGE = "event_subscribe_status_change"

    //分享完成
    const val EVENT_WECHAT_SHARE = "event_wechat_share"

    const val TEACHER_ID = "teacher_id"

    //优惠券信息
    const val COUPON_INFO = "coupon_info"

    //优惠券列表信息
    const val COUPON_LIST_DATA = "coupon_list_data"

    /**
     * The name differs from its string value, so callers must use the constant rather than the
     * literal.
     */
    const val PROBLEM_DETAIL = "problem_content"

    const val RSAKey =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgGifFHMSiaQWel48IQk7QTXVgkn7s5PSXb5SupEDVIQ7dPIx0oAFI6pdhd382TKH2T2NcKxkjm+7n+0hfNhTAC1LTjC6oeA2iqoAtXC/MhjvXKp1EbzMLqy45nsf6c6Q8IEtU1C1B0SBCRNVbJg1u+xU1ACmLt12kYOTvVyFBoMh5idz58ACmoFj1oM6UL5qsUkw9xxqBhbyiWKffD+8TmjLV5FMQBcleWvjXBcvkKOvNrpcVoq2abY79LjjWntt/rTOQECMzPqRMK4hb+1w/Cm2R8BpaUsqeR14Qa2mpL/k2kWREUKd72iRvCkgBm0IKAoxWSzdD9w1RaNJuQA+DQIDAQAB"
    /**
     * MyApp passes these two values to PlatformConfig.setWeixin during onCreate.
     */
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"

    /**
     * Course purchase states as 0, 1 and 2; compare against these rather than raw numbers.
     */
    const val COURSE_NOT_BUY = 0
    const val COURSE_HAVE_BOUGHT = 1
    const val COURSE_IN_GROUP = 2

    //直播开始标识
    const val LIVE_EXTRA_START = "roonstart开始"

    //结束
    const val LIVE_EXTRA_END = "roomclose关闭"

    //一键登录密钥
    const val ONE_KEY_LOGIN_AUTH = "YOUR_ONE_KEY_LOGIN_AUTH"

    const val ORDER_SELECT_COUPON = "order_select_coupon"

    const val PERMISSION_CODE = 100;

}
