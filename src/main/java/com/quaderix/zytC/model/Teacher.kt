/*
 * Plain data class with defaults on every field, so it can be built without arguments.
 */
package com.quaderix.zytC.model

/**
 * category defaults to an empty list, never null.
 */
data class Teacher(
    var img_url: String = "",
    var nickname: String = "",
    var user_img: String = "",
    var traffic: Int = 0,
    var sub_count: Int = 0,
    var desc: String = "",
    var is_sub: Int = 0,
    var is_vip: Int = 0,
    var is_buy_vip: Int = 0,
    var category: List<CourseCategory> = listOf()
) {
}
