/*
 * Bundles three MsgInfo entries into one Parcelable value, each defaulting to an empty MsgInfo,
 * and hands the parceling of each entry to MsgInfo itself.
 */
package com.quaderix.zytC.model

import android.os.Parcel
import android.os.Parcelable

data class MsgCategory(
    var tz: MsgInfo = MsgInfo(),
    var pl: MsgInfo = MsgInfo(),
    var dy: MsgInfo = MsgInfo()
) : Parcelable {
    /**
     * Entries are read back by position, so this order must match writeToParcel: tz, then pl, then
     * dy.
     */
    constructor(parcel: Parcel) : this(
        MsgInfo.CREATOR.createFromParcel(parcel),
        MsgInfo.CREATOR.createFromParcel(parcel),
        MsgInfo.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        tz.writeToParcel(parcel, 0)
        pl.writeToParcel(parcel, 0)
        dy.writeToParcel(parcel, 0)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MsgCategory> {
        override fun createFromParcel(parcel: Parcel): MsgCategory {
            return MsgCategory(parcel)
        }

        override fun newArray(size: Int): Array<MsgCategory?> {
            return arrayOfNulls(size)
        }
    }
}
