/*
 * Shows study history rows with a cover, course and lesson names, a progress bar and a percent
 * label. The needShape flag is fixed when the adapter is built, so every row either gets a white
 * rounded card with side margins or gets neither.
 */
package com.quaderix.zytC.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_study_recently.view.*
import org.jetbrains.anko.backgroundDrawable

class StudyRecentlyAdapter(
    private val needShape: Boolean = false,
    layoutResId: Int = R.layout.item_study_recently
) : BaseQuickAdapter<StudyHistory, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: StudyHistory) {
        val itemView = holder.itemView
        itemView.iv.loadImage(item.play_img)
        itemView.tvTitle.text = item.courseName
        itemView.tvSubTitle.text = item.courseHourName
        itemView.pb.max = 100
        // With max fixed at 100, process is read as a percent: 45 draws 45 of 100 and the label
        // below reads "45%".
        itemView.pb.progress = item.process
        itemView.tvPercent.text = "${item.process}%"

        // When needShape is false, an empty builder still replaces the row background, so the
        // layout's own background never shows.
        val drawable = if (needShape) DrawableCreator.Builder()
            .setSolidColor(itemView.context.color(R.color.colorWhite))
            .setCornersRadius(5f.dpToPx()).build()
        else DrawableCreator.Builder().build()
        itemView.backgroundDrawable = drawable
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).run {
            // The row's layout params must be MarginLayoutParams or the cast throws; the converted
            // 10f value is truncated to whole pixels by toInt.
            marginStart = if (needShape) 10f.dpToPx().toInt() else 0
            marginEnd = if (needShape) 10f.dpToPx().toInt() else 0
            // Assigning the params back makes the view lay out again with the new margins.
            itemView.layoutParams = this
        }
    }
}
