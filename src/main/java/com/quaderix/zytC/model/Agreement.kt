package com.quaderix.zytC.model

/**
 * 协议: content is HTML.
 */
data class Agreement(
    var title: String = "",
    var content: String = ""
)
