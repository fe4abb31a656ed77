package com.quaderix.zytC.model

/**
 * key has no default, so every construction must pass it, null included.
 */
data class SearchHistory(
  var id: Int? = null,
  var key: String?
) {
}
