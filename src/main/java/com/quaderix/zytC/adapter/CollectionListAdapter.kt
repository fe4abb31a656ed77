/*
 * Binds each collected Course to a list row in a list that supports load-more paging. convert
 * shows the image, name, author, click count and price, and hides the divider on the last data
 * row. It also sets 10dp side margins and picks a white background whose rounded corners depend on
 * whether the row is first, last or in between. Every position check uses the data index, so
 * header rows do not shift the styling.
 */
package com.quaderix.zytC.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_item_recommend_home.view.*
import org.jetbrains.anko.backgroundDrawable

/**
 * 收藏课程列表适配器
 */
class CollectionListAdapter(layoutResId: Int = R.layout.item_item_recommend_home) :
    BaseQuickAdapter<Course, BaseViewHolder>(layoutResId),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Course) {
        val v = holder.itemView
        // Subtracting the header count turns the holder's adapter position into an index into
        // data, which the divider and corner checks compare against.
        val pos = holder.absoluteAdapterPosition - headerLayoutCount
        //底部隐线
        v.line.visibility = if (pos == data.size - 1) View.GONE else View.VISIBLE
        v.iv.loadImage(item.url)
        v.tvDesc.text = item.name
        v.tvAuthor.text = item.nickname
        //热度
        v.tvHot.text = item.clicks.toString()
        if (item.is_free == 1) {
            // Free courses show the for-free label, with the whole text enlarged to 1.5x.
            v.tvMoney.text = SpannableString(v.context.getString(R.string.for_free)).apply {
                setSpan(RelativeSizeSpan(1.5f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            // Paid courses show the rmb prefix followed by the formatted real_price. A null price
            // is formatted as "0.00".
            v.tvMoney.text = (v.context.getString(R.string.rmb) + "%s")
                .format((BigDecimalUtils.decimalFormatMoney(item.real_price?.toString() ?: "0.00")))
                .let { priceText ->
                    SpannableString(priceText).apply {
                        // The span starts at index 1 and stops at the first dot, so it enlarges
                        // only the integer part after a one-character prefix. For a formatted
                        // "12.50" it covers "12". With no dot, it runs to the end.
                        setSpan(
                            RelativeSizeSpan(1.4f),
                            1, if (indexOf(".") == -1) length else indexOf("."),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
        }
        // Margins are written on every bind and assigned back to the view, so recycled rows always
        // end up with 10dp on both sides.
        val lp = v.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.marginStart = dpToPx(10f).toInt()
            lp.marginEnd = dpToPx(10f).toInt()
        }
        v.layoutParams = lp
        //首尾圆角背景
        when (pos) {
            // When there is only one item, pos is 0, so this branch matches before the last-row
            // branch.
            0 -> {
                v.backgroundDrawable = DrawableCreator.Builder()
                    .setSolidColor(v.context.color(R.color.colorWhite))
                    .setCornersRadius(0f, 0f, dpToPx(5f), dpToPx(5f))
                    .build()
            }
            data.size - 1 -> {
                v.backgroundDrawable = DrawableCreator.Builder()
                    .setSolidColor(v.context.color(R.color.colorWhite))
                    .setCornersRadius(dpToPx(5f), dpToPx(5f), 0f, 0f)
                    .build()
            }
            else -> {
                v.backgroundDrawable = DrawableCreator.Builder()
                    .setSolidColor(v.context.color(R.color.colorWhite))
                    .build()
            }
        }
    }
}
