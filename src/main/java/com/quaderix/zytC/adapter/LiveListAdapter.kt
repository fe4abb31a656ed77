/*
 * Binds Course items to live-list rows that show an image, title, subtitle, start time, click
 * count and a reminder button. LoadMoreModule adds paging, and tvHint is registered as a clickable
 * child view.
 */
package com.quaderix.zytC.adapter

import android.text.format.DateFormat
import android.text.format.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_live_list.view.*

class LiveListAdapter(layoutResId:Int = R.layout.item_live_list): BaseQuickAdapter<Course, BaseViewHolder>(layoutResId), LoadMoreModule {

    init {
        this.apply {
            addChildClickViewIds(R.id.tvHint)
        }
    }

    override fun convert(holder: BaseViewHolder, item: Course) {
        holder.itemView.apply {
            iv.loadImage(item.url)
            tvTitle.text = item.name
            tvDesc.text = item.subtitle
            // start_time is read as seconds and multiplied into milliseconds: 1700000000 becomes
            // 1700000000000. A null value becomes 0, which is the epoch.
            tvTime.text = String.format(context.getString(R.string.live_),getLiveTime((item.start_time?:0L)*1000))
            tvHot.text = item.clicks.toString()
            // is_remind of 1 shows the set text and disables the button. A value of 0 or null
            // shows the start hint with the button enabled. Any other value shows the start hint
            // but disables the button.
            tvHint.text = context.getString(if (item.is_remind?:0==1) R.string.have_set_hint else R.string.start_play_hint)
            tvHint.isEnabled = item.is_remind?:0==0
        }
    }

    // A time that falls today goes into the today_ template as HH:mm. Any other time is shown as
    // MM/dd HH:mm.
    private fun getLiveTime(time: Long): String {
        return if (DateUtils.isToday(time)) {
            String.format(context.getString(R.string.today_),DateFormat.format("HH:mm", time).toString())
        } else
            DateFormat.format("MM/dd HH:mm", time).toString()
    }

}
