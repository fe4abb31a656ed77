/*
 * Holds three nullable strings, each defaulting to empty; being Serializable lets a Live
 * serialize.
 */
package com.quaderix.zytC.model

import java.io.Serializable

data class LiveUrl(
    var m: String? = "",
    var f: String? = "",
    var l: String? = ""
) : Serializable
