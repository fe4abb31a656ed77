/*
 * Sizes a ViewPager to the page last passed to onPageChanged: that page is measured at the pager's
 * width with no height limit, and its measured height becomes the pager's exact height.
 */
package com.quaderix.zytC.custom.warpViewPager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager as tall as its current page: the wrapping adapters report each page shown through
 * onPageChanged, and the pager measures itself to that page's height.
 */
class WrappingViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var currentView: View? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        currentView?.let {
            // Until onPageChanged has run, currentView is null and the parent's height spec passes
            // through unchanged.
            it.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            heightSpec = MeasureSpec.makeMeasureSpec(it.measuredHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    fun onPageChanged(view: View) {
        currentView = view
        requestLayout()
    }
}
