/*
 * A bottom sheet that shows a phone number and can start a call to it. newInstance stores the
 * number under PHONE in arguments, and onCreate copies it to a field. onCreateView formats the
 * number into R.string.call_ and wires the rows. Cancel only dismisses, while a tap on the number
 * row dismisses and then passes the number to Anko's makeCall. onResume applies full width,
 * wrap-content height and bottom gravity before calling super.onResume.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.quaderix.zytC.R

import org.jetbrains.anko.support.v4.makeCall

/**
 * Argument key for the phone number, written by newInstance and read by onCreate.
 */
private const val PHONE = "phone"

class SettingCallDialog : BaseDialogFragment() {
    /**
     * Null when there are no arguments or no PHONE entry; in that case a tap on the number row
     * only closes the dialog.
     */
    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            phone = it.getString(PHONE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_contacts_us, container, false)
        val tvPhoneNum = view.findViewById<TextView>(R.id.tvPhoneNum)
        tvPhoneNum.text = String.format(getString(R.string.call_), phone)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {

            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.llPhoneNum).setOnClickListener {
            dismiss()
            // This null check is what makes the !! below hold; the dismiss above runs either way.
            if (phone != null) {
                makeCall(phone!!)
            }
        }
        return view
    }

    override fun onResume() {
        val window = dialog?.window
        val layoutParams =
            window?.attributes ?: WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        dialog?.window?.attributes = layoutParams
        super.onResume()
    }

    companion object {
        @JvmStatic
        fun newInstance(phone: String): SettingCallDialog {
            val fragment = SettingCallDialog()
            val args = Bundle()
            args.putString(PHONE, phone)
            fragment.arguments = args
            return fragment
        }
    }
}
