/*
 * Pairs a total count with a MsgCategory, both defaulting to empty values.
 */
package com.quaderix.zytC.model

data class MsgCount(
    var count: Int = 0,
    var list: MsgCategory = MsgCategory()
)
