/*
 * Turns a tap on a home section's child view into a post on the "main_category_changed" bus
 * channel. The post carries the section's id.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.RecommendHomeListAdapter

/**
 * "More" on a home section: RecommendFragment observes "main_category_changed" and switches to the
 * tab of the section's category.
 */
internal object RecommendItemChildClickListener : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The listener receives clicks on every registered child view of any adapter it is set on.
        // Only tvMore inside a RecommendHomeListAdapter acts.
        if (adapter is RecommendHomeListAdapter && view.id == R.id.tvMore) {
            // A section with a null id posts nothing.
            adapter.getItem(position).id?.let {
                // javaObjectType is the boxed Integer class, so the channel is typed Integer
                // rather than primitive int.
                LiveEventBus.get("main_category_changed", Int::class.javaObjectType).post(it)
            }
        }
    }
}
