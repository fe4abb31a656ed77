/*
 * Renders search-history or hot-search keywords as rounded chips. Each tap on the chip text goes
 * through the child-click listener. When showTag is true, the first three data rows also get a hot
 * icon at the start. showTag is read only in convert, so changing it affects rows only when they
 * are rebound.
 */
package com.quaderix.zytC.adapter

import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.SearchHistory
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.item_search.view.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.textColor

/*** 描述: 搜索历史/搜索框下面的热门搜索 RecyclerView适配器*/
class SearchAdapter constructor(var showTag: Boolean = false,layoutResId: Int = R.layout.item_search) :
    BaseQuickAdapter<SearchHistory, BaseViewHolder>(layoutResId) {

    init {
        // Registering tv makes taps on the chip reach BaseQuickAdapter's child-click callback
        // rather than only the item click.
        addChildClickViewIds(R.id.tv)
    }

    override fun convert(holder: BaseViewHolder, item: SearchHistory) {
        with(holder.itemView) {
            // isHot is true for header-adjusted positions 0, 1 and 2.
            val isHot = holder.absoluteAdapterPosition - headerLayoutCount < 3
            tv.run {
                text = item.key
                textColor = color(context, if (showTag and false) R.color.colorRedLight else R.color.textColorGrayDark)
                backgroundDrawable = DrawableCreator.Builder()
                    .setCornersRadius(20f.dpToPx())
                    .setSolidColor(if (showTag) color(context, R.color.colorBackground) else color(context, R.color.colorBackground))
                    .build()
                // The hot icon is set as the relative start drawable only when both isHot and
                // showTag hold; passing 0 leaves the chip with no icon.
                setCompoundDrawablesRelativeWithIntrinsicBounds(if (isHot and showTag) R.mipmap.ic_hot_red else 0, 0, 0, 0)
            }
        }
    }
}
