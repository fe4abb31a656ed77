/*
 * Pairs an image string with an Order list that is non-null and starts empty.
 */
package com.quaderix.zytC.model

data class Study (
  var img: String?= null,
  var order: List<Order> = listOf()
) {
}
