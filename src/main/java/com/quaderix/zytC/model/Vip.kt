/*
 * Plain data holder; every field has a default, so it can be built with no arguments.
 */
package com.quaderix.zytC.model

/**
 * img_id alone may be null, and expiration_time is kept as text rather than a number.
 */
data class Vip(var nickname: String = "", var img_id: Int? = null, var expiration_time: String = "", var is_new: Int = 0, var url: String = "")
