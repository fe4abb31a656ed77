/*
 * Binds each Course into a recommended-course row with cover image, name, author, click count and
 * a price label, and hides the divider on the last data row. Free courses show the for_free text
 * enlarged 1.2x. Paid courses show the rmb string followed by real_price. Implementing
 * LoadMoreModule gives the adapter BaseQuickAdapter's load-more support.
 */
package com.quaderix.zytC.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_item_recommend_home.view.*

/*** 描述: 首页->推荐->RecyclerView子项适配器*/
class RecommendHomeListItemAdapter constructor(layoutResId: Int = R.layout.item_item_recommend_home) :
    BaseQuickAdapter<Course, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Course) {
        with(holder.itemView) {
            // Subtracting headerLayoutCount turns the adapter position into an index into data.
            // For example, with one header and five courses, absolute position 5 becomes 4, which
            // is the last index, so that row's divider is hidden.
            val position: Int = holder.absoluteAdapterPosition - headerLayoutCount
            line.visibility = if (position == data.size - 1) View.GONE else View.VISIBLE
            iv.loadImage(item.url)
            tvDesc.text=item.name
            tvAuthor.text=item.nickname
            tvHot.text=item.clicks.toString()
            // Only is_free equal to 1 counts as free; every other value takes the price branch.
            if (item.is_free == 1) {
                val spannableString = SpannableString(context.getString(R.string.for_free))
                spannableString.setSpan(RelativeSizeSpan(1.2f), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvMoney.text=spannableString
            } else {
                // For real_price 99.00 the text is the rmb string directly followed by 99.00.
                val price = String.format(context.getString(R.string.rmb) + "%s", item.real_price)
                val spannableString = SpannableString(price)
                // the enlarged part skips the leading currency symbol
                spannableString.setSpan(RelativeSizeSpan(1.2f), 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvMoney.text=spannableString
            }
        }
    }

}
