package com.quaderix.zytC.model

/**
 * 微信登录数据类
 */
data class WeChatLogin(var is_wechat: Int = 0, var token: String = "")
