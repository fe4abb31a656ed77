/*
 * Shows a course order before payment, lets the user pick a coupon and opt into points deduction,
 * then starts WeChat or Alipay payment. initData reads the course and group ids from the intent,
 * and initView wires the views and then requests the order with those ids, so initData must
 * already have run. observe passes each loaded OrderInfo to setViewData, which stores the prices
 * and calls changePrice. changePrice works out the payable amount from the price, coupon and
 * points fields and stores it as a raw string in tvBuy's tag; the buy button passes that string to
 * the confirm dialog. The dialog's choice sets payType and requests payment, and success on either
 * path opens PaySuccessActivity, whose OK result closes this screen with RESULT_OK.
 */
package com.quaderix.zytC.ui.recommend.activity.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.NoBottomLineClickableSpan
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.CustomTypefaceSpan
import com.quaderix.zytC.model.Coupon
import com.quaderix.zytC.model.OrderInfo
import com.quaderix.zytC.pay.AlPay
import com.quaderix.zytC.pay.AlPayResult
import com.quaderix.zytC.pay.WXOrderData
import com.quaderix.zytC.pay.WeChatPay
import com.quaderix.zytC.ui.dialog.ConfirmPayDialog
import com.quaderix.zytC.ui.dialog.OnConfirmPayListener
import com.quaderix.zytC.ui.mine.activity.coupon.CouponActivity
import com.quaderix.zytC.ui.mine.activity.setting.AgreementActivity
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.loadImage
import com.yariksoffice.lingver.Lingver

import java.util.Locale

import kotlinx.android.synthetic.main.activity_order_info.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.buttonDrawableResource
import org.jetbrains.anko.find

/**
 * 购物订单信息界面
 */
class OrderInfoActivity : BaseVmActivity<OrderInfoVM>(), AlPay.OnAlPayResultListener {

