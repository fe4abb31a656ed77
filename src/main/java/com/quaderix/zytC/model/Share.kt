/*
 * Holds a url and token, both empty by default; Serializable lets the whole object be serialized.
 */
package com.quaderix.zytC.model

import java.io.Serializable

data class Share(
  var url: String? = "",
  var token: String? = ""
): Serializable {
}
