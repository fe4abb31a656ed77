/*
 * Shows a bottom dialog with an amount and a choice between two payment options, and passes the
 * amount to the listener method for the chosen option. onCreate reads and formats the amount and
 * reads the preselected option from the arguments. onCreateView builds the money text, preselects
 * a radio button, appends a gradient badge to the first option's label, and wires the close and
 * confirm buttons. onResume stretches the window across the bottom of the screen.
 */
package com.quaderix.zytC.ui.dialog

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.ReplacementSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.quaderix.zytC.R
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.spToPx

private const val PAY_MONEY = "payMoney"

private const val DEFAULT_TYPE = "defaultType"

class ConfirmPayDialog : BaseDialogFragment() {
    private var defaultType = 0
    /**
     * Holds the formatted amount once onCreate has run; the listener receives this formatted
     * string, not the raw input.
     */
    private var money = "0"
    private var listener: OnConfirmPayListener? = null

    companion object {
        @JvmStatic
        fun newInstance(money: String, defaultType: Int = 0, listener: OnConfirmPayListener? = null) =
            ConfirmPayDialog().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putString(PAY_MONEY, money)
                    putInt(DEFAULT_TYPE, defaultType)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            money = it.getString(PAY_MONEY, "0")
            money = BigDecimalUtils.decimalFormatMoney(money)
            defaultType = it.getInt(DEFAULT_TYPE, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.layout_pay_type_dialog, container, false)
        val tvMoney = v.findViewById<TextView>(R.id.tvMoney)
        val sm = String.format("${getString(R.string.rmb)}%s", money)
        val sm2SP = SpannableString(sm)
        // Shrinks only the first character, the start of the R.string.rmb prefix, to 67% of the
        // text size.
        sm2SP.setSpan(RelativeSizeSpan(0.67f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvMoney.text = sm2SP
        val rgPayChoice = v.findViewById<RadioGroup>(R.id.rgPayChoice)
        // 0 preselects rbWx and 1 preselects rbZfb; any other value leaves both unchecked.
        when (defaultType) {
            0 -> {
                rgPayChoice.check(R.id.rbWx)
            }
            1 -> {
                rgPayChoice.check(R.id.rbZfb)
            }
        }

        val rbWx = v.findViewById<RadioButton>(R.id.rbWx)
        val source = rbWx.text
        // The label becomes the button's own text followed by the recommend string; the span below
        // covers only the appended part.
        val s = String.format("$source%s", getString(R.string.home_nav_recommend))
        val sp = SpannableString(s)
        // Draws the appended recommendation text as a small gradient badge
        sp.setSpan(object : ReplacementSpan() {
            // Reserves the text's width at the button's text size plus 15 dp, leaving room for the
            // badge's left offset and padding.
            override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
                return (paint.measureText(text, start, end) + dpToPx(15f)).toInt()
            }

            override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
                text?.let {
                    // The Paint is shared with the rest of the label, so its color and size are
                    // saved here and restored after drawing.
                    val oriColor = paint.color
                    val oriSize = paint.textSize

                    paint.textSize = spToPx(10f)
                    val fm = paint.fontMetricsInt
                    val fh = fm.descent - fm.ascent
                    val width = paint.measureText(text, start, end)

                    // The badge spans the full line height and starts 10 dp right of x; its width
                    // uses the text as measured at 10 sp.
                    val rectF = RectF(x + dpToPx(10f), top.toFloat(), x + width + dpToPx(15f), bottom.toFloat())

                    paint.shader = LinearGradient(
                        rectF.left, rectF.bottom, rectF.right, rectF.top, intArrayOf(
                            Color.parseColor("#EE807C"), Color.parseColor("#F51506")
                        ), null, Shader.TileMode.MIRROR
                    )

                    val py = (rectF.height() - fh) / 2
                    val radius = dpToPx(5f)
                    canvas.drawRoundRect(rectF, radius, radius, paint)
                    // Fills the bottom-left corner back in, so that corner is square while the
                    // other three stay rounded.
                    canvas.drawRect(rectF.left, rectF.top + radius, rectF.right - radius, rectF.bottom, paint)

                    paint.shader = null
                    paint.color = requireContext().color(R.color.colorWhiteAll)

                    // py is half the free height: e.g. a 60 px rect with 30 px of text gives py 15
                    // and a baseline 22.5 px above the bottom.
                    canvas.drawText(text, start, end, rectF.left + dpToPx(3f), rectF.bottom.toFloat() - (py * 1.5f), paint)
                    paint.color = oriColor
                    paint.textSize = oriSize
                }
            }
        }, rbWx.text.length, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        rbWx.text = sp
        val closeIc = v.findViewById<ImageView>(R.id.ivClose)
        // Only an explicit night default picks the gray icon; follow-system and the other modes
        // get the black one.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            closeIc.setImageResource(R.mipmap.ic_close_gray)
        }else{
            closeIc.setImageResource(R.mipmap.ic_enter_close_black)
        }
        closeIc.setOnClickListener {
            dismiss()
        }
        val btnConfirm = v.findViewById<TextView>(R.id.tvRight)
        btnConfirm.setOnClickListener {
            // Dismisses first, then reports the checked option; with nothing checked, no listener
            // method runs.
            dismiss()
            when (v.findViewById<RadioGroup>(R.id.rgPayChoice).checkedRadioButtonId) {
                R.id.rbWx -> {
                    listener?.onWeChatPay(money)
                }
                R.id.rbZfb -> {
                    listener?.onAliPay(money)
                }
            }
        }
        return v
    }

    override fun onResume() {
        val attr =
            (dialog?.window?.attributes ?: WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).apply {
                // Full width, anchored to the bottom edge, applied each time the dialog resumes.
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        dialog?.window?.attributes = attr
        super.onResume()
    }
}