    companion object {

        private const val ORDER_COURSE_ID = "order_course_id"
        //为空则是单买/包买；有值则是拼团买，参数是拼团GroupId
        private const val ORDER_GROUP_ID = "order_group"
        private const val REQUEST_COUPON = 1
        private const val REQUEST_RESULT = 2

        /**
         * A null groupId puts no int under the group key, so initData falls back to -1, which
         * every later step reads as "not a group purchase".
         */
        fun start(activity: Activity, courseId: Int, requestCode: Int, groupId: Int? = null) {
            val intent = Intent(activity, OrderInfoActivity::class.java)
            intent.putExtra(ORDER_COURSE_ID, courseId)
            intent.putExtra(ORDER_GROUP_ID, groupId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Filled by initData and sent unchanged with the order request, every payment request and
     * PaySuccessActivity.start.
     */
    private var courseId: Int = 0
    /**
     * Null when the order has no activity price; changePrice then charges originalPrice, and
     * setViewData hides the activity price row and removes the strike-through.
     */
    private var activityPrice: Double? = null
    private var originalPrice: Double = 0.0
    /**
     * Kept even when no coupon is chosen, but changePrice only subtracts it while couponId is
     * non-null.
     */
    private var couponDiscount: Double = 0.0
    /**
     * Points value from the order; it only counts toward the amount while scoreUse is 1.
     */
    private var scoreDiscount: Double = 0.0
    /**
     * After initData this is -1 for a single or bundle purchase, or the group id for a group
     * purchase.
     */
    private var groupId: Int = 0

    private var couponId: Int? = null

    //是否使用代币抵扣：1 使用，0 不使用
    internal var scoreUse: Int = 0

    /**
     * 0 means WeChat and 1 means Alipay, as set by the confirm dialog callbacks; the payData
     * observer checks it before calling Alipay.
     */
    private var payType: Int = 0

    private lateinit var weChatPay: WeChatPay

    private lateinit var alPay: AlPay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun viewModelClass(): Class<OrderInfoVM> {
        return OrderInfoVM::class.java
    }

    override var layoutId: Int
        get() = R.layout.activity_order_info
        set(value) {}

    /**
     * Only RESULT_OK results are handled, so a cancelled coupon screen leaves the current coupon
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_COUPON -> {
                    // A missing or non-Coupon extra takes the else branch, which clears the coupon
                    // so the amount goes back to the price without a coupon.
                    val coupon = data?.getSerializableExtra("order_select_coupon") as? Coupon
                    if (coupon != null) {
                        tvCoupon.text = "${getString(R.string.current_coupon)}:${BigDecimalUtils.decimalFormatMoney(coupon.money.toString())}"
                        couponDiscount = coupon.money
                        couponId = coupon.id
                    } else {
                        tvCoupon.text = getString(R.string.have_coupon)
                        couponDiscount = 0.0
                        couponId = null
                    }
                    changePrice()
                }
                // The success screen returned OK, so the result is passed on to whoever started
                // this screen and it closes.
                REQUEST_RESULT -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {
                }
            }
        }
    }

    override fun initData() {
        intent.apply {
            courseId = getIntExtra(ORDER_COURSE_ID, 0)
            groupId = getIntExtra(ORDER_GROUP_ID, -1)
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.orderInfoData.observe(this, Observer {

            setViewData(it)
        })
        // The order load and the payment request share one progress dialog, shown while either
        // status is LOADING.
        mViewModel.orderInfoLoadStatus.observe(this, Observer { status ->

            if (status == LoadStatus.LOADING) showProgressDialog() else hideProgressDialog()
        })
        // Only Alipay uses this data; WeChat orders come through wxPayData.
        mViewModel.payData.observe(this, Observer {

            if (payType == 1) {
                alPay.pay(it)
            }
        })
        mViewModel.payLoadStatus.observe(this, Observer { status ->

            if (status == LoadStatus.LOADING) showProgressDialog() else hideProgressDialog()
        })
        mViewModel.wxPayData.observe(this, Observer {

            callWxPay(it)
        })
        // A true value on this bus event counts as WeChat payment success; false is ignored.
        LiveEventBus.get("event_wechat_pay", Boolean::class.java).observe(this, Observer {

            if (it) {
                PaySuccessActivity.start(this, courseId, REQUEST_RESULT)
            }
        })
    }

    /**
     * Stores the prices and points value used by changePrice, then fills the views and ends by
     * recalculating the amount.
     */
    private fun setViewData(order: OrderInfo) {

        iv.loadImage(order.url)

        tvDesc.text = order.name

        tvAuthor.text = order.nickname

        originalPrice = order.price
        activityPrice = order.real_price

        val isSingle = order.type == 1
        ivPlay.setImageResource(
            if (isSingle) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio)

        val originalPriceText = String.format(getString(R.string.rmb) + "%s", BigDecimalUtils.decimalFormatMoney("$originalPrice"))
        val originalSpannable = SpannableString(originalPriceText)
        // Shrinks only the first character of the formatted original price.
        originalSpannable.setSpan(RelativeSizeSpan(0.83f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvOriginalPrice.text = originalSpannable
        // Assigning flags replaces all paint flags: the original price is struck through only when
        // an activity price exists.
        tvOriginalPrice.paint.flags=if(activityPrice!=null)Paint.STRIKE_THRU_TEXT_FLAG else 0

        // When activityPrice is null this still formats "0.00", but clActivityPrice is hidden
        // below, so that text is never seen.
        val activityPriceText =
            String.format(getString(R.string.rmb) + "%s", BigDecimalUtils.decimalFormatMoney("${activityPrice ?: "0.00"}"))
        val activitySpannable = SpannableString(activityPriceText)
        // Enlarges everything after the first character, so the number stands out from the prefix.
        activitySpannable.setSpan(RelativeSizeSpan(1.5f), 1, activitySpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvActivityPrice.text = activitySpannable
        clActivityPrice.visibility = if (activityPrice == null) View.GONE else View.VISIBLE

        tvCoupon.setText(if (order.coupons.isEmpty()) R.string.not_coupon else R.string.have_coupon)
        // The coupon list rides on the view's tag so the clCoupon click handler can read it later.
        clCoupon.tag = order.coupons

        //积分转成代币。用户可以选择是否抵扣，抵扣后显示折扣
        scoreDiscount = order.integral_money
        ctvDiscount.text = String.format(
            ctvDiscount.context.getString(R.string.order_info_score_discount),
            BigDecimalUtils.decimalFormatMoney(order.integral.toString(), "0"),
            BigDecimalUtils.decimalFormatMoney(order.integral_money.toString()))
        val spannableString = SpannableStringBuilder(ctvDiscount.text)
        // "bo" is the ISO code for Tibetan; in that language the points text gets the Jomolhari
        // font from assets, otherwise the default typeface.
        val customTypeFace =
            if (Lingver.getInstance().language == Locale("bo").language) {
                Typeface.createFromAsset(assets, "font/Jomolhari.ttf")
            } else {
                Typeface.DEFAULT
            }
        spannableString.setSpan(CustomTypefaceSpan("", customTypeFace), 0, spannableString.length, 0)
        ctvDiscount.text = spannableString
        // The prices were just replaced, so the payable amount must be recalculated.
        changePrice()
    }

    override fun initView() {

        initWxPay()
        initAlPay()

        StatusBarUtil.setColorNoTranslucent(this, this.color(R.color.colorWhite))

        ilTitle.run {
            find<ImageView>(R.id.ivBack).run {
                setImageResource(getBackIconResource())
                setOnClickListener {

                    onBackPressed()
                }
            }
            backgroundColor = color(R.color.colorWhite)
            find<TextView>(R.id.tvTitle).text = this.context.getString(R.string.order_info)
        }

        nsv.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

            onShowFloatChange(nsv, scrollX, scrollY, oldScrollX, oldScrollY)
        }

        // Copies only the Coupon items out of the tag; if the tag is not a list or holds no
        // coupons, the tap does nothing.
        clCoupon.setOnClickListener { v ->

            val tag = v.tag
            // 只保留标签列表中的优惠券
            val coupons = if (tag is List<*>) {
                ArrayList<Coupon>().apply {
                    // map is used only to run add for each Coupon, and its result is dropped.
                    tag.map { if (it is Coupon) add(it) }
                }
            } else {
                null
            }
            if (!coupons.isNullOrEmpty()) {
                CouponActivity.start(this, coupons, REQUEST_COUPON)
            }
        }

        ctvDiscount.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
            if (isNightMode()) R.drawable.check_agreement_night else R.drawable.check_agreement, 0)
        // The view is toggled first, so isChecked already holds the new state when it is mapped to
        // scoreUse.
        ctvDiscount.setOnClickListener {

            ctvDiscount.toggle()
            scoreUse = if (ctvDiscount.isChecked) 1 else 0
            changePrice()
        }

        // LinkMovementMethod makes the ClickableSpans respond to taps, and the transparent
        // highlight stops a colored background from showing when one is pressed.
        tvAgreement.highlightColor = Color.TRANSPARENT
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        val agreeAndAccept = tvAgreement.context.getString(R.string.agree_and_accept)
        val serviceAgreementPart = tvAgreement.context.getString(R.string.order_agreement)
        // Tibetan puts the agreement name before the "agree and accept" phrase, so the two span
        // ranges swap. In both orders the phrase toggles cbAgreement and the red agreement name
        // opens AgreementActivity with 5.
        val spannableStr: CharSequence =
            if (Lingver.getInstance().language == Locale("bo").language) {
                SpannableString(serviceAgreementPart + agreeAndAccept).apply {
                    setSpan(object : NoBottomLineClickableSpan() {

                        override fun onClick(widget: View) {
                            //agree and accept
                            findViewById<CheckBox>(R.id.cbAgreement).toggle()
                        }
                    }, serviceAgreementPart.length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(object : NoBottomLineClickableSpan(color(R.color.textColorRedDark)) {

                        override fun onClick(widget: View) {
                            //service agreement part
                            AgreementActivity.start(this@OrderInfoActivity, 5)
                        }
                    }, 0, serviceAgreementPart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } else {
                SpannableString(agreeAndAccept + serviceAgreementPart).apply {
                    setSpan(object : NoBottomLineClickableSpan() {

                        override fun onClick(widget: View) {
                            //agree and accept
                            findViewById<CheckBox>(R.id.cbAgreement).toggle()
                        }
                    }, 0, agreeAndAccept.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(object : NoBottomLineClickableSpan(color(R.color.textColorRedDark)) {

                        override fun onClick(widget: View) {
                            //service agreement part
                            AgreementActivity.start(this@OrderInfoActivity, 5)
                        }
                    }, agreeAndAccept.length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        tvAgreement.text = spannableStr
        cbAgreement.buttonDrawableResource = if (!isNightMode()) R.drawable.check_agreement else R.drawable.check_agreement_night

        tvBuy.setOnClickListener { v ->

            val checkAgreement = findViewById<CheckBox>(R.id.cbAgreement)
            // Payment cannot start until the agreement box is checked.
            if (!checkAgreement.isChecked) {
                ToastUtils.show(getString(R.string.please_select_service_agreement))
                return@setOnClickListener
            }
            // The tag is the raw amount string that changePrice stored; before the order has
            // loaded there is none, and the tap does nothing.
            showPayDialog(v.tag as? String ?: return@setOnClickListener)
        }
        // The -1 that means "no group" is turned back into null for the order request.
        mViewModel.requestOrderInfo(courseId, if (groupId == -1) null else groupId)
    }

    private fun initWxPay() {
        weChatPay = WeChatPay(this@OrderInfoActivity)
    }

    private fun initAlPay() {
        alPay = AlPay(this).apply {
            setOnAlPayResultListener(this@OrderInfoActivity)
        }
    }

    /**
     * Returns false and shows a toast if WeChat is not installed or cannot handle the payment API;
     * only true lets a WeChat pay request go out.
     */
    private fun checkWxPay(): Boolean {

        if (!weChatPay.isWXAppInstalled()) {
            ToastUtils.show(getString(R.string.install_wechat_please))
            return false
        }
        if (!weChatPay.isWXAppSupportAPI()) {
            ToastUtils.show(getString(R.string.update_wechat_please))
            return false
        }
        return true
    }

    /**
     * A null order payload means WeChat cannot be called, so the user sees a parameter error
     * instead.
     */
    private fun callWxPay(wxOrderData: WXOrderData?) {

        if (wxOrderData == null) {
            ToastUtils.show(getString(R.string.pay_param_exception))
            return
        }
        weChatPay.callWxPay(wxOrderData)
    }

    /**
     * money is the raw amount string from tvBuy's tag. Both callbacks send the group flag as 0
     * when groupId is -1 and 1 otherwise, with groupId itself sent as it is.
     */
    private fun showPayDialog(money: String) {

        val confirmPayDialog = ConfirmPayDialog.newInstance(money, payType, object : OnConfirmPayListener {

            override fun onWeChatPay(money: String) {

                // Recorded before the wxPayData reply arrives, so the payData observer will not
                // call Alipay.
                this@OrderInfoActivity.payType = 0
                if (checkWxPay()) {
                    mViewModel.requestWxPay(courseId, couponId, scoreUse, if (groupId == -1) 0 else 1, groupId)
                }
            }

            override fun onAliPay(money: String) {

                this@OrderInfoActivity.payType = 1
                mViewModel.requestPay(payType, courseId, couponId, scoreUse, if (groupId == -1) 0 else 1, groupId)
            }
        })
        confirmPayDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        setFinishOnTouchOutside(false)
        confirmPayDialog.show(supportFragmentManager, OrderInfoActivity::class.simpleName)
    }

    /**
     * Uses the activity price when there is one, else the original price, and subtracts only the
     * discounts in use. Example: activityPrice 99.0, couponDiscount 10.0 with a coupon set and
     * scoreDiscount 5.0 with scoreUse 1 gives 84.0. A 120.0 coupon would drive it below zero, so
     * it is set to 0.0.
     */
    internal fun changePrice() {
        val basePrice = activityPrice ?: originalPrice
        val couponDiscount = if (couponId != null) couponDiscount else 0.0
        val scoreDiscount = if (scoreUse == 1) scoreDiscount else 0.0
        var amount = basePrice - couponDiscount - scoreDiscount
        if (amount < 0) {
            amount = 0.0
        }
        val decimalFormatMoney = BigDecimalUtils.decimalFormatMoney(amount.toString())
        tvPayMoney.run {
            val amountStr = String.format(
                getString(R.string.amount_), getString(R.string.rmb), decimalFormatMoney)
            val amountSpannable = SpannableString(amountStr)
            // The red color covers the formatted number plus the one character just before it. For
            // "84.00", which has length 5, it starts at length minus 6.
            amountSpannable.setSpan(ForegroundColorSpan(color(R.color.textColorRedDark)),
                amountSpannable.length - decimalFormatMoney.length - 1,
                amountSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Enlarges only that single character before the number slightly.
            amountSpannable.setSpan(RelativeSizeSpan(1.08f),
                amountSpannable.length - decimalFormatMoney.length - 1,
                amountSpannable.length - decimalFormatMoney.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            amountSpannable.setSpan(RelativeSizeSpan(1.5f),
                amountSpannable.length - decimalFormatMoney.length,
                amountSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = amountSpannable
        }
        // The raw Double string (for example "84.0", not the formatted text) is what the buy
        // button passes to the confirm dialog.
        tvBuy.tag = amount.toString()
    }

    /**
     * Opens the success screen with REQUEST_RESULT; its OK result closes this screen in
     * onActivityResult.
     */
    override fun onAlPaySuccess() {
        PaySuccessActivity.start(this, courseId, REQUEST_RESULT)
    }

    /**
     * The failure result is printed to standard output and the user sees a generic failure toast;
     * the order screen stays open.
     */
    override fun onAlPayFailed(payResult: AlPayResult?) {
        println("#################:${payResult}")
        ToastUtils.show(getString(R.string.pay_failed))
    }
}
