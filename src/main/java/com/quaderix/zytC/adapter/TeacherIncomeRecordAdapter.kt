/*
 * Fills income-record rows: convert loads the avatar, sets name, time and reason, then builds a
 * signed, coloured income label with enlarged digits; LoadMoreModule adds paged loading.
 */
package com.quaderix.zytC.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.TeacherIncomeRecord
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_teacher_income_record.view.*

class TeacherIncomeRecordAdapter(layoutResId: Int = R.layout.item_teacher_income_record) : BaseQuickAdapter<TeacherIncomeRecord, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TeacherIncomeRecord) = holder.run {
        itemView.run {
            ivAvatar.loadImage(item.url)
            tvName.text = item.nickname
            tvTime.text = item.create_time
            tvDesc.text = item.income_reason
            // Type 0 gets "+" and any other type gets "-"; for example, type 1 with income 5
            // becomes "-" followed by the money-formatted 5.
            val income = "${if (item.type == 0) "+" else "-"}${(BigDecimalUtils.decimalFormatMoney(item.income.toString()))}"
            tvIncome.setTextColor(color(context, if (item.type == 0) R.color.textColorRedDark else R.color.colorPurple))
            SpannableString(income).apply {
                // The span starts at index 1, so the sign keeps its normal size and only the
                // amount is scaled 1.2 times.
                setSpan(RelativeSizeSpan(1.2f), 1, income.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }.run {
                tvIncome.text = this
            }
        }
    }
}
