/*
 * Converts dp and sp values to pixels with TypedValue.applyDimension and the system-wide display
 * metrics.
 */
package com.quaderix.zytC.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp to pixels on the device's screen, e.g. 20f on a 3x screen gives 60f.
 */
fun dpToPx(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

/**
 * The JvmName keeps this extension from clashing with dpToPx(Float), which compiles to the same
 * static signature.
 */
@JvmName("floatDpToPx")
fun Float.dpToPx(): Float = dpToPx(this)

/**
 * sp to pixels, following the user's font scale.
 */
fun spToPx(sp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)

/**
 * Renamed for the same signature clash as floatDpToPx.
 */
@JvmName("floatSpToPx")
fun Float.spToPx(): Float = spToPx(this)
