/*
 * Draws the text set through setProgressText in a red pill over the seek bar, centered on the
 * current progress position. Setting text triggers a redraw. An empty text draws only the plain
 * seek bar.
 */
package com.quaderix.zytC.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.spToPx

/**
 * A seek bar whose thumb carries a text, the "played/total" time set through setProgressText.
 */
class SeekBarAndText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    private var progressText = ""
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = spToPx(9f)
        textAlign = Paint.Align.CENTER
    }
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F33A3A") }

    fun setProgressText(text: String) {
        progressText = text
        invalidate()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progressText.isEmpty()) return
        val available = width - paddingLeft - paddingRight
        // A max of 0 puts the pill at the left instead of dividing by zero.
        val fraction = if (max > 0) progress.toFloat() / max else 0f
        // The pill is 8 dp wider than the text, so 4 dp shows on each side.
        val textWidth = textPaint.measureText(progressText) + dpToPx(8f)
        val center = (paddingLeft + available * fraction)
            .coerceIn(textWidth / 2, width - textWidth / 2)
        val boxHeight = textPaint.textSize + dpToPx(4f)
        val top = height / 2f - boxHeight / 2
        canvas.drawRoundRect(center - textWidth / 2, top, center + textWidth / 2, top + boxHeight,
            boxHeight / 2, boxHeight / 2, boxPaint)
        // Subtracting the average of descent and ascent centers the glyphs vertically on the
        // view's middle.
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(progressText, center, baseline, textPaint)
    }
}
