/*
 * Plain order record in which every field is nullable and defaults to null, with money amounts
 * kept as strings.
 */
package com.quaderix.zytC.model

data class Order(
    var id: Int? = null,
    var order_no: String? = null,
    var name: String? = null,
    var nickname: String? = null,
    var money: String? = null,
    var url: String? = null,
    var real_total_money: String? = null,
    var c_id: Int? = null,
    var create_time: String? = null,
    var discount: String? = null,
    var type: Int? = null,
    var live_online: Int? = null
)
