/*
 * Tracks where a touch started and, on every move, tells the parents whether they may intercept.
 * The ancestors can then only steal the gesture once it turns mostly vertical.
 */
package com.quaderix.zytC.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal list inside a vertical scroll: while the finger moves sideways the parents are kept
 * from taking the gesture, so the row scrolls instead of the page.
 */
class MyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var downX = 0f
    private var downY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                // The parents are held off from the first touch, before the direction is known.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // The direction is measured from the down point, not from the last move. Example:
                // dx 30, dy 10 counts as horizontal and the row keeps the gesture; dx 5, dy 20
                // lets the vertical parent intercept.
                val horizontal = Math.abs(ev.x - downX) > Math.abs(ev.y - downY)
                parent?.requestDisallowInterceptTouchEvent(horizontal)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}
