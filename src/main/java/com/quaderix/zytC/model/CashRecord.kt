package com.quaderix.zytC.model

/**
 * 提现记录
 */
data class CashRecord(
    var account_type: String? = null,
    var create_time: String? = null,
    var money: String? = null
)
