/*
 * Single callback that carries the amount, as a String, for payment.
 */
package com.quaderix.zytC.ui.dialog

interface OnVipIntroListener {
    /**
     * 立即开通
     */
    fun onPay(money:String)
}
