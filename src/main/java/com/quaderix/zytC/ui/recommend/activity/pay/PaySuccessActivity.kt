/*
 * Shows the payment confirmation screen for one course. It reads the course id passed to start and
 * asks PaySuccessVM for the pay result. When the result arrives, it fills in the amount and points
 * texts. initView sets up the title, both buttons and the return-home background, then sends the
 * request; it uses courseId, so initData has to run first. observe passes load status to the
 * layout state, and each result sets RESULT_OK for the caller that used startActivityForResult.
 */
package com.quaderix.zytC.ui.recommend.activity.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.model.PayResult
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.mine.activity.order.OrderActivity
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.spToPx
import com.quaderix.zytC.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_pay_success.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.find

class PaySuccessActivity : BaseVmActivity<PaySuccessVM>() {

    companion object {
        private const val COURSE_ID = "course_id"

        /**
         * Launches the screen for a result, so the calling activity gets RESULT_OK back once a pay
         * result has been shown; requestCode is passed through unchanged.
         */
        fun start(activity: Activity, courseId: Int, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PaySuccessActivity::class.java).apply {
                putExtra(COURSE_ID, courseId)
            }, requestCode)
        }
    }

    private var courseId: Int = 0

    override fun viewModelClass(): Class<PaySuccessVM> = PaySuccessVM::class.java

    /**
     * The setter ignores any assignment, so the layout is always activity_pay_success.
     */
    override var layoutId: Int
        get() = R.layout.activity_pay_success
        set(value) {}

    /**
     * Hands the root ConstraintLayout with id cl to the base class as the state view.
     */
    override fun getStateView(): View? = findViewById<ConstraintLayout>(R.id.cl)

    override fun initData() {
        // Defaults to 0 when the extra is missing, and that 0 is then sent as the course id.
        courseId = intent.getIntExtra(COURSE_ID, 0)
    }


    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(
            this,
            color(this, R.color.colorWhite)
        )
        ilTitle.find<ImageView>(R.id.ivBack).run {
            setImageResource(getBackIconResource())
            setOnClickListener { onBackPressed() }
        }
        ilTitle.find<TextView>(R.id.tvTitle).text = getString(R.string.pay_success)

        // Finishes after opening the orders, so pressing back there does not return to this
        // screen.
        tvViewOrder.setOnClickListener {
            startActivity(Intent(this, OrderActivity::class.java))
            finish()
        }

        tvReturnHome.run {

            // Light mode uses a vertical grey gradient at angle -90 and night mode uses a solid
            // dark fill; both have 16dp rounded corners.
            backgroundDrawable = if (!isNightMode()) {
                DrawableCreator.Builder()
                    .setGradientAngle(-90)
                    .setGradientColor(Color.parseColor("#979797"), Color.parseColor("#D6D6D6"))
                    .setCornersRadius(16f.dpToPx())
                    .build()
            } else {
                DrawableCreator.Builder()
                    .setSolidColor(Color.parseColor("#343434"))
                    .setCornersRadius(16f.dpToPx())
                    .build()
            }

            // Unlike the view-order button, this does not call finish, so this screen stays on the
            // back stack.
            setOnClickListener {
                startActivity(Intent(this@PaySuccessActivity, MainActivity::class.java))
            }
        }

        mViewModel.requestPayResult(courseId)
    }

    override fun observe() {
        super.observe()
        mViewModel.run {
            payLoadStatus.observe(this@PaySuccessActivity) { status ->
                showLayoutState(status)
            }
            // setResult runs on every emission before the views are filled, so RESULT_OK reaches
            // the caller only if at least one result arrived.
            payResult.observe(this@PaySuccessActivity) { result ->
                setResult(Activity.RESULT_OK)
                setViewData(result)
            }
        }
    }

    private fun setViewData(result: PayResult) {
        val moneyStr = result.money.toString()
        tvPayMoney.run {
            val desc = SpannableString(
                String.format(
                    getString(R.string.order_pay_success),
                    getString(R.string.rmb),
                    moneyStr
                )
            )
            // The size span covers the last moneyStr.length characters, which is where the amount
            // sits when the formatted template ends with it; for money 12.5 the final four
            // characters are drawn at 30sp.
            val moneyTextSize = 30f.spToPx().toInt()
            desc.setSpan(
                AbsoluteSizeSpan(moneyTextSize),
                desc.length - moneyStr.length,
                desc.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = desc
        }

        tvScore.run {
            val integral = result.integral
            val desc = SpannableString(
                String.format(
                    getString(R.string.pay_success_score_desc),
                    integral.toString()
                )
            )
            val integralStr = integral.toString()
            val scoreTextColor =
                ForegroundColorSpan(color(this@PaySuccessActivity, R.color.textColorRedDark))
            // indexOf picks the first match, so the first occurrence of the points text is
            // coloured; for integral 20, the first "20" in the sentence turns red.
            desc.setSpan(
                scoreTextColor,
                desc.indexOf(integralStr),
                desc.indexOf(integralStr) + integralStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = desc
        }
    }
}
