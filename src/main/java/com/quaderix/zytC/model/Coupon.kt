/*
 * Models a coupon record that Java serialization can write and read as a whole object.
 */
package com.quaderix.zytC.model

import java.io.Serializable

/**
 * The time fields, type, course_id, integral and user_integral default to null, while the text
 * fields and money start empty or zero.
 */
data class Coupon(
    var id: Int = 0,
    var no: String = "",
    var expiration_time: Long? = null,
    var start_time: Long? = null,
    var type: Int? = null,
    var coupons: String = "",
    var name: String = "",
    var money: Double = 0.0,
    var course: String = "",
    var course_id: Int? = null,
    var end_time: Long? = null,
    var integral: Double? = null,
    var user_integral: Double? = null
): Serializable
