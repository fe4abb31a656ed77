/*
 * Bottom sheet for choosing a withdrawal method with two radio buttons. The choice is kept as the
 * checked button's view id. newInstance stores the starting id in arguments, onCreate reads it
 * back, the radio group updates it on each change, and confirm hands it to the listener. Icons
 * follow the app's default night mode.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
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

/**
 *提现方式选择对话框
 */
class CashTypeDialog : BaseDialogFragment() {

    /**
     * Bundle key. It is an instance property, but newInstance can reach it because the apply block
     * runs on the new instance.
     */
    private val CASH_TYPE = "cashType"

    /**
     * Holds a RadioButton view id, not an index, and defaults to rbWx. It matches CASH_TYPE_WX or
     * CASH_TYPE_ZFB.
     */
    private var type: Int = R.id.rbWx
    private var listener: OnCashTypeSelectListener? = null

    companion object {
        @JvmStatic
        fun newInstance(type: Int, listener: OnCashTypeSelectListener? = null) =
            CashTypeDialog().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putInt(CASH_TYPE, type)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Reads the starting choice from arguments, so it survives fragment recreation; a
            // missing key also falls back to rbWx.
            type = it.getInt(CASH_TYPE, R.id.rbWx)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_cash_type_dialog, container, false)
        // The end drawable is the check indicator. The two buttons write the night-mode test in
        // opposite forms, but each mode chooses the same drawable for both buttons.
        view.findViewById<RadioButton>(R.id.rbWx).setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.mipmap.ic_enter_wx_green,
            0,
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                R.drawable.check_agreement
            } else {
                R.drawable.check_agreement_night
            },
            0
        )
        view.findViewById<RadioButton>(R.id.rbZfb).setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.mipmap.ic_cash_alipay,
            0,
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                R.drawable.check_agreement_night
            } else {
                R.drawable.check_agreement
            },
            0
        )
        view.findViewById<RadioGroup>(R.id.rg).apply {
            // Checked before the listener is attached, so this first check does not pass through
            // it; type already holds that value.
            check(type)
            setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int -> type = checkedId }
        }
        view.findViewById<ImageView>(R.id.ivClose).apply {
            setImageResource(
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    R.mipmap.ic_close_gray
                } else {
                    R.mipmap.ic_enter_close_black
                }
            )
            setOnClickListener {
                dismiss()
            }
        }

        // Dismisses first, then reports the id currently held in type, for example CASH_TYPE_ZFB
        // after the user taps rbZfb.
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            listener?.onConfirm(type)
        }
        return view
    }

    override fun onResume() {
        // Full width and anchored to the bottom center of the screen.
        val params = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog?.window?.attributes = params
        super.onResume()
    }
}
