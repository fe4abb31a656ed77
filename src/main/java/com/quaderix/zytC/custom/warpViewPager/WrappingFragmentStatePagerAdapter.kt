/*
 * Applies the same primary-item hook as the FragmentPagerAdapter variant, but on
 * FragmentStatePagerAdapter, which keeps only saved state for pages that leave the window. Each
 * call forwards the fragment's view to the WrappingViewPager's onPageChanged; any other container
 * throws, and a fragment with no view is ignored.
 */
package com.quaderix.zytC.custom.warpViewPager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class WrappingFragmentStatePagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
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
