/*
 * Holds a lesson category that heads a group in the multi-item list and carries that group's
 * lessons. When parceled, it writes its own fields, then a count, then each CourseHour through
 * that class's own writeToParcel and CREATOR. The nested lesson format must therefore stay in step
 * with CourseHour. items_count is parceled separately from items.size, so the two need not agree.
 */
package com.quaderix.zytC.model

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.quaderix.zytC.adapter.CourseListAdapter

/**
 * 课程类别
 */
data class CourseHourCategory(

    var id: Int,

    var name: String = "",

    var desc: String = "",
    var items_count: Int = 0,
    var items: List<CourseHour> = emptyList()
) : Parcelable, MultiItemEntity {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        // items are written as a count followed by each item's own parcel data
        source.readInt().let { count ->
            ArrayList<CourseHour>(count).apply {
                // Each createFromParcel call consumes exactly one lesson's fields from the shared
                // parcel position, so the next iteration starts at the following lesson; a count
                // of 0 yields an empty list.
                repeat(count) { add(CourseHour.CREATOR.createFromParcel(source)) }
            }
        }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags : Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(desc)
        writeInt(items_count)
        // The reader loops over this real list size, not over items_count.
        writeInt(items.size)
        items.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseHourCategory> =
            object : Parcelable.Creator<CourseHourCategory> {
                override fun createFromParcel(source: Parcel): CourseHourCategory =
                    CourseHourCategory(source)

                override fun newArray(size: Int): Array<CourseHourCategory?> =
                    arrayOfNulls(size)
            }
    }

    override val itemType: Int get() {
        return CourseListAdapter.COURSE_HEAD;
    }
}
