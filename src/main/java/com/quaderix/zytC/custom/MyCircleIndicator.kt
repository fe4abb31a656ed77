/*
 * Draws banner page dots on a translucent rounded background, using the sizes and colors in the
 * shared banner config. onMeasure sets the view size and caches bgWidth, bgHeight and maxRadius,
 * so it must run before onDraw, which uses those values for the background and the dot centers.
 * Both methods stop early when there is at most one page.
 */
package com.quaderix.zytC.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import com.quaderix.zytC.util.dpToPx
import com.youth.banner.indicator.BaseIndicator
import com.youth.banner.util.BannerUtils
import kotlin.math.max

class MyCircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicator(context, attrs, defStyleAttr) {

    private var mNormalRadius: Int = 0
    private var mSelectedRadius: Int = 0
    private val horizontalPadding: Int = BannerUtils.dp2px(15f).toInt()
    private val verticalPadding: Int = BannerUtils.dp2px(3f).toInt()
    private var bgWidth = 0
    private var bgHeight = 0
    private var maxRadius = 0

    init {
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = config.indicatorSize
        // With one page or none, the size from super is kept and the cached sizes are not updated.
        if (count <= 1) {
            return
        }
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = max(mSelectedRadius,mNormalRadius)
        // Width is one selected dot plus count-1 normal dots and count-1 gaps, plus padding on
        // both sides; e.g. 3 dots, selected 10, normal 6, space 4 gives 10+8+12 before padding.
        bgWidth = config.selectedWidth + config.indicatorSpace * (count - 1)+ config.normalWidth *(count - 1)+ horizontalPadding * 2
        bgHeight = max(config.normalWidth, config.selectedWidth) + verticalPadding * 2
        setMeasuredDimension(bgWidth, bgHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = config.indicatorSize
        if (count <= 1) {
            return
        }
        // 半透明圆角背景
        mPaint.color = Color.parseColor("#50000000")
        // The background fills exactly the width and height measured above.
        canvas.drawRoundRect(RectF(0f, 0f, bgWidth.toFloat(), bgHeight.toFloat()),dpToPx(30f), dpToPx(30f), mPaint)
        var left = horizontalPadding.toFloat()
        for (i in 0 until count) {
            mPaint.color =if (config.currentPosition == i) {
                    config.selectedColor
                } else {
                    config.normalColor
                }
            val dotWidth = if (config.currentPosition == i) {
                    config.selectedWidth
                } else {
                    config.normalWidth
                }
            val radius =if (config.currentPosition == i) {
                    mSelectedRadius.toFloat()
                } else {
                    mNormalRadius.toFloat()
                }
            // The center sits one radius past the dot's left edge, and every center shares the
            // height of the largest radius plus the top padding, so dots of both sizes stay on one
            // row.
            canvas.drawCircle(left + radius,maxRadius.toFloat()+ verticalPadding,  radius, mPaint)
            // Moving by the dot's own width plus the gap matches the width sum in onMeasure, so
            // the last dot ends at the right padding.
            left += dotWidth + config.indicatorSpace
        }
    }
}
