/*
 * Swaps in the language font once, at construction. It passes the style already set from
 * attributes so that bold or italic survive; a null font leaves the default.
 */
package com.quaderix.zytC.iconfontTextView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView

/**
 * A CheckedTextView in the font of the app's language.
 */
class MyFontCheckTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.checkedTextViewStyle) :
    AppCompatCheckedTextView(context, attrs, defStyleAttr) {
    init {
        LanguageFont.typeface(context)?.let { setTypeface(it, typeface?.style ?: 0) }
    }
}
