/*
 * Holds one message entry and makes it Parcelable by writing its ten fields in declaration order
 * and reading them back in that same order. data_id is written with a presence flag so that null
 * survives the round trip. toComment maps the entry onto a Comment and turns a null comment into
 * an empty string.
 */
package com.quaderix.zytC.model

import android.os.Parcel
import android.os.Parcelable

data class MsgInfo(
    var count: Int = 0,
    var msg: String? = null,
    var time: String = "",
    var type: Int = 0,
    var create_time: String = "",
    var data_id: Int? = null,
    var nickname: String = "",
    var score: Double = 0.0,
    var url: String = "",
    var comment: String? = null
) : Parcelable {
    /**
     * For time, create_time, nickname and url, a null read from the parcel makes !! throw. For
     * data_id the flag is read first: 0 gives null, and any other value means the next int is the
     * id.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeString(msg)
        parcel.writeString(time)
        parcel.writeInt(type)
        parcel.writeString(create_time)
        // Presence flag, followed by the value only when present
        val dataId = data_id
        if (dataId != null) {
            parcel.writeInt(1)
            parcel.writeInt(dataId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(nickname)
        parcel.writeDouble(score)
        parcel.writeString(url)
        parcel.writeString(comment)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MsgInfo> {
        override fun createFromParcel(parcel: Parcel): MsgInfo {
            return MsgInfo(parcel)
        }

        override fun newArray(size: Int): Array<MsgInfo?> {
            return arrayOfNulls(size)
        }
    }

    fun toComment() =
        Comment(
            data_id, comment ?: "", type,
            score, nickname, url, create_time
        )
}
