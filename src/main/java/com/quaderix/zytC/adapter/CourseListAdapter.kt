/*
 * Binds a mixed list of category headers and course hours, picking a layout from each item's
 * itemType. Header rows show only the category name. Hour rows show a playing marker for the hour
 * whose id equals playCourseId, a trial label when showTry is set and the hour is free, an icon
 * chosen by media type, and a formatted duration with click count. playCourseId is read only while
 * binding, so changing it shows on a row only after that row is rebound.
 */
package com.quaderix.zytC.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.CourseHour
import com.quaderix.zytC.model.CourseHourCategory

import org.jetbrains.anko.find

class CourseListAdapter(val showTry: Boolean) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    companion object {
        /**
         * These values are layout keys for addItemType, so they must equal the itemType that
         * CourseHourCategory and CourseHour report.
         */
        const val COURSE_HEAD = 1101
        const val COURSE_ITEM = 2
    }

    var playCourseId = 0

    init {
        addItemType(COURSE_HEAD, R.layout.item_course_list_head)
        addItemType(COURSE_ITEM, R.layout.item_course_list)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        // Any itemType other than COURSE_HEAD falls to the else branch and is cast to CourseHour,
        // so an item of another class there throws ClassCastException.
        if (COURSE_HEAD == item.itemType) {
            holder.itemView.run {
                val bean = item as CourseHourCategory

                find<TextView>(R.id.tvCategory).text = bean.name
            }
        } else {
            holder.itemView.run {
                val bean = item as CourseHour

                find<ImageView>(R.id.ivPlaying).visibility = if (bean.id == playCourseId) View.VISIBLE else View.GONE
                find<TextView>(R.id.tvAudition).visibility = if (showTry && bean.is_free == 1) View.VISIBLE else View.GONE
                // Only type 2 gets the play icon; every other type, including unknown ones, gets
                // the audio icon.
                find<ImageView>(R.id.ivType).setImageResource(if (bean.type == 2) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio)
                find<TextView>(R.id.tvDesc).text = bean.name

                // A null time_length is shown as "0:00".
                val length = getLength(bean.time_length?.toInt() ?: 0)
                // The format string takes the duration first and the click count second.
                find<TextView>(R.id.tvTime).text = String.format(context.getString(R.string._people_study_), length, bean.clicks)
            }
        }
    }

    /**
     * Seconds are padded to two digits and minutes are not capped. For example, 125 gives "2:05"
     * and 3725 gives "62:05".
     */
    private fun getLength(secondTime: Int): String {
        val minute = secondTime / 60
        val second = secondTime - minute * 60
        return "$minute:${second.toString().padStart(2, '0')}"
    }
}
