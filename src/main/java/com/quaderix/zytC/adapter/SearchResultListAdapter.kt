package com.quaderix.zytC.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_search_result.view.*

class SearchResultListAdapter(layoutResId: Int = R.layout.item_search_result) :
    BaseQuickAdapter<Course, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Course) {
        val itemView = holder.itemView
        // Absolute position counts header views, so headers are subtracted to get the data index.
        // With one header and 5 items, the last item sits at 5, and 5 - 1 == 4 == data.size - 1.
        // The divider is hidden on the last item
        itemView.line.visibility = if (holder.absoluteAdapterPosition - headerLayoutCount == data.size - 1) View.GONE else View.VISIBLE
        itemView.iv.loadImage(item.url)
        itemView.tvDesc.text = item.name
        itemView.tvAuthor.text = item.nickname
        itemView.tvHot.text = item.clicks.toString()
        // Only is_free == 1 shows the free label, enlarged 1.5x; any other value shows the price.
        if (item.is_free == 1) {
            itemView.tvMoney.text = SpannableString(
                itemView.context.getString(R.string.for_free)
            ).apply {
                setSpan(
                    RelativeSizeSpan(1.5f), 0, this.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            // The span below starts at index 1, so it assumes R.string.rmb is one character long.
            val format =
                String.format(itemView.context.getString(R.string.rmb) + "%s", item.real_price)
            // The currency sign (first character) keeps its normal size
            itemView.tvMoney.text = SpannableString(format).apply {
                setSpan(
                    RelativeSizeSpan(1.4f), 1, this.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
}
