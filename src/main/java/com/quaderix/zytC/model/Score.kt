/*
 * Holds one integral entry; absent fields default to zero or an empty string.
 */
package com.quaderix.zytC.model

data class Score(
  var integral: Double = 0.0,
  var data_desc: String = "",
  var type: Int = 0,
  var integral_count: Double = 0.0,
  var create_time: String = "") {

}
