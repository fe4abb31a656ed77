/*
 * Order details with a default for every field; only type can change after construction.
 */
package com.quaderix.zytC.model

data class OrderInfo(
    val id: Int? = null,
    val name: String = "",
    val nickname: String = "",
    val price: Double = 0.0,
    val url: String = "",
    val is_coupons: Int = 0,
    val is_integral: Int = 0,
    val real_price: Double? = null,
    val coupons: ArrayList<Coupon> = arrayListOf(),
    val integral_money: Double = 0.0,
    val integral: Double = 0.0,
    var type: Int = 1
)
