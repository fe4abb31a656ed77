/*
 * Item click listener for group lists. It checks whether the adapter is a CourseDetailGroupAdapter
 * and, either way, takes no action.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.quaderix.zytC.adapter.CourseDetailGroupAdapter

object GroupItemClickListener : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter is CourseDetailGroupAdapter) {
        }
    }

}
