/*
 * Places every item on each layout pass, measuring each child and flowing it left to right. A
 * child that would cross the right padding starts a new row. Each row's height is its tallest
 * child.
 */
package com.quaderix.zytC.custom

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out left to right, wrapping into a new row when the width runs out (the search tags).
 * With [isAutoMeasure] the list is as tall as its rows inside wrap-content parents.
 */
class FlowLayoutManager(private val context: Context, private val isAutoMeasure: Boolean) :
    RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = isAutoMeasure

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // All views are scrapped and laid out again from the first item on every pass. No offsets
        // are kept between passes.
        detachAndScrapAttachedViews(recycler)
        // Nothing is placed during the pre-layout pass or when there are no items.
        if (itemCount == 0 || state.isPreLayout) return
        val maxRight = width - paddingRight
        var left = paddingLeft
        var top = paddingTop
        var rowHeight = 0
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val childWidth = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin
            val childHeight = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin
            // The left > paddingLeft test puts an item wider than the row alone on its own row.
            // Example: usable width 300 and widths 120, 120, 120: the third would end at 360, so
            // it wraps to x 0 one row lower.
            if (left + childWidth > maxRight && left > paddingLeft) {
                left = paddingLeft
                // The next row starts below the tallest child of the row just finished.
                top += rowHeight
                rowHeight = 0
            }
            layoutDecoratedWithMargins(child, left, top, left + childWidth, top + childHeight)
            left += childWidth
            rowHeight = maxOf(rowHeight, childHeight)
        }
    }
}
