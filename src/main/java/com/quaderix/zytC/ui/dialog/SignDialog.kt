/*
 * Shows a sign-in reward dialog. A factory packs the day count and score into fragment arguments,
 * onCreate reads them back, and onCreateView builds a message with the score highlighted in red
 * and passes the day count to a SignView. The listener is set directly on the instance rather than
 * through arguments, and its onViewScore fires when the view-score text is tapped. onResume
 * stretches the window to full width, wraps its height and centres it before the base resume runs.
 * The SignView captured in onCreateView is sent onDestroy when the fragment is destroyed.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.quaderix.zytC.R
import com.quaderix.zytC.custom.SignView
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.layout_sign_dialog.view.*

class SignDialog : BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(day: Int? = null, score: Double? = null, listener: OnSignListener? = null) = SignDialog().apply {
            this.listener = listener
            arguments = Bundle().apply {
                // A null day or score is stored as 0 or 0.0, so onCreate always reads a number.
                putInt(SIGN_DAY, day ?: 0)
                putDouble(SIGN_SCORE, score ?: 0.0)
            }
        }
    }

    private var day = 0
    private var score = 0.0
    private var listener: OnSignListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            day = it.getInt(SIGN_DAY, 0)
            score = it.getDouble(SIGN_SCORE, 0.0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_sign_dialog, container, false)
        view.imgClose.setOnClickListener { dismiss() }
        view.tvSignMsg.also {
            val signDays = day.toString()
            val signScore = BigDecimalUtils.decimalFormatMoney(score.toString(), "0")
            val continueSignText = it.context.getString(R.string.continue_sign)
            val dayGetText = it.context.getString(R.string.day_get)
            val scoreText = getString(R.string.score)
            val source: CharSequence = "$continueSignText$signDays$dayGetText$signScore$scoreText"
            // The formatted score sits directly before scoreText at the end of the text, so
            // counting back from length isolates exactly its characters. For example, with length
            // 20, score "15" and a 2-character scoreText, the span covers 16 to 18.
            SpannableString(source).apply {
                // highlight the score amount
                setSpan(ForegroundColorSpan(requireContext().color(R.color.textColorRedDark)), length - signScore.length - scoreText.length, length - scoreText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }.also { sp ->
                it.text = sp
            }
        }
        signView = view.findViewById<SignView>(R.id.ivSign).also {
            it.signDays = day
        }
        view.tvViewScore.setOnClickListener { listener?.onViewScore() }
        return view
    }

    override fun onResume() {
        val lp = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen
        // width and takes only the height its content needs.
        lp.width = -1
        lp.height = -2
        lp.gravity = Gravity.CENTER
        dialog?.window?.attributes = lp
        super.onResume()
    }

    private lateinit var signView: SignView

    override fun onDestroy() {
        signView.onDestroy()
        super.onDestroy()
    }
}

private const val SIGN_DAY = "sign_day"

private const val SIGN_SCORE = "sign_score"
