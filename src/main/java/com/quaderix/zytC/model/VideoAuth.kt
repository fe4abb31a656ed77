package com.quaderix.zytC.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 视频认证
 */
@Parcelize
data class VideoAuth(var SecurityToken: String,
                     var AccessKeyId: String,
                     var AccessKeySecret: String,
                     var Expiration: Long) : Parcelable
