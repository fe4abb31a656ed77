/*
 * Binds each Banner item to an image page of a youth Banner view by loading the item's url.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import com.quaderix.zytC.model.Banner
import com.quaderix.zytC.util.loadImage
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * 首页和分类页轮播图: each page shows one Banner's image. Items are typed Any, as the Banner
 * views hold them, so the click and page listeners check or cast them back to Banner.
 */
class RecommendBannerAdapter(list: List<Banner>) : BannerImageAdapter<Any>(list) {

    override fun onBindView(holder: BannerImageHolder, data: Any?, position: Int, size: Int) {
        // A null item, an item of another type, or a Banner whose url is null all pass loadImage a
        // null url; none of them throws.
        holder.imageView.loadImage((data as? Banner)?.url)
    }
}
