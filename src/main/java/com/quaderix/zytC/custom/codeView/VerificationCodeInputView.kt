/*
 * Overlays a transparent, cursorless EditText on a row of equal-width boxes. Every text change is
 * spread one character per box, then reported to both listeners. Completion is reported when the
 * length reaches boxCount. inputDataType picks the keyboard class and whether characters are
 * masked, and redraws the boxes when it changes.
 */
package com.quaderix.zytC.custom.codeView

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brivalor.inputboxview.enum_.InputDataType
import com.brivalor.inputboxview.listener.InputTransformationMethod
import com.brivalor.inputboxview.listener.OnInputDataListener
import com.quaderix.zytC.util.dpToPx

/**
 * A row of code boxes (6 digits by default) over one hidden EditText: each typed character shows in
 * its box, and the listener hears every change and the full code once all boxes are filled.
 */
class VerificationCodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnInputListener {
        fun onInput()
        fun onComplete(code: String?)
    }

    /**
     * Read when the filter and boxes are built in init, and for the completion check.
     */
    var boxCount = 6
    var inputDataType = InputDataType.NUMBER
        set(value) {
            field = value
            applyInputType()
        }

    private val boxes = LinearLayout(context)
    private val editText = EditText(context)
    private var onInputListener: OnInputListener? = null
    private var onInputDataListener: OnInputDataListener? = null

    /**
     * The property initializer does not run the inputDataType setter, so init calls applyInputType
     * itself at the end.
     */
    init {
        addView(boxes, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        editText.apply {
            background = null
            setTextColor(Color.TRANSPARENT)
            isCursorVisible = false
            // The length filter stops input at boxCount characters, so the completion check fires
            // on the last character.
            filters = arrayOf(InputFilter.LengthFilter(boxCount))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    showCode(s)
                    val content = s.toString()
                    onInputDataListener?.onTextChange(s, content)
                    onInputListener?.onInput()
                    // Example: with 6 boxes, typing "12345" reports only the change; the sixth
                    // digit also reports completion with the full code.
                    if (content.length == boxCount) {
                        onInputDataListener?.onComplete(s, content)
                        onInputListener?.onComplete(content)
                    }
                }
            })
        }
        // Added after the boxes, so it sits on top and receives taps and focus while its text
        // stays invisible.
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        buildBoxes()
        applyInputType()
    }

    fun setOnInputListener(listener: OnInputListener?) {
        onInputListener = listener
    }

    fun setOnInputDataListener(listener: OnInputDataListener?) {
        onInputDataListener = listener
    }

    fun getCode(): String = editText.text.toString()

    fun clearCode() {
        // Clearing runs through the watcher too, so the boxes empty and the listeners hear the
        // change.
        editText.setText("")
    }

    private fun buildBoxes() {
        boxes.removeAllViews()
        val margin = dpToPx(4f).toInt()
        for (i in 0 until boxCount) {
            boxes.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                background = GradientDrawable().apply {
                    setStroke(dpToPx(1f).toInt(), Color.GRAY)
                    cornerRadius = dpToPx(4f)
                }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
                setMargins(margin, 0, margin, 0)
            })
        }
    }

    private fun applyInputType() {
        editText.inputType = when (inputDataType) {
            // Both number types get the numeric keyboard; every other type gets plain text.
            InputDataType.NUMBER, InputDataType.NUMBER_PASSWORD -> InputType.TYPE_CLASS_NUMBER
            else -> InputType.TYPE_CLASS_TEXT
        }
        showCode(editText.text)
    }

    private fun showCode(code: CharSequence) {
        // Password types show the library's transformation of the code instead of the characters
        // themselves.
        val masked = inputDataType == InputDataType.NUMBER_PASSWORD || inputDataType == InputDataType.TEXT_PASSWORD
        val shown = if (masked) InputTransformationMethod().getTransformation(code, this) else code
        for (i in 0 until boxes.childCount) {
            (boxes.getChildAt(i) as TextView).text = if (i < shown.length) shown[i].toString() else ""
        }
    }
}
