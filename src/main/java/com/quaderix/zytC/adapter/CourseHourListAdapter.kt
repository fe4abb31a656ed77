/*
 * Binds each CourseHourCategory as a title plus a nested vertical RecyclerView that lists its
 * CourseHour items through CourseHourListChildAdapter. isShowTry is passed down so the child rows
 * decide whether to show their try tag.
 */
package com.quaderix.zytC.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.CourseHourCategory
import kotlinx.android.synthetic.main.item_course_hour_list.view.*

class CourseHourListAdapter(private val isShowTry: Boolean = false) : BaseQuickAdapter<CourseHourCategory, BaseViewHolder>(R.layout.item_course_hour_list) {
    override fun convert(holder: BaseViewHolder, item: CourseHourCategory) {
        with(holder.itemView) {
            tvDesc.text = item.name
            // A recycled item view keeps its nested adapter, so one is built only on a view's
            // first bind; later binds just replace the list.
            val adapter = rv.adapter
            if (adapter !is CourseHourListChildAdapter) {
                with(rv) {
                    layoutManager = LinearLayoutManager(context)
                    // The click listener is read only here, so it must be set on this adapter
                    // before rows first bind; a listener set later never reaches views that
                    // already hold a child adapter.
                    this.adapter = CourseHourListChildAdapter(isShowTry).apply {
                        setList(item.items)
                        // Child rows report clicks to this adapter's listener
                        setOnItemClickListener(this@CourseHourListAdapter.getOnItemClickListener())
                    }
                }
            } else {
                adapter.setList(item.items)
            }
        }
    }
}
