/*
 * Single callback that carries the id of the coupon to use.
 */
package com.quaderix.zytC.ui.dialog

interface OnCourseCouponListener {
    /**
     * 使用
     */
    fun onUse(couponId: Int)
}
