/*
 * Builds a row of TextView tabs inside the scroll view, one per title, and keeps it in step with a
 * ViewPager. currentTab is the single source of selection: setting it moves the pager, restyles
 * every tab and scrolls the strip. onPageSelected feeds pager swipes back into it, and onDraw
 * paints the indicator under that tab. setViewPager must come first, since it creates the tabs
 * that the styling setters act on.
 */
package com.quaderix.zytC.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.quaderix.zytC.util.dpToPx

/**
 * A scrolling strip of tab titles over a ViewPager, with an indicator line under the selected
 * tab. Tapping a title selects its page; swiping the pager moves the selection.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs), ViewPager.OnPageChangeListener {

    private val tabsContainer = LinearLayout(context)
    private var viewPager: ViewPager? = null
    private var textSelectColor = Color.BLACK
    private var textUnselectColor = Color.GRAY
    private var textSelectSize = 16f
    private var textUnSelectSize = 14f
    private var itemTextHeight = 0
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    var currentTab = 0
        /**
         * Renaming the setter for the JVM avoids a signature clash with the explicit
         * setCurrentTab(Int) below.
         */
        @JvmName("changeCurrentTab") set(value) {
            field = value
            // Passing false switches pages without animation.
            viewPager?.setCurrentItem(value, false)
            updateTabs()
        }

    init {
        // Fill-viewport stretches the container to at least the strip's width when the tabs are
        // narrow.
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        // A scroll view skips onDraw by default; this turns it on so the indicator gets painted.
        setWillNotDraw(false)
        addView(tabsContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(vp: ViewPager, titles: Array<String>) {
        // Any earlier pager is unhooked, so only one pager feeds onPageSelected.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = vp
        vp.addOnPageChangeListener(this)
        tabsContainer.removeAllViews()
        val padding = dpToPx(12f).toInt()
        titles.forEachIndexed { index, title ->
            tabsContainer.addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(padding, 0, padding, 0)
                // A tap sets currentTab, which moves the pager. The pager then reports the same
                // page back, and onPageSelected ignores it.
                setOnClickListener { currentTab = index }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        // The selection starts on the pager's current page, which also applies the selected style.
        currentTab = vp.currentItem
    }

    fun setCurrentTab(i: Int) {
        currentTab = i
    }

    /**
     * A fixed height in pixels for each title's text box (0: as tall as the strip).
     */
    fun setItemTextHeight(px: Int) {
        itemTextHeight = px
        updateTabs()
    }

    fun setTextSelectSize(sp: Float) {
        textSelectSize = sp
        updateTabs()
    }

    fun setTextUnSelectSize(sp: Float) {
        textUnSelectSize = sp
        updateTabs()
    }

    fun setTextSelectColor(color: Int) {
        textSelectColor = color
        updateTabs()
    }

    fun setTextUnselectColor(color: Int) {
        textUnselectColor = color
        updateTabs()
    }

    fun setIndicatorColor(color: Int) {
        indicatorPaint.color = color
        invalidate()
    }

    /**
     * Restyles every tab from the current settings and selection. The selected tab gets the select
     * color and size and bold text; the others get the unselected color and size.
     */
    private fun updateTabs() {
        for (i in 0 until tabsContainer.childCount) {
            (tabsContainer.getChildAt(i) as TextView).apply {
                val selected = i == currentTab
                setTextColor(if (selected) textSelectColor else textUnselectColor)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, if (selected) textSelectSize else textUnSelectSize)
                paint.isFakeBoldText = selected
                (layoutParams as LinearLayout.LayoutParams).apply {
                    // itemTextHeight 0 keeps the tab as tall as the strip; a positive value fixes
                    // it and centers it vertically.
                    height = if (itemTextHeight > 0) itemTextHeight else LinearLayout.LayoutParams.MATCH_PARENT
                    gravity = Gravity.CENTER_VERTICAL
                }
                requestLayout()
            }
        }
        tabsContainer.getChildAt(currentTab)?.let { tab ->
            post { smoothScrollTo(tab.left - (width - tab.width) / 2, 0) }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Without a tab at currentTab (no titles yet) no indicator is drawn.
        val tab = tabsContainer.getChildAt(currentTab) ?: return
        val lineWidth = dpToPx(16f)
        val lineHeight = dpToPx(3f)
        val center = tab.left + tab.width / 2f
        // The indicator is a 16 dp by 3 dp rounded line, centered under the tab and raised 4 dp
        // from the bottom edge.
        canvas.drawRoundRect(
            center - lineWidth / 2, height - lineHeight - dpToPx(4f),
            center + lineWidth / 2, height - dpToPx(4f), lineHeight / 2, lineHeight / 2, indicatorPaint
        )
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // The check skips a page that already matches the selection, such as one just chosen by a
        // tab tap.
        if (position != currentTab) {
            currentTab = position
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
