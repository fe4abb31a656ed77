/*
 * Holds one lesson so it can be passed through an Android Parcel and shown as a lesson row in a
 * multi-item list. The Parcel constructor reads fields back in the exact order writeToParcel
 * writes them. Each nullable number is preceded by an int flag that says whether a value follows.
 * CREATOR hands that constructor to the framework, and itemType supplies the adapter's row type.
 */
package com.quaderix.zytC.model

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.quaderix.zytC.adapter.CourseListAdapter

/**
 * 课程课时
 */
data class CourseHour(
    var id: Int,

    var course_id: Int,

    var name: String = "",

    var desc: String = "",

    var clicks: Int = 0,
    var is_free: Int = 0,
    var media_id: Int = 0,
    var thumb_id: Int = 0,

    var type: Int = 0,

    var play_img: String? = "",
    var play_code: String? = "",
    var play_url: String? = "",

    var time_length: Double? = 0.0,

    var nickname: String? = "",

    var playPosition: Int? = null
) : Parcelable, MultiItemEntity {
    /**
     * Reads must match writeToParcel one for one, so changing either side alone shifts every later
     * field; name and desc are forced non-null with !!, so a null string there throws.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),

        source.readInt(),
        source.readInt(),
        source.readInt(),

        source.readInt(),

        source.readString(),
        source.readString(),
        source.readString(),


        if (source.readInt() != 0) source.readDouble() else null ,


        source.readString(),

        if (source.readInt() != 0) source.readInt() else null
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(course_id)
        writeString(name)
        writeString(desc)
        writeInt(clicks)
        writeInt(is_free)
        writeInt(media_id)
        writeInt(thumb_id)
        writeInt(type)
        writeString(play_img)
        writeString(play_code)
        writeString(play_url)
        // A flag goes before the double: time_length 12.5 writes 1 then 12.5, null writes only 0,
        // and the constructor reads the flag first to decide whether a double follows.
        if (time_length != null) {
            writeInt(1)
            writeDouble(time_length!!)
        } else {
            writeInt(0);
        }
        writeString(nickname)
        // Uses the same flag scheme as time_length, so a missing playPosition costs one int and
        // reads back as null.
        if (playPosition != null) {
            writeInt(1);
            writeInt(playPosition!!)
        } else {
            writeInt(0);
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseHour> = object : Parcelable.Creator<CourseHour> {
            override fun createFromParcel(source: Parcel): CourseHour = CourseHour(source)

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<CourseHour?> = arrayOfNulls(size)
        }
    }

    /**
     * COURSE_ITEM marks a lesson row. CourseHourCategory uses COURSE_HEAD, and the two must stay
     * distinct in a multi-item list.
     */
    override val itemType: Int get() {
        return CourseListAdapter.COURSE_ITEM;
    }
}
