/*
 * Base for clickable text spans drawn without an underline; subclasses supply onClick, and a
 * non-null color overrides the text color.
 */
package com.quaderix.zytC.custom

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * 没有下划线的ClickableSpan 【并支持自定义颜色】
 **/
abstract class NoBottomLineClickableSpan(var color: Int? = null) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        // A null color leaves the paint's existing text color unchanged.
        color?.let {
            ds.color = it
        }
    }
}
