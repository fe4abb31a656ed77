/*
 * Draws a seven-day check-in track: a thin bar, a white disc with a red or gray day icon on each
 * of seven evenly spaced nodes, and a day label under each node. Node spacing and the center come
 * from onSizeChanged, and onDraw recomputes the node coordinates on each pass before painting bar,
 * icons and labels in that order, so later layers cover earlier ones. Setting signDays redraws;
 * the shown days are 1..7 until signDays passes 4, after which the window slides so signDays stays
 * in the middle slot. onDestroy frees both bitmaps, which onDraw keeps using.
 */
package com.quaderix.zytC.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.quaderix.zytC.R
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.spToPx

/**
 * 签到View
 */
class SignView : View {

    private var paint = Paint()
    private var signBitmap: Bitmap
    private var notSignBitmap: Bitmap
    private var signedColor = Color.parseColor("#E37074")
    private var notSignColor = Color.parseColor("#FBE4E5")
    private val iconSize = 16f.dpToPx() //小圆的直径
    private var lineWidth = 0f //线的宽度
    private val padding = 18f.dpToPx() //左右的padding
    private var centerX = 0f //中心点在X轴上的位置
    private var textFormat: String //日期
    private var textColor: Int = color(context, R.color.textColorGrayDark) //日期颜色
    /**
     * Seven [x, y] node centers, slot 0 leftmost; onDraw replaces every entry before reading it.
     */
    private var position: Array<FloatArray>

