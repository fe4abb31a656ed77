/*
 * Shows a centered confirmation dialog with a message and two buttons, and reports which button
 * was pressed. newInstance packs the texts into the arguments. onCreate reads them back with
 * fallback strings, and onCreateView binds them and wires the clicks. Each button press calls its
 * listener method and then dismisses, so onDismiss runs afterwards and reports the close as well.
 */
package com.quaderix.zytC.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.quaderix.zytC.R

private const val CONTENT = "content"
private const val LEFT_TEXT = "left_text"
private const val RIGHT_TEXT = "right_text"


class ConfirmHintDialog : BaseDialogFragment() {
    /**
     * Set in onCreate only when arguments exist; newInstance always supplies them.
     */
    private lateinit var content: CharSequence
    private lateinit var leftText: CharSequence
    private lateinit var rightText: CharSequence

    private var listener: OnConfirmHintListener? = null

    companion object {
        @JvmStatic
        fun newInstance(content: CharSequence? = null, leftText: CharSequence? = null, rightText: CharSequence? = null, listener: OnConfirmHintListener? = null) = ConfirmHintDialog().apply {
            arguments = Bundle().apply {
                putCharSequence(CONTENT, content)
                putCharSequence(LEFT_TEXT, leftText)
                putCharSequence(RIGHT_TEXT, rightText)
            }
            this.listener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The Bundle default applies both when a key is missing and when null was stored, so
            // calling newInstance without leftText shows the cancel string.
            content = it.getCharSequence(CONTENT, "")
            leftText = it.getCharSequence(LEFT_TEXT, getString(R.string.cancel))
            rightText = it.getCharSequence(RIGHT_TEXT, getString(R.string.confirm))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_confirm_hint_dialog, container, false)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = content
        val tvLeft = view.findViewById<TextView>(R.id.tvLeft)
        tvLeft.text = leftText
        tvLeft.setOnClickListener {
            listener?.onLeftClick()
            dismiss()
        }
        val tvRight = view.findViewById<TextView>(R.id.tvRight)
        tvRight.text = rightText
        tvRight.setOnClickListener {
            listener?.onRightClick()
            dismiss()
        }
        return view
    }

    /**
     * Runs on every close, whether or not a button caused it, so after a click the listener gets
     * onLeftClick or onRightClick and then dismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.dismiss()
    }

    override fun onResume() {
        val attr =
            (dialog?.window?.attributes ?: WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )).apply {
                // Width is 70% of the screen, e.g. 756 px on a 1080 px display, and it is applied
                // to the window each time the dialog resumes.
                width = (resources.displayMetrics.widthPixels * 0.7f).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        dialog?.window?.attributes = attr
        super.onResume()
    }
}
