/*
 * Lists the course hours on a play detail screen, drawing one row as selected and marking free
 * lessons with a try label. The selection is kept as a data index in checkPosition and starts at
 * 0, so the first lesson is highlighted. setCheckPosition moves the selection and redraws the old
 * and new rows, and setting isShowTry redraws every row.
 */
package com.quaderix.zytC.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.CourseHour
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import org.jetbrains.anko.backgroundDrawable

class PlayDetailCourseListAdapter(layoutResId: Int = R.layout.item_play_detail_course_list) :
    BaseQuickAdapter<CourseHour, BaseViewHolder>(layoutResId) {

    private var checkPosition = 0

    var isShowTry = false
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: CourseHour) {
        with(holder.itemView) {
            // Subtracting headerLayoutCount turns the holder's adapter position into a data index
            // that can be compared with checkPosition. Both branches assign a background, because
            // a recycled row would otherwise keep its previous item's look.
            if (holder.absoluteAdapterPosition - headerLayoutCount == checkPosition) {
                backgroundDrawable = DrawableCreator.Builder()
                    .setSolidColor(context.color(R.color.colorPinkLightBg))
                    .setCornersRadius(dpToPx(5f))
                    .setStrokeColor(context.color(R.color.textColorRedDark))
                    .setStrokeWidth(1f)
                    .setStrokeDashWidth(1f)
                    .build()
            } else {
                backgroundDrawable =
                    DrawableCreator.Builder()
                        .setSolidColor(context.color(R.color.colorBackground))
                        .setCornersRadius(dpToPx(5f))
                        .setStrokeColor(context.color(R.color.colorGrayLine))
                        .setStrokeWidth(1f)
                        .setStrokeDashWidth(1f)
                        .build()
            }
            val isTry = item.is_free == 1
            val tvTry = findViewById<MyFontTextView>(R.id.tvTry)
            // The try label shows only when the lesson is free (is_free equal to 1) and isShowTry
            // is on.
            tvTry.visibility = if(isTry && isShowTry) View.VISIBLE else View.GONE
            val tv = findViewById<MyFontTextView>(R.id.tv)
            tv.text = item.name
        }
    }

    fun setCheckPosition(position: Int) {
        // 刷新之前当前选中的item
        // 刷新之后选中的item
        val oldPosition = checkPosition
        // checkPosition is updated before the notifications, so the rebinds of both rows read the
        // new selection.
        checkPosition = position
        notifyItemChanged(position)
        notifyItemChanged(oldPosition)
    }
}