    init {
        paint.isAntiAlias = true
        paint.strokeWidth = 1.5f.dpToPx()
        paint.style = Paint.Style.FILL
        //初始化bitmap
        signBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_sign_day_red)
        notSignBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_sign_day_gray)
        textFormat = context.getString(R.string.sb_day)
        //初始化小圆所在的位置坐标
        position = arrayOf(
            FloatArray(2), FloatArray(2),
            FloatArray(2), FloatArray(2),
            FloatArray(2), FloatArray(2),
            FloatArray(2)
        )
    }

    /**
     * Number of the latest signed day, 1-based; days up to it get the red icon, later ones gray.
     */
    var signDays = 1
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec)
        ) //这个函数很重要，我们自定义的尺寸最后都是通过这个函数传递给系统的，所以这个函数是关键。
    }

    private fun measureWidth(measureSpec: Int): Int {
        val speMode = MeasureSpec.getMode(measureSpec) //得到measure过程的具体模式
        val speSize = MeasureSpec.getSize(measureSpec) //得到布局文件的建议值

        Log.e("CustomTextViewWidth", "---speSize = $speSize")

        val result = when (speMode) {
            // The spec's size is not used here, so the width is the full screen width whatever the
            // parent allows.
            MeasureSpec.AT_MOST -> { //wrap_content时宽度取屏幕宽度。
                Log.e("CustomTextViewWidth", "---speMode = AT_MOST")
                resources.displayMetrics.widthPixels
            }
            MeasureSpec.EXACTLY -> { //具体的布局值
                Log.e("CustomTextViewWidth", "---speMode = EXACTLY")
                speSize
            }
            MeasureSpec.UNSPECIFIED -> { //这个模式下无法关心。
                Log.e("CustomTextViewWidth", "---speMode = UNSPECIFIED")
                // Gives speSize, or 0 if it were negative.
                0.coerceAtLeast(speSize)
            }
            else -> 0
        }
        Log.e("CustomTextViewWidth", "---result = $result")
        return result
    }

    private fun measureHeight(measureSpec: Int): Int {
        val speMode = MeasureSpec.getMode(measureSpec) //得到measure过程的具体模式
        val speSize = MeasureSpec.getSize(measureSpec) //得到布局文件的建议值

        Log.e("CustomTextViewHeight", "---speSize = $speSize")

        val result = when (speMode) {
            MeasureSpec.AT_MOST -> { //wrap_content时高度固定为50dp。
                Log.e("CustomTextViewHeight", "---speMode = AT_MOST")
                50f.dpToPx().toInt()
            }
            MeasureSpec.EXACTLY -> { //具体的布局值
                Log.e("CustomTextViewHeight", "---speSize = EXACTLY")
                speSize
            }
            MeasureSpec.UNSPECIFIED -> { //这个模式下无法关心。
                Log.e("CustomTextViewHeight", "---speSize = UNSPECIFIED")
                0.coerceAtLeast(speSize)
            }
            else -> 0
        }
        Log.e("CustomTextViewHeight", "---result = $result")
        return result
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = measuredWidth / 2.0f
        // Seven nodes leave six gaps inside the side padding: a 1080 px width with 54 px padding
        // gives (1080 - 108) / 6 = 162 px, so startX in onDraw is 540 - 486 = 54, right at the
        // padding.
        lineWidth = (measuredWidth - padding * 2) / 6
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Top of the 1.5 dp bar; nodes sit 0.75 dp lower, on the bar's midline.
        val y = 16f.dpToPx()
        val startX = centerX - lineWidth * 3
        //初始化小圆所在的位置坐标
        for (i in 0..6) {
            position[i] = floatArrayOf(
                startX + lineWidth * i,
                y + 0.75f.dpToPx()
            )
        }

        //计算lastIndex和firstIndex
        var lastIndex: Int
        var firstIndex = 1
        // Example: signDays 10 gives firstIndex 7 and lastIndex 13, so labels run 7..13 and day 10
        // lands in slot 3, the middle; signDays 3 keeps days 1..7 with slots 0..2 signed.
        if (signDays > 4) {
            firstIndex = signDays - 3
            lastIndex = signDays + 3
        } else {
            lastIndex = 7
        }
        //绘制签过到的
        paint.color = signedColor
        // Red segment from the first node to the node of signDays; zero length when signDays
        // equals firstIndex.
        canvas?.drawRect(
            startX,
            y,
            startX + lineWidth * (signDays - firstIndex),
            y + 1.5f.dpToPx(),
            paint
        )
        //绘制没签过到的
        paint.color = notSignColor
        // Pink segment from that node to the last node, six gaps from startX.
        canvas?.drawRect(
            startX + lineWidth * (signDays - firstIndex),
            y,
            startX + lineWidth * (7 - 1),
            y + 1.5f.dpToPx(),
            paint
        )
        // White discs under each icon hide the bar where it crosses a node.
        paint.color = Color.WHITE
        //绘制签到
        for (i in 0..(signDays - firstIndex)) {
            //开始画圆
            canvas?.drawCircle(position[i][0], position[i][1], iconSize / 2, paint)
            //附加上图片
            canvas?.drawBitmap(
                signBitmap, position[i][0] - iconSize / 2,
                position[i][1] - iconSize / 2, paint
            )
        }
        //绘制未签到
        for (i in signDays + 1..lastIndex) {
            //开始画圆
            canvas?.drawCircle(
                position[i - firstIndex][0],
                position[i - firstIndex][1],
                iconSize / 2,
                paint
            )
            //附加上图片
            canvas?.drawBitmap(
                notSignBitmap, position[i - firstIndex][0] - iconSize / 2,
                position[i - firstIndex][1] - iconSize / 2, paint
            )
        }
        //绘制日期
        paint.color = textColor
        paint.textSize = 10f.spToPx()
        for (i in firstIndex..lastIndex) {
            // The day number is passed as a string argument to the sb_day format.
            val date = String.format(textFormat, i.toString())
            val textWidth = paint.measureText(date)
            // x centers the label on its node using the measured text width; the baseline is 30 dp
            // below the node center.
            canvas?.drawText(
                date,
                position[i - firstIndex][0] - textWidth / 2,
                position[i - firstIndex][1] + 30f.dpToPx(),
                paint
            )
        }
    }

    /**
     * Call only once the view will not draw again, since onDraw still reads both bitmaps.
     */
    fun onDestroy() {
        signBitmap.recycle()
        notSignBitmap.recycle()
    }
}
