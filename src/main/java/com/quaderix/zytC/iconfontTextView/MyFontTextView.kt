/*
 * At construction only, applies LanguageFont's typeface with the style taken from the view's
 * attributes. setTypeface fakes any style the font lacks, and a null result keeps the default
 * font.
 */
package com.quaderix.zytC.iconfontTextView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView in the font of the app's language, keeping the bold/italic style of its attributes.
 */
class MyFontTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        LanguageFont.typeface(context)?.let { setTypeface(it, typeface?.style ?: 0) }
    }
}
