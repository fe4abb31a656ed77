/*
 * Binds course rows for a multi-type list, picking the layout from each item's itemType and
 * filling a normal, a limited-time or a group card. convert fills the shared parts first: the
 * divider, the cover and the name. It returns early for a normal card, then fills the activity
 * prices. It stops any countdown already attached to the reused row view. Only a limited-time card
 * then starts a new one. The timers live in downTimerMap, which every bind reads and writes.
 */
package com.quaderix.zytC.adapter

import android.graphics.Paint
import android.os.CountDownTimer
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.getTimeFormat
import com.quaderix.zytC.util.loadImage

/**
 * 课程卡片: one row per course, laid out by Course.itemType (its activity_type). A normal card shows
 * author, clicks and price; a limited-time card its activity price against the struck-out price and
 * a countdown to activity_end_time; a group card the group price and the group size.
 */
class CourseTypeAdapter : BaseMultiItemQuickAdapter<Course, BaseViewHolder>(null), LoadMoreModule {

    /**
     * Running countdowns, keyed by the item view's hashCode, so a rebound view stops its old one.
     */
    private val downTimerMap = SparseArray<CountDownTimer>()

    /**
     * Limited-time and group cards share one layout. convert tells them apart by itemType and
     * writes different texts into the same views.
     */
    init {
        addItemType(Course.TYPE_COMMON, R.layout.item_item_recommend_home)
        addItemType(Course.TYPE_TIME, R.layout.item_activities_limit)
        addItemType(Course.TYPE_GROUP, R.layout.item_activities_limit)
    }

    /**
     * Every path ends with the row's views fully rewritten. Holders are recycled, so a value left
     * over from another course would otherwise stay visible.
     */
    override fun convert(holder: BaseViewHolder, item: Course) {
        with(holder.itemView) {
            // The header count is subtracted so the divider test uses the index into data.
            // Example: 1 header and 10 courses, holder at absolute position 10 gives 9, which
            // equals data.size - 1, so the last row hides its divider.
            val position = holder.absoluteAdapterPosition - headerLayoutCount
            findViewById<View>(R.id.line).visibility = if (position == data.size - 1) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.iv).loadImage(item.url)
            findViewById<TextView>(R.id.tvDesc).text = item.name
            val rmb = context.getString(R.string.rmb)
            if (item.itemType == Course.TYPE_COMMON) {
                findViewById<TextView>(R.id.tvAuthor).text = item.nickname
                findViewById<TextView>(R.id.tvHot).text = item.clicks.toString()
                // A free course (is_free == 1) shows the free label. Otherwise the price shown is
                // real_price, falling back to price when real_price is null.
                findViewById<TextView>(R.id.tvMoney).text = if (item.is_free == 1)
                    context.getString(R.string.for_free)
                else
                    rmb + BigDecimalUtils.decimalFormatMoney("${item.real_price ?: item.price}")
                // A normal card has no countdown, so it never touches downTimerMap.
                return
            }
            // Course type 1 gets the play icon; any other type gets the audio icon.
            findViewById<ImageView>(R.id.ivPlay).setImageResource(
                if (item.type == 1) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio
            )
            with(findViewById<TextView>(R.id.tvOriginalPrice)) {
                // Or-ing the flag keeps the paint's other flags, such as anti-aliasing, while
                // striking the original price through.
                paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                text = rmb + BigDecimalUtils.decimalFormatMoney("${item.price}")
            }
            findViewById<TextView>(R.id.tvPrice).text =
                rmb + BigDecimalUtils.decimalFormatMoney("${item.real_price ?: item.price}")
            val tvTime = findViewById<TextView>(R.id.tvTime)
            // The holder's view may still own a timer from an earlier bind. It is cancelled and
            // dropped before anything else, so an old countdown cannot keep writing into tvTime.
            downTimerMap.get(hashCode())?.cancel()
            downTimerMap.remove(hashCode())
            // A group card shows the group size in tvTime instead of a countdown, so no timer is
            // started for it.
            if (item.itemType == Course.TYPE_GROUP) {
                findViewById<TextView>(R.id.tvType).text = context.getString(R.string.in_group)
                tvTime.text = "${item.dist_num}${context.getString(R.string.group_sucess)}"
                return
            }
            // activity_end_time is in seconds.
            val timeDiff = item.activity_end_time * 1000 - System.currentTimeMillis()
            if (timeDiff > 0) {
                // start() returns the timer itself, so the running instance is what gets stored
                // under this view's hash.
                downTimerMap.put(hashCode(), object : CountDownTimer(timeDiff, 1000) {
                    // diff is the remaining time in milliseconds. getTimeFormat turns it into the
                    // shown text.
                    override fun onTick(diff: Long) {
                        tvTime.text = "${getTimeFormat(diff)} ${context.getString(R.string.end)}"
                    }

                    override fun onFinish() {
                        tvTime.text = context.getString(R.string.have_finished)
                    }
                }.start())
            } else {
                // An activity whose end time has passed shows the finished text straight away.
                tvTime.text = context.getString(R.string.have_finished)
            }
        }
    }
}
