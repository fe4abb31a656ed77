/*
 * Binds courses into a sales-ranking list. The first three data rows get a numbered ranking icon,
 * and every row shows the course name with a divider that is hidden on the last row.
 */
package com.quaderix.zytC.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import kotlinx.android.synthetic.main.item_recommend_home_top_ranking.view.*

/*** 描述: 首页->推荐->热门->销售排行榜 适配器*/
class RecommendHomeRankingAdapter constructor(layoutResId: Int = R.layout.item_recommend_home_top_ranking) :
    BaseQuickAdapter<Course, BaseViewHolder>(layoutResId) {
    // Holds the icons in rank order, so index 0 is the first place; it is filled once in init.
    private val rankingIcons = ArrayList<Int>()

    init {
        rankingIcons.add(R.mipmap.ic_recommend_home_top_ranking_1)
        rankingIcons.add(R.mipmap.ic_recommend_home_top_ranking_2)
        rankingIcons.add(R.mipmap.ic_recommend_home_top_ranking_3)
    }

    override fun convert(holder: BaseViewHolder, item: Course) {
        with(holder.itemView) {
            val position: Int = holder.absoluteAdapterPosition - headerLayoutCount
            // From the fourth row on, 0 is passed, so none of the ranking icons is shown there.
            ivRanking.setImageResource(if (position < rankingIcons.size) rankingIcons[position] else 0)
            tv.text = item.name
            // The divider is hidden when the header-adjusted position is the last index of data.
            line.visibility = if (position == data.size - 1) View.GONE else View.VISIBLE
        }
    }
}
