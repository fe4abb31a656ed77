/*
 * A full-width bottom sheet that offers camera, album or cancel. newInstance stores the
 * OnSelectPhotoListener on a field. Every button dismisses the dialog first. Camera and album then
 * call the matching callback, while cancel only dismisses. onResume resets the window to full
 * width, wrap-content height and bottom gravity before calling super.onResume.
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

class SelectPhotoDialog : BaseDialogFragment() {

    private var listener: OnSelectPhotoListener? = null

    companion object {
        @JvmStatic
        fun newInstance(listener: OnSelectPhotoListener): SelectPhotoDialog {
            val fragment = SelectPhotoDialog()
            fragment.listener = listener
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_select_photo, container, false)

        // dismiss runs before the callback in both choice handlers; with a null listener, a tap
        // only closes the dialog.
        view.findViewById<TextView>(R.id.tvCamera).setOnClickListener {
            dismiss()
            listener?.onCamera()
        }
        view.findViewById<TextView>(R.id.tvAlbum).setOnClickListener {
            dismiss()
            listener?.onAlbum()
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        return view
    }

    /**
     * When the dialog has no window, the fallback params are built but the final assignment to
     * dialog?.window does nothing.
     */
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

}
