/*
 * Binds course rows that show the owning organisation, the course details and a played or
 * not-played badge. The badge state comes from a study history list that the adapter keeps and
 * checks by course id. setHistory replaces that list and rebinds every row, so it works before or
 * after the course data arrives.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherDetailActivity
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_subscribe.view.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class SubscribeAdapter(layoutResId: Int = R.layout.item_subscribe) :
    BaseQuickAdapter<Course, BaseViewHolder>(layoutResId), LoadMoreModule {
    /**
     * This is the adapter's own copy, and only setHistory writes it.
     */
    private val history = arrayListOf<StudyHistory>()

    fun setHistory(history: List<StudyHistory>) {
        this.history.clear()
        this.history.addAll(history)
        // Every row is refreshed because any row's badge may change when the history changes.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Course) {
        val itemView = holder.itemView
        itemView.ivOrganLogo.loadImage(item.mech_img)
        // Listeners are set again on every bind, so a recycled view always opens the teacher page
        // for the u_id of its current item.
        itemView.ivOrganLogo.onClick {
            TeacherDetailActivity.start(itemView.context, item.u_id)
        }
        itemView.tvOrganName.onClick {
            TeacherDetailActivity.start(itemView.context, item.u_id)
        }
        itemView.tvOrganName.text = item.mech_name
        itemView.tvOrganIntro.text = item.mech_desc

        // isPlayed runs three times per bind, each time as a linear scan of history, and all three
        // calls give the same answer for one bind.
        itemView.tvStatus.text =
            itemView.tvStatus.context.getString(if (isPlayed(item.id)) R.string.has_play else R.string.not_play)
        itemView.tvStatus.backgroundDrawable =
            DrawableCreator.Builder().apply {
                setSolidColor(
                    itemView.tvStatus.context.color(
                        if (isPlayed(item.id)) R.color.colorPinkLightBg else R.color.colorBackground
                    )
                )
                setCornersRadius(11f.dpToPx())
            }.build()
        itemView.tvStatus.textColor =
            itemView.tvStatus.context.color(
                if (isPlayed(item.id)) R.color.textColorRedDark else R.color.textColorBlackDark
            )
        itemView.tvDesc.text = item.name
        itemView.ivImage.loadImage(item.url)
        itemView.tvAuthor.text = item.nickname
        itemView.tvHot.text = item.clicks.toString()
        itemView.tvTime.text = item.create_time
    }

    private fun isPlayed(courseId: Int): Boolean {
        // With an empty history every course shows as not played; the first entry with a matching
        // courseId ends the scan, so duplicate entries change nothing.
        if (history.isNotEmpty()) {
            history.forEach {
                if (it.courseId == courseId) {
                    return true
                }
            }
        }
        return false
    }
}
