/*
 * Shows a text message in a dialog styled with MyCustomDialogStyle. A caller gets an instance from
 * newInstance and then calls the custom show. That method stores the message resource and
 * cancelability and then adds the fragment. onViewCreated later writes that text into tvMessage,
 * and it falls back to R.string.loading when no id was stored.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView

class ProgressDialogFragment : BaseDialogFragment() {

    /**
     * Stays null until the three-argument show runs.
     */
    private var messageResId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MyFontTextView>(R.id.tvMessage).text =
            getString(messageResId ?: R.string.loading)
    }

    fun show(fragmentManager: FragmentManager, @StringRes messageResId: Int, isCancelable: Boolean = false) {
        this.messageResId = messageResId
        this.isCancelable = isCancelable
        // setStyle only takes effect before the dialog is created, and the dialog is created after
        // show adds the fragment, so setStyle is called here before that show call.
        setStyle(STYLE_NORMAL, R.style.MyCustomDialogStyle)
        show(fragmentManager, "progressDialogFragment")
    }

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }

    /**
     * Reuses the window's current attributes unchanged; the WRAP_CONTENT params are only a
     * fallback when no window exists.
     */
    override fun onResume() {
        val window = dialog?.window
        val layoutParams =
            window?.attributes ?: WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        dialog?.window?.attributes = layoutParams
        super.onResume()
    }

}
