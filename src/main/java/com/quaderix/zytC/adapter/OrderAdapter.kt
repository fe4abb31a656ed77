/*
 * Binds each Order into a row showing the cover image, name, author, a media-type icon, creation
 * time and three money lines for amount paid, discount and original price. Each money line is
 * built as label, full-width colon, currency string and formatted amount. Spans then make the
 * currency mark and the amount smaller than the label. Taps on the detail button reach the hosting
 * screen through the item child click listener, and LoadMoreModule supports paging.
 */
package com.quaderix.zytC.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Order
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.loadImage

class OrderAdapter(layoutResId: Int = R.layout.item_order) :
    BaseQuickAdapter<Order, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    init{
        // Registers tvDetail so its clicks are passed to the adapter's item child click listener.
        addChildClickViewIds(R.id.tvDetail)
    }
    override fun convert(holder: BaseViewHolder, item: Order) {
        with(holder.itemView) {
            val iv = findViewById<RoundedImageView>(R.id.iv)
            iv.loadImage(item.url)
            val tvDesc = findViewById<MyFontTextView>(R.id.tvDesc)
            tvDesc.text = item.name?:""
            val tvAuthor = findViewById<MyFontTextView>(R.id.tvAuthor)
            tvAuthor.text = item.nickname?:""

            // 实付
            val pay = context.getString(R.string.real_pay) + "："
            // A null amount is formatted as "0", so the line always has a number after the
            // currency string.
            val payAmount = BigDecimalUtils.decimalFormatMoney(item.real_total_money?:"0")

            val ivPlay = findViewById<ImageView>(R.id.ivPlay)
            // A null type counts as 0 and gets the audio icon; any other type gets the play icon.
            ivPlay.setImageResource(if((item.type?:0) == 0) R.mipmap.ic_list_item_audio else R.mipmap.ic_recommend_home_list_play)

            val tvPay = findViewById<MyFontTextView>(R.id.tvPay)
            val payTxt = "$pay${context.getString(R.string.rmb)}$payAmount"
            val sPay = SpannableString(payTxt)
            // The first span shrinks to 71% only the character right after the colon, which is the
            // first character of the currency string. The second span scales the last
            // payAmount.length characters to 86%. Example: a five-character label with its colon,
            // a one-character currency string and the amount "12.50" give an 11-character text
            // with spans over [5,6) and [6,11).
            sPay.setSpan(RelativeSizeSpan(0.71f), pay.length, pay.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sPay.setSpan(RelativeSizeSpan(0.86f), sPay.length - payAmount.length, sPay.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvPay.text = sPay

            // 优惠
            val discounts = context.getString(R.string.discounts) + "："
            val discountsAmount = BigDecimalUtils.decimalFormatMoney(item.discount?:"0")

            val tvDiscounts = findViewById<MyFontTextView>(R.id.tvDiscounts)
            val disCountsTxt = "$discounts${context.getString(R.string.rmb)}$discountsAmount"
            val sDiscounts = SpannableString(disCountsTxt)
            sDiscounts.setSpan(RelativeSizeSpan(0.71f), discounts.length, discounts.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sDiscounts.setSpan(RelativeSizeSpan(0.86f), sDiscounts.length - discountsAmount.length, sDiscounts.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvDiscounts.text = sDiscounts

            // 原价
            val total = context.getString(R.string.total_price) + "："
            val totalAmount = BigDecimalUtils.decimalFormatMoney(item.money?:"0")

            val tvTotal = findViewById<MyFontTextView>(R.id.tvTotal)
            val totalTxt = "$total${context.getString(R.string.rmb)}$totalAmount"
            val sTotal = SpannableString(totalTxt)
            sTotal.setSpan(RelativeSizeSpan(0.71f), total.length, total.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sTotal.setSpan(RelativeSizeSpan(0.86f), sTotal.length - totalAmount.length, sTotal.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvTotal.text = sTotal

            val tvTime = findViewById<MyFontTextView>(R.id.tvTime)
            tvTime.text = item.create_time?:""
        }
    }
}
