/*
 * Binds CourseHour rows inside a category card with a position-based rounded background, an
 * optional try tag and a video or audio icon. Each row also gets a line joining the duration from
 * getLength and a study count. Positions exclude header views, so the first and last data rows get
 * the rounded outer corners.
 */
package com.quaderix.zytC.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.CourseHour
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import kotlinx.android.synthetic.main.item_course_hour_list_item.view.*
import org.jetbrains.anko.backgroundDrawable

class CourseHourListChildAdapter(private val isShowTry: Boolean = false) : BaseQuickAdapter<CourseHour, BaseViewHolder>(R.layout.item_course_hour_list_item) {
    override fun convert(holder: BaseViewHolder, item: CourseHour) {
        with(holder.itemView) {
            val position = holder.absoluteAdapterPosition - headerLayoutCount
            // Cases are tried in order, so a single-item list takes the first-row shape, rounding
            // the last two corner arguments.
            val background = when (position) {
                0 -> {
                    DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorBackground))
                        .setCornersRadius(0f, 0f, dpToPx(5f), dpToPx(5f))
                        .build()
                }
                data.size - 1 -> {
                    DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorBackground))
                        .setCornersRadius(dpToPx(5f), dpToPx(5f), 0f, 0f)
                        .build()
                }
                else -> {
                    DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorBackground))
                        .setCornersRadius(0f)
                        .build()
                }
            }
            backgroundDrawable = background
            val isTry = item.is_free == 1
            // The tag needs both a free item and an adapter created with isShowTry = true.
            tvTry.visibility = if (isTry && isShowTry) View.VISIBLE else View.GONE
            tvName.text = item.name
            // Here type 2 marks a video, and other values show the audio icon.
            val isVideo = item.type == 2
            ivPlay.setImageResource(if (isVideo) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio)
            val timeLength = item.time_length
            // A missing time_length shows as "0:00".
            val length = getLength(timeLength?.toInt() ?: 0)
            val clicks = item.clicks
            // clicks is turned into a string before formatting, so study_count_ must take it
            // through a %s placeholder.
            val count = String.format(context.getString(R.string.study_count_), clicks.toString())
            // With 125 seconds this reads "2:05 | " followed by the formatted count.
            tvLength.text = "$length | $count"
        }
    }

    /**
     * total is in seconds, and only the seconds are zero-padded: 125 gives "2:05", and 3,600 gives
     * "60:00".
     */
    private fun getLength(total: Int): String {
        // Integer division keeps whole minutes, and the remainder is the seconds.
        val m = total / 60
        val s = total - m * 60
        return "${m}:${s.toString().padStart(2, '0')}"
    }
}
