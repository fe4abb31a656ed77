/*
 * Replaces the spanned text with a box that is padded on both sides. getSize reports its width and
 * draw paints the box and then the text.
 */
package com.quaderix.zytC.custom

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.quaderix.zytC.util.dpToPx

/**
 * Draws its text in [textColor] on a rounded box of [bgColor] (the countdown digits).
 */
class RoundBackgroundColorSpan(private val bgColor: Int, private val textColor: Int) : ReplacementSpan() {
    /**
     * 3 dp padding on each side of the text and 3 dp corner radius.
     */
    private val padding = dpToPx(3f)
    private val radius = dpToPx(3f)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + padding * 2).toInt()

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        // The paint is shared with the rest of the text, so its color is saved here and put back
        // at the end.
        val color = paint.color
        val width = paint.measureText(text, start, end) + padding * 2
        paint.color = bgColor
        // The box runs from the line's top to its bottom, so its height follows the line height
        // and not the glyphs.
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + width, bottom.toFloat()), radius, radius, paint)
        paint.color = textColor
        canvas.drawText(text ?: "", start, end, x + padding, y.toFloat(), paint)
        paint.color = color
    }
}
