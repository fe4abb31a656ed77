package com.quaderix.zytC.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 介绍
 */
@Parcelize
data class VipIntro(var content: String = "", var money: Double = 0.0) : Parcelable
