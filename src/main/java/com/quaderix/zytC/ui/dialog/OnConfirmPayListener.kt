/*
 * Payment callbacks, one per channel, each receiving the amount as a String.
 */
package com.quaderix.zytC.ui.dialog

interface OnConfirmPayListener {
    /**
     * 微信支付
     */
    fun onWeChatPay(money:String)

    /**
     * 支付宝支付
     */
    fun onAliPay(money:String)
}
