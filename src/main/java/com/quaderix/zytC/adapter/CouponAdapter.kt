/*
 * Binds each Coupon to a row with an amount, name, usage scope and end date. Whether the coupon
 * has expired decides the artwork, button text, text colour and button fill. When canCheck is set,
 * a checkbox shows which row matches checkPosition. Clicks on the rule icon and the use button go
 * to the adapter's child-click listener.
 */
package com.quaderix.zytC.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateFormat
import android.text.style.RelativeSizeSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Coupon
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import kotlinx.android.synthetic.main.item_coupon.view.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

class CouponAdapter(private val canCheck: Boolean = false) : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_coupon) {
    init {
        // Registering these ids lets a child-click listener react to the rule icon and the use
        // button separately from a click on the whole row.
        addChildClickViewIds(R.id.ivRule)
        addChildClickViewIds(R.id.tvUse)
    }

    /**
     * A value of -1 means no row is checked. The setter refreshes the old row (if any) and the new
     * row, so both checkboxes rebind against the updated field.
     */
    var checkPosition = -1
        set(value) {
            if (field != -1) {
                notifyItemChanged(field)
            }
            notifyItemChanged(value)
            field = value
        }

    override fun convert(holder: BaseViewHolder, item: Coupon) {
        val v = holder.itemView
        // end_time is compared in seconds against the current time. A null end_time counts as 0,
        // so the coupon is treated as expired.
        val timeout = (System.currentTimeMillis() / 1000) > (item.end_time ?: 0L)
        val pos = holder.absoluteAdapterPosition - headerLayoutCount
        v.cb.visibility = if (canCheck) View.VISIBLE else View.GONE
        // This compares the header-adjusted data index with checkPosition, so checkPosition must
        // hold a data index.
        v.cb.isChecked = checkPosition == pos
        // The amount is formatted with a "0" pattern argument, then appended to the rmb prefix.
        // The first character is shrunk to 0.6x.
        v.tvMoney.text =
            (v.tvMoney.context.getString(R.string.rmb) + "${BigDecimalUtils.decimalFormatMoney(item.money.toString(), "0")}").let { moneyText ->
                SpannableString(moneyText).apply {
                    setSpan(
                        RelativeSizeSpan(0.6f),
                        0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        v.tvMoney.backgroundResource = if (timeout) R.drawable.img_coupon_gray_left_bg else R.drawable.img_coupon_red_left_bg
        v.tvUse.text = v.tvUse.context.getString(
            if (timeout) {
                R.string.expired
            } else {
                R.string.immediate_use
            }
        )
        v.tvUse.textColor = v.tvUse.context.color(
            if (timeout) R.color.textColorGrayDarkAll else R.color.textColorRedLight
        )
        v.tvUse.backgroundDrawable = DrawableCreator.Builder()
            .setCornersRadius(dpToPx(11f))
            .setSolidColor(
                if (timeout) {
                    v.tvUse.context.color(R.color.colorBackgroundAll)
                } else {
                    v.tvUse.context.color(R.color.colorPinkLight)
                }
            )
            .build()
        v.tvName.text = item.coupons
        // Type 0 fills the scope with the coupon's course field. Type 1 uses the whole-use string.
        // Any other or null type leaves it empty.
        v.tvRoom.text = v.context.getString(R.string.use_scope_).format(
            when (item.type ?: -1) {
                0 -> {
                    item.course
                }
                1 -> {
                    v.context.getString(R.string.coupon_use_whole)
                }
                else -> {
                    ""
                }
            }
        )
        // end_time is multiplied by 1000 to get milliseconds for DateFormat. A null end_time gives
        // the epoch date.
        v.tvRang.text = v.context.getString(R.string.end_time_to).format(
            DateFormat.format("yyyy-MM-dd", (item.end_time ?: 0L) * 1000L)
        )


    }


}
