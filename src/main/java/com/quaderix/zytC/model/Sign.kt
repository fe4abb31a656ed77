/*
 * Holds one sign record; the numeric fields default to null and the two timestamps to empty
 * strings.
 */
package com.quaderix.zytC.model

data class Sign(
  var user_id: Int? = null,
  var continue_sign_month: Int? = null,
  var integral: Double?= null,
  var date_time: Int?=null,
  var create_time: String?= "",
  var update_time: String?= "",
  var id: Int?=null,
  var type: Int?= null
) {
}
