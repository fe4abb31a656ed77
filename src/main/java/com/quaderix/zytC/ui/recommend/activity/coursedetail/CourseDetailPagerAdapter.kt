/*
 * Serves pager pages straight from the activity's vpFragments list. Count and items are read live,
 * so the list must already hold the fragments when the pager asks.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quaderix.zytC.custom.warpViewPager.WrappingFragmentPagerAdapter

/**
 * 课程详情的滑动列表
 */
class CourseDetailPagerAdapter(
    fm: FragmentManager,
    behavior: Int,
    private val activity: CourseDetailActivity
) :
    WrappingFragmentPagerAdapter(fm, behavior) {


    override fun getCount(): Int {
        return activity.vpFragments.size
    }

    override fun getItem(position: Int): Fragment {
        return activity.vpFragments[position]
    }

}
