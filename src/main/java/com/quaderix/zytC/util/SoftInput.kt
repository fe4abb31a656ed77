/*
 * Hides the soft keyboard for the window a view belongs to.
 */
package com.quaderix.zytC.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun hideSoftInput(view: View) {
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Named apart because this extension and hideSoftInput(View) compile to the same static signature.
 */
@JvmName("hideViewSoftInput")
fun View.hideSoftInput() = hideSoftInput(this)
