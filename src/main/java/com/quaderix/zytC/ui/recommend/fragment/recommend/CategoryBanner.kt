/*
 * Two extensions work as a pair: one builds the category banner header, and the other fills it
 * with banners. The header starts with an empty adapter and stays hidden or shown according to the
 * latest list.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.view.View
import androidx.fragment.app.Fragment
import com.quaderix.zytC.R
import com.quaderix.zytC.custom.MyCircleIndicator
import com.quaderix.zytC.model.Banner
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.dpToPx

/**
 * The banner heading a category page, as a list header: a tap opens the banner's course, and it
 * turns only while the page's view is started.
 */
internal fun Fragment.categoryBannerView(): View {
    // Inflated without a parent, so it is attached only when a list adds it as a header.
    val view = layoutInflater.inflate(R.layout.head_recommend_banner, null)
    view.findViewById<com.youth.banner.Banner<Any, RecommendBannerAdapter>>(R.id.banner).apply {
        setBannerRound(5f.dpToPx())
        // Starts with no data; setCategoryBanners supplies the banners later.
        setAdapter(RecommendBannerAdapter(listOf()))
        setIndicator(MyCircleIndicator(requireContext()))
        setOnBannerListener { data, _ ->
            if (data is Banner) {
                CourseDetailActivity.start(requireContext(), data.id)
            }
        }
        // Call only once the fragment's view is being created, since viewLifecycleOwner is
        // unavailable before that.
        addBannerLifecycleObserver(viewLifecycleOwner)
    }
    return view
}

/**
 * Shows the banners, and hides the header when there are none.
 */
internal fun View.setCategoryBanners(list: List<Banner>) {
    // Each call replaces the banners outright. For example, an empty list hides the header and a
    // list of two shows it.
    findViewById<com.youth.banner.Banner<Any, RecommendBannerAdapter>>(R.id.banner).setDatas(list)
    visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
}
