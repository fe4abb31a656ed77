package com.quaderix.zytC.pay

import com.google.gson.annotations.SerializedName

/**
 * 微信支付下单参数, as the server signs them for a PayReq.
 */
data class WXOrderData(
    var appid: String = "",
    var partnerid: String = "",
    var prepayid: String = "",
    var noncestr: String = "",
    var timestamp: String = "",
    @SerializedName("package")
    var pack: String = "",
    var sign: String = ""
)
