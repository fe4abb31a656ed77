/*
 * Shows a coupon applied to a course price in a full-width dialog at the bottom of the screen.
 * `newInstance` packs the coupon and price into arguments, and `onCreate` must unpack them before
 * `onCreateView` reads both. `onCreateView` builds every line of text from the coupon, with spans
 * for colour and size. The use button dismisses the dialog and reports only the coupon id to the
 * listener.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Coupon
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.spToPx
import kotlin.properties.Delegates

private const val COUPON = "coupon"

private const val PRICE = "price"

class CourseCouponDialog : BaseDialogFragment() {
    private lateinit var coupon: Coupon
    private var listener: OnCourseCouponListener? = null
    /**
     * Reading `price` before it is set throws IllegalStateException, as happens when arguments are
     * null.
     */
    private var price by Delegates.notNull<Double>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // This hard cast throws if the coupon is missing, whereas `CouponUseDialog` allows a
            // null coupon.
            coupon = it.getSerializable(COUPON) as Coupon
            price = it.getDouble(PRICE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_course_coupon_dialog, container, false)
        // 已有 XXX 积分
        view.findViewById<TextView>(R.id.tvHadScore)
            .text = String.format(
                getString(R.string.had_score_),
                BigDecimalUtils.decimalFormatMoney(coupon.user_integral?.toString() ?: "0", "0")
            )
        // 折后价 ￥2
        view.findViewById<TextView>(R.id.tvDiscount).apply {
            // The discounted price is price minus coupon money, e.g. 10.0 - 8.0 gives "2.0" before
            // formatting. Nothing stops the result from going below zero.
            val value = BigDecimalUtils.decimalFormatMoney(price.minus(coupon.money).toString())
            val discountText =
                String.format(getString(R.string.use_coupon_price), getString(R.string.rmb), value)
            val spannableString = SpannableString(discountText)
            val color = color(requireContext(), R.color.colorRedLight)
            // Colours the last value.length + 1 characters, i.e. the value and the one character
            // before it. This matches the currency symbol only if the formatted resource ends with
            // the symbol followed by the value.
            spannableString.setSpan(
                ForegroundColorSpan(color),
                spannableString.length - value.length - 1,
                spannableString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = spannableString
        }
        // 您可用的优惠券为￥2
        view.findViewById<TextView>(R.id.tvPrice).apply {
            val couponMoney = BigDecimalUtils.decimalFormatMoney(coupon.money.toString(), "0")
            val spanText = SpannableString(getString(R.string.rmb).plus(couponMoney))
            // Only index 0, the first character of R.string.rmb, is enlarged to 18sp; the amount
            // keeps the view's text size.
            spanText.setSpan(
                AbsoluteSizeSpan(18f.spToPx().toInt()),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = spanText
        }
        view.findViewById<TextView>(R.id.tvTitle).apply {
            text = coupon.name
        }
        // 使用
        view.findViewById<TextView>(R.id.tvUse).setOnClickListener {
            dismiss()
            // Unlike `CouponUseDialog`, only the id is passed, not the whole coupon.
            listener?.onUse(coupon.id)
        }
        // xxxx.xx.xx 到期
        view.findViewById<TextView>(R.id.tvEndTime).apply {
            //此处的是时间戳 如果是yyyy—MM-dd HH:mm类型的时间，会造成时间计算成1970
            val endTime = DateFormat.format("yyyy.MM.dd HH:mm", (coupon.end_time ?: 0L) * 1000).toString()
            text = String.format(getString(R.string.end_time_to), endTime)
        }
        //购买赠送，XX积分.
        view.findViewById<TextView>(R.id.tvGetScore).apply {
            val integral = BigDecimalUtils.decimalFormatMoney(coupon.integral.toString(), "0")
            text = String.format(getString(R.string.buy_get_score), integral)
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onResume() {
        val attributes = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        attributes.width = -1
        attributes.height = -2
        // Anchors the full-width window to the bottom edge, centred horizontally.
        attributes.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog?.window?.attributes = attributes
        super.onResume()
    }

    companion object {
        @JvmStatic
        fun newInstance(coupon: Coupon, price: Double, listener: OnCourseCouponListener? = null) =
            CourseCouponDialog().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putSerializable(COUPON, coupon)
                    putDouble(PRICE, price)
                }
            }
    }
}
