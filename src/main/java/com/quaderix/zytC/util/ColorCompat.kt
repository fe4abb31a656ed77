/*
 * Extension helpers resolve color and drawable resources through ContextCompat, and color lookup
 * returns transparent whenever resolution throws.
 */
package com.quaderix.zytC.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.color(@ColorRes id: Int): Int {
    return try {
        ContextCompat.getColor(this, id)
    } catch (e: Exception) {
        Color.TRANSPARENT
    }
}

fun Context.drawable(@DrawableRes id: Int): Drawable? {
    return ContextCompat.getDrawable(this, id)
}

/**
 * Lets non-extension callers use the same transparent fallback under the name colorOf.
 */
@JvmName("colorOf")
fun color(context: Context, @ColorRes id: Int): Int = context.color(id)
