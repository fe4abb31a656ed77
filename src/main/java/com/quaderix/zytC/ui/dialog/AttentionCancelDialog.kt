/*
 * Bottom confirmation dialog for cancelling an attention. Each button first dismisses the dialog
 * and then reports the choice to the listener given to newInstance. onResume sets the window to
 * the screen width minus a margin, and it does this before BaseDialogFragment's onResume runs.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.util.dpToPx

/**
 *取消关注对话框
 */
class AttentionCancelDialog : BaseDialogFragment() {
    /**
     * Set only through newInstance; when it is null the buttons just dismiss.
     */
    private var listener: OnAttentionCancelListener? = null

    companion object {
        @JvmStatic
        fun newInstance(listener: OnAttentionCancelListener?) =
            AttentionCancelDialog().apply {
                this.listener = listener
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_attention_bottom_dialog, container, false)
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        return view
    }

    override fun onResume() {
        // When no window exists yet, falls back to new params of MATCH_PARENT by WRAP_CONTENT (-1,
        // -2).
        val params = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        // Width is the screen pixels minus dpToPx(20f); for example, on a 1080-pixel screen where
        // that call yields 60, the window is 1020 pixels wide.
        params.width = (resources.displayMetrics.widthPixels - dpToPx(20f)).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog?.window?.attributes = params
        super.onResume()
    }
}
