/*
 * Holds one sale-income row pairing a course with its buyer; amounts are kept as strings and every
 * field defaults to null.
 */
package com.quaderix.zytC.model

data class SaleIncomeRecord(
  var id: Int? = null,
  var course_id: Int? = null,
  var dist_user_id: Int? = null,
  var pay_money: String? = null,
  var money: String? = null,
  var create_time: String? = null,
  var course_name: String? = null,
  var course_url: String? = null,
  var user_name: String? = null, //订单人昵称
  var user_url: String? = null) {
}
