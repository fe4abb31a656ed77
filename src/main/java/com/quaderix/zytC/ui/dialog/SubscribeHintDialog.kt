/*
 * Shows a hint dialog with an icon above a title and a content text, closed by its close button.
 * newInstance stores the three values in fragment arguments, onCreate restores them, and
 * onCreateView binds them to the inflated views. onResume sizes the window to 80% of the screen
 * width with wrapped height, centred.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.quaderix.zytC.R
import kotlinx.android.synthetic.main.layout_subscribe_hint.view.*

class SubscribeHintDialog : BaseDialogFragment() {

    private var icon = 0
    private var title: String? = ""
    private var content: String? = ""

    companion object {
        private const val ICON = "icon"
        private const val TITLE = "title"
        private const val CONTENT = "content"

        @JvmStatic
        fun newInstance(icon: Int = 0, title: String = "", content: String = "") = SubscribeHintDialog().apply {
            arguments = Bundle().apply {
                putInt(ICON, icon)
                putString(TITLE, title)
                putString(CONTENT, content)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            icon = it.getInt(ICON, 0)
            // Bundle.getString returns null when the key is absent, which is why title and content
            // are nullable and fall back to an empty string when shown.
            title = it.getString(TITLE)
            content = it.getString(CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_subscribe_hint, container, false)
        view.imgClose.setOnClickListener { dismiss() }
        view.tvTitle.also {
            // The icon is a drawable resource id drawn above the title text; an id of 0 leaves no
            // drawable there.
            it.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
            it.text = title ?: ""
        }
        view.tvContent.also {
            it.text = content ?: ""
        }
        return view
    }

    override fun onResume() {
        val lp = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        // For example, a screen 1080 pixels wide gives a dialog width of 864 pixels.
        lp.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
        lp.height = -2
        lp.gravity = Gravity.CENTER
        dialog?.window?.attributes = lp
        super.onResume()
    }
}
