/*
 * Binds each Course into a curated-picks item by loading its url image and showing its name;
 * nothing here depends on position or state.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_recommend_home_sift.view.*

/*** 描述: 首页->推荐->热门->精选 适配器*/
class RecommendHomeSiftAdapter constructor(layoutResId: Int = R.layout.item_recommend_home_sift) :
    BaseQuickAdapter<Course, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: Course) {
        with(holder.itemView) {
            iv.loadImage(item.url)
            tv.text = item.name
        }
    }
}
