/*
 * Binds each SaleIncomeRecord into a sales-detail row with buyer avatar, course image, buyer name,
 * time, course name, paid price and a cashback line. Money strings go through
 * BigDecimalUtils.decimalFormatMoney, and a missing amount is formatted as "0". LoadMoreModule
 * adds paging support.
 */
package com.quaderix.zytC.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.SaleIncomeRecord
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_sale_income_record.view.*

/*** 描述: 销售明细*/
class SaleIncomeRecordAdapter constructor(layoutResId: Int = R.layout.item_sale_income_record) :
    BaseQuickAdapter<SaleIncomeRecord, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SaleIncomeRecord) {
        with(holder.itemView) {
            // This uses the loadImage form that takes the view as an argument; null urls are
            // passed as empty strings.
            loadImage(ivAvatar, item.user_url ?: "")
            loadImage(iv, item.course_url ?: "")
            tvName.text = item.user_name ?: ""
            // Time and course name are assigned without a null fallback, unlike the user fields
            // above.
            tvTime.text = item.create_time
            tvDesc.text = item.course_name
            tvPrice.text = context.getString(R.string.rmb) + BigDecimalUtils.decimalFormatMoney(item.pay_money ?: "0")
            val cash = context.getString(R.string.return_cash)
            val suffix = context.getString(R.string.rmb)
            val value = BigDecimalUtils.decimalFormatMoney(item.money ?: "0")
            // The text is built as label, then currency string, then amount, so the span offsets
            // below depend on that order.
            val spannableString = SpannableString("$cash$suffix$value")
            // The return_cash label spans 0 to cash.length and is drawn at 1.08x.
            spannableString.setSpan(RelativeSizeSpan(1.08f), 0, cash.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The currency string covers cash.length up to the end of cash plus suffix and shrinks
            // to 0.75x; the amount after it keeps the default size.
            spannableString.setSpan(
                RelativeSizeSpan(0.75f),
                cash.length,
                "$cash$suffix".length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvCash.text = spannableString

        }
    }
}
