/*
 * Shows one category as a set of tabs, each with its own pager page. onCreate reads categoryId
 * from the arguments that newInstance puts there. lazyLoadData then asks RecommendOtherVM for that
 * category's subcategories. When categoryData arrives, the observer adds a leading recommend tab
 * and setTabAndViewPager builds one child fragment per tab. Tab titles and pages come from the
 * same list, so tab i always matches page i, and page changes move the selected tab.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.custom.SlidingTabLayout
import com.quaderix.zytC.model.CourseCategory
import com.quaderix.zytC.util.dpToPx
import kotlinx.android.synthetic.main.fragment_recommend_other.*

/**
 * A simple [Fragment] subclass.
 * Use the [RecommendOtherFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

private const val ARG_CATEGORY_ID = "param1"
private const val ARG_PARAM2 = "param2"

//推荐里其他课程首页
class RecommendOtherFragment : BaseVmFragment<RecommendOtherVM>() {

    /**
     * Parent category id taken from the arguments; it stays 0 when there are no arguments or the
     * key is missing.
     */
    private var categoryId: Int = 0


    override fun lazyLoadData() {
        super.lazyLoadData()
        mViewModel.requestCourseCategory(categoryId)
    }
    private fun setTabAndViewPager(data: List<CourseCategory>) {
        val fragments = arrayListOf<Fragment>().also {
            data.forEachIndexed { index, category ->
                if(index == 0) {
                    it.add(RecommendChildMainFragment.newInstance(categoryId))
                } else {
                    // A subcategory with a null id gets a page for id 0.
                    it.add(RecommendChildOtherFragment.newInstance(category.id ?: 0))
                }
            }
        }
        // Serves the prebuilt list; with this behavior only the page on screen is moved to the
        // resumed state.
        viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Keeps the tab strip in step when the user swipes between pages.
            override fun onPageSelected(position: Int) {
                tabLayout.setCurrentTab(position)
            }

        })
        // Setting the limit to the page count keeps every page's fragment alive, so with 4 tabs,
        // switching between any of them never rebuilds a page.
        viewPager.offscreenPageLimit = fragments.size
        tabLayout.setViewPager(viewPager, data.map { it.name }.toTypedArray())
        tabLayout.setItemTextHeight(dpToPx(20f).toInt())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryId = it.getInt(ARG_CATEGORY_ID)
        }
    }

    override fun initView() {

    }

    override fun initData() {
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            // For example, 3 subcategories from the server give 4 tabs: recommend followed by the
            // 3 subcategories.
            categoryData.observe(this@RecommendOtherFragment, Observer { category->
                val data = arrayListOf<CourseCategory>().also {
                    it.add(CourseCategory(name = getString(R.string.home_nav_recommend)))
                    it.addAll(category)
                }
                setTabAndViewPager(data)
            })
            // Load status changes go to the shared singleton observer.
            categoryLoadStatus.observe(this@RecommendOtherFragment, CategoryLoadStatusObserver)
        }
    }

    override var layoutId = R.layout.fragment_recommend_other


    override fun viewModelClass() =RecommendOtherVM::class.java

    companion object {
        /**
         * Creates a new instance of this fragment for the given category.
         *
         * @param categoryId Id of the category to show.
         * @return A new instance of fragment RecommendOtherFragment.
         */
        @JvmStatic
        fun newInstance(categoryId: Int) =
            RecommendOtherFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_CATEGORY_ID, categoryId)
                }
            }
    }
}
