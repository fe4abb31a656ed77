/*
 * Binds CashRecord items into rows of account type, creation time and amount. LoadMoreModule lets
 * the list page in more records as it scrolls.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.CashRecord
import com.quaderix.zytC.util.BigDecimalUtils

class CashRecordAdapter constructor(
    layoutResId: Int = R.layout.item_cash_record
) : BaseQuickAdapter<CashRecord, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: CashRecord) {
        with(holder.itemView) {
            val tvName = findViewById<MyFontTextView>(R.id.tvName)
            // A null account type or creation time is shown as empty text.
            tvName.text = item.account_type ?: ""
            val tvTime = findViewById<MyFontTextView>(R.id.tvTime)
            tvTime.text = item.create_time ?: ""
            val tvMoney = findViewById<MyFontTextView>(R.id.tvMoney)
            // The formatted money is always prefixed with a minus sign.
            tvMoney.text = String.format("-%s", BigDecimalUtils.decimalFormatMoney(item.money))
        }
    }
}
