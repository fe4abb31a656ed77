/*
 * Shows a short hint card with optional icons and text, and closes it on its own about one second
 * after it becomes visible. newInstance stores the text and icon ids in the arguments, onCreate
 * reads them back, and onCreateView binds them to the layout. onResume posts a delayed message to
 * the handler. The handler dismisses the dialog and then tells the listener. onPause clears that
 * message unless the dialog is being removed.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quaderix.zytC.R
import com.quaderix.zytC.util.color

class CommitHintDialog : BaseDialogFragment() {

    /**
     * These three key values must match the literal keys written in newInstance, otherwise
     * onCreate reads 0 for both icons and null for the text.
     */
    private val CONTENT = "content"
    private val LEFT_ICON = "left_icon_resource"
    private val ICON = "icon_resource"
    private var icon: Int = 0
    private var content: String? = null
    /**
     * Message code shared by onResume, onPause and the handler; all three must use this same
     * value.
     */
    private var DISMISS_DIALOG = 10
    private var backgroundColor: Int = 0
    private var listener: CommitHintDismissListener? = null
    private var leftIcon = 0

    // Closes the hint automatically once the delayed message arrives
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == DISMISS_DIALOG) {
                dismiss()
                listener?.dismiss()
            }
            return false
        }
    })

    companion object {
        @JvmStatic
        fun newInstance(content: String, @DrawableRes icon: Int? = null,@DrawableRes leftIcon: Int? = null, listener: CommitHintDismissListener? = null): CommitHintDialog {
            val dialog = CommitHintDialog()
            val myArgs = Bundle()
            // A null icon is stored as 0, which onCreateView treats as no icon and hides that
            // image view.
            myArgs.putInt("icon_resource", icon ?: 0)
            myArgs.putInt("left_icon_resource", leftIcon ?: 0)
            myArgs.putString("content", content)
            dialog.arguments = myArgs
            // The listener is held on the instance only, not in the arguments Bundle.
            dialog.listener = listener
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            icon = it.getInt(ICON)
            content = it.getString(CONTENT)
            leftIcon=it.getInt(LEFT_ICON)
        }
        // Holds a color resource id, which is turned into a color value only in onCreateView.
        backgroundColor = R.color.colorWhiteAll
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.layout_code_hint, container, false)
        val cv = v.findViewById<CardView>(R.id.cv)
        cv.setCardBackgroundColor(requireContext().color(backgroundColor))
        val ivIcon = v.findViewById<ImageView>(R.id.ivIcon)
        ivIcon.setImageResource(icon)
        ivIcon.visibility = if (icon == 0) View.GONE else View.VISIBLE
        val ivLeftIcon = v.findViewById<ImageView>(R.id.ivLeftIcon)
        ivLeftIcon.setImageResource(leftIcon)
        ivLeftIcon.visibility = if (leftIcon == 0) View.GONE else View.VISIBLE
        val tv = v.findViewById<TextView>(R.id.tvContent)
        tv.text = content

        val fLayoutParams = (tv.layoutParams as ConstraintLayout.LayoutParams).apply {
        }
        // Caps the text width at 60% of the screen, so a 1080 px wide display allows at most 648
        // px before the text wraps.
        tv.maxWidth = (resources.displayMetrics.widthPixels * 0.6f).toInt()
        tv.layoutParams = fLayoutParams
        return v
    }

    override fun onResume() {
        // Posted again on each resume, so the hint closes 1000 ms after it becomes visible again.
        handler.sendEmptyMessageDelayed(DISMISS_DIALOG, 1000)
        super.onResume()
    }

    override fun onPause() {
        // Leaving the screen drops the pending auto-dismiss, which onResume posts again. A hint
        // being closed keeps it, so the listener still hears of the close.
        if (!isRemoving) handler.removeMessages(DISMISS_DIALOG)
        super.onPause()
    }
}
