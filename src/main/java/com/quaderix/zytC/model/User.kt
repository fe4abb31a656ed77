package com.quaderix.zytC.model

import java.io.Serializable

/**
 * 用户
 */
data class User(var id: Int = 0,
                var nickname: String = "",
                var z_nickname: String = "",
                var url: String = "",
                var mobile: String = "",
                var pid: Int = 0,
                var integral: Double = 0.0,
                var x_coin: Double = 0.0,
                var auth: Int = 0,
                var cate: String = "",
                var is_vip: Int = 0,
                var end_time: Long,
                var lack: Int,
                var is_wechat: Int,
                var ry_token: String) : Serializable
