/*
 * Shows each Question as a single numbered line: its 1-based data position, then its title.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Question
import kotlinx.android.synthetic.main.item_common_problem.view.*

class CommonProblemAdapter(layoutResId: Int = R.layout.item_common_problem) :
    BaseQuickAdapter<Question, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Question) {
        val v = holder.itemView
        val pos = holder.absoluteAdapterPosition - headerLayoutCount
        // Data index 0 becomes "1.title", because header rows are subtracted first.
        v.tv.text = "${1 + pos}.${item.title}"
    }
}
