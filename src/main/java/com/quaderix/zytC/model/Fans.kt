/*
 * Mutable data holder for a fan entry; only img_id is nullable.
 */
package com.quaderix.zytC.model

data class Fans(
    var nickname: String = "",
    var img_id: Int? = null,
    var create_time: String = "",
    var is_new: Int = 0,
    var url: String = ""
)
