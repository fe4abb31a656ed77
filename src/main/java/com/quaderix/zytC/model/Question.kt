/*
 * Title and content pair, made Parcelable by @Parcelize-generated code.
 */
package com.quaderix.zytC.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Question(
    var title: String = "",
    var content: String = ""
) : Parcelable
