/*
 * Binds Score entries into a points-history list drawn as one white card. The first and last rows
 * get rounded corners on opposite pairs of corners, and middle rows stay square. Each row shows
 * the description, the time and a signed amount. Type 1 is rendered as a gain and any other type
 * as a deduction, with a matching text color.
 */
package com.quaderix.zytC.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Score
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import kotlinx.android.synthetic.main.item_score_detail.view.*
import org.jetbrains.anko.backgroundDrawable

/*** 描述: 我的积分->积分明细*/
class ScoreDetailAdapter constructor(layoutResId: Int = R.layout.item_score_detail) :
    BaseQuickAdapter<Score, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Score) {
        with(holder.itemView) {
            // The header-adjusted index into data decides both the corner shape and the divider.
            val position: Int = holder.absoluteAdapterPosition - headerLayoutCount
            when (position) {
                // Branch order matters: with a single item, position 0 matches here first, so that
                // item never receives the last-row shape even though its divider is hidden.
                0 -> {
                    backgroundDrawable = DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .setCornersRadius(0f, 0f, 5f.dpToPx(), 5f.dpToPx())
                        .build()
                }
                data.size - 1 -> {
                    backgroundDrawable = DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .setCornersRadius(5f.dpToPx(), 5f.dpToPx(), 0f, 0f)
                        .build()
                }
                else -> {
                    backgroundDrawable = DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .build()
                }
            }
            // Hiding the divider on the final row keeps a line from showing against the card's
            // rounded end.
            line.visibility = if ((position == data.size - 1)) View.GONE else View.VISIBLE
            tvName.text=item.data_desc
            tvTime.text=item.create_time
            // integral is passed through toInt before formatting. For example, type 1 with 30
            // gives "+30", and type 2 with 30 gives "-30".
            val value =String.format("%s%s",if (item.type==1)"+" else "-",item.integral.toInt())
            tvScore.setTextColor(color(context, if (item.type==1)R.color.textColorRedDark else R.color.colorPurple))
            val sb = SpannableString(value)
            // The span starts at index 1, so the digits are enlarged 1.2x while the sign stays
            // normal size.
            sb.setSpan(
                RelativeSizeSpan(1.2f),
                1,
                value.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvScore.text=sb
        }
    }

}
