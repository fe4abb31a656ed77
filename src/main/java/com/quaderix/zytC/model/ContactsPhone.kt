/*
 * Holds one mobile string field, which defaults to empty.
 */
package com.quaderix.zytC.model

data class ContactsPhone(
    var __APPMOBILE__: String = ""
)
