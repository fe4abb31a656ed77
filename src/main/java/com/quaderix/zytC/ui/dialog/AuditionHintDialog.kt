/*
 * Centered, full-width hint dialog. The close icon only dismisses it, and the study button
 * dismisses it and calls onStudy. Every dismissal, whatever causes it, also reaches the listener's
 * onDismiss through the onDismiss override. The window is laid out in onResume before the base
 * class hides the floating view.
 */
package com.quaderix.zytC.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.quaderix.zytC.R

/**
 *点击试听提示dialog
 */
class AuditionHintDialog : BaseDialogFragment() {
    private var listener: OnAuditionHintListener? = null

    companion object {
        @JvmStatic
        fun newInstance(listener: OnAuditionHintListener) =
            AuditionHintDialog().apply {
                this.listener = listener
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_audition_hint_dialog, container, false)
        // Only closes the dialog; the listener still hears about it through onDismiss.
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        // Dismisses before calling onStudy, so the listener will receive both onStudy and
        // onDismiss.
        view.findViewById<TextView>(R.id.tvStudy).setOnClickListener {
            dismiss()
            listener?.onStudy()
        }
        return view
    }

    /**
     * Runs for every dismissal, whether from a button or any other way the dialog is closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    override fun onResume() {
        // Uses the same fallback params as the other dialogs; here the width fills the screen and
        // the window is centered.
        val params = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog?.window?.attributes = params
        super.onResume()
    }
}
