/*
 * Serializable holder for one live entry, with its nested LiveUrl and its teacher fields.
 */
package com.quaderix.zytC.model

import java.io.Serializable

/**
 * Java serialization of a Live also needs live_url to be Serializable, which LiveUrl is.
 */
data class Live(
    var id: Int = 0,
    var creater_id: Int = 0,
    var is_start: Int = 0,
    var name: String = "",
    var notes: String = "",
    var live_url: LiveUrl = LiveUrl(),
    var teacher_id: Int = 0,
    var nickname: String = "",
    var teacher_url: String = "",
    var buy_type: Int = 0,
    var subscription: Int = 0
) : Serializable
