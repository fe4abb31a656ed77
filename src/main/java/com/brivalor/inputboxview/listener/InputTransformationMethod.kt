/*
 * Masks input box text with dots by wrapping the source in MaskedCharSequence.
 */
package com.brivalor.inputboxview.listener

import android.text.method.PasswordTransformationMethod
import android.view.View

/**
 * @Description: 自定义输入框的密文显示为圆点
 */
class InputTransformationMethod : PasswordTransformationMethod() {
    /**
     * The view is ignored, so the masked length depends only on the source.
     */
    override fun getTransformation(source: CharSequence?, view: View?): CharSequence {
        return MaskedCharSequence(source)
    }
}
