/*
 * Extends FragmentPagerAdapter so that whenever the pager sets its primary item, the current
 * fragment's view is passed to the hosting WrappingViewPager through onPageChanged. Subclasses
 * still supply the pages. A container of any other type raises UnsupportedOperationException, and
 * a fragment whose view is still null is skipped.
 */
package com.quaderix.zytC.custom.warpViewPager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 *   @Desc : 具有可变高度页面的FragmentPagerAdapter
 */

abstract class WrappingFragmentPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    private var mCurrentPosition = -1

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        if (container !is WrappingViewPager) {
            throw UnsupportedOperationException("ViewPager is not a WrappingViewPager")
        }

        val fragment = obj as Fragment
        val pageView = fragment.view

        if (pageView != null) {
            if (position != mCurrentPosition) {
                mCurrentPosition = position
            }

            container.onPageChanged(pageView)
        }
    }
}
