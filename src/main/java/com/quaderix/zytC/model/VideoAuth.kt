package com.quaderix.zytC.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 视频认证
 */
@Parcelize
data class VideoAuth(@SerializedName("SecurityToken") var securityToken: String,
                     @SerializedName("AccessKeyId") var accessKeyId: String,
                     @SerializedName("AccessKeySecret") var accessKeySecret: String,
                     @SerializedName("Expiration") var expiration: Long) : Parcelable
