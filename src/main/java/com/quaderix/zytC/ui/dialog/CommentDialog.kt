/*
 * Bottom dialog that collects a star rating and a written comment. On submit it reads both views
 * at click time and shows a toast instead if the rating is zero or the text is empty. Only valid
 * input reaches OnCommentListener, after which the dialog dismisses itself; cancel just dismisses.
 * A counter under the text box shows the current length after each edit.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.util.ToastUtils
import com.willy.ratingbar.BaseRatingBar
import com.willy.ratingbar.ScaleRatingBar

class CommentDialog : BaseDialogFragment() {

    /**
     * Public and nullable; when it is null, a valid submit still dismisses without reporting
     * anything.
     */
    var listener: OnCommentListener? = null

    companion object {
        @JvmStatic
        fun newInstance(listener: OnCommentListener) =
            CommentDialog().apply {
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
        val view = inflater.inflate(R.layout.layout_comment_dialog, container, false)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.tvSubmit).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Looked up on every click rather than cached, so the values are whatever the
                    // user set last.
                    val rating = view.findViewById<ScaleRatingBar>(R.id.ratingBar).rating
                    val content = view.findViewById<EditText>(R.id.edit).text.toString()
                    // A rating of 0 or less means no stars were selected; the toast is shown and
                    // the dialog stays open.
                    if (rating <= 0) {
                        ToastUtils.show(context.getString(R.string.please_select_rate))
                        return
                    }
                    // Only an empty string is rejected; text made only of spaces passes.
                    if (content.isEmpty()) {
                        ToastUtils.show(context.getString(R.string.please_input_comment))
                        return
                    }
                    // toInt truncates a fractional rating, so 3.5 becomes 3. The listener is
                    // called before dismiss, unlike in the other dialogs.
                    listener?.onComment(rating.toInt(), content)
                    dismiss()
                }
            })
        }

        view.findViewById<ScaleRatingBar>(R.id.ratingBar).setOnRatingChangeListener(
            object : BaseRatingBar.OnRatingChangeListener {
                override fun onRatingChange(
                    ratingBar: BaseRatingBar?,
                    rating: Float,
                    fromUser: Boolean
                ) {
                }
            }
        )
        // Shows "0" before anything has been typed.
        view.findViewById<TextView>(R.id.tvTextCount).text =
            String.format(getString(R.string.comment_text_count), "0")
        view.findViewById<EditText>(R.id.edit).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Recomputed from the whole text after each change, so typing five characters
                    // shows "5"; null text shows "0".
                    view.findViewById<TextView>(R.id.tvTextCount).text =
                        String.format(getString(R.string.comment_text_count), s?.length?.toString() ?: "0")
                }
            })
        }
        return view
    }

    override fun onResume() {
        val params = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog?.window?.attributes = params
        super.onResume()
    }

    /**
     * Receives the truncated integer score and a comment that is not empty.
     */
    interface OnCommentListener {
        fun onComment(score: Int, comment: String)
    }
}
