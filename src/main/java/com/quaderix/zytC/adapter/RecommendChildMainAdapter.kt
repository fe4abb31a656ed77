/*
 * Lists course categories, where each row holds a nested vertical list of that category's courses
 * under a header image. The nested CourseTypeAdapter is built on a row's first bind and then
 * reused, so recycling a row only swaps its header image and course list. Course taps in every
 * nested list go to this adapter's item click listener.
 */
package com.quaderix.zytC.adapter

import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.model.CourseCategory
import com.quaderix.zytC.util.loadImage

class RecommendChildMainAdapter(layoutResId: Int = R.layout.item_activities) :
    BaseQuickAdapter<CourseCategory, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: CourseCategory) {
        with(holder.itemView) {
            val rv = findViewById<RecyclerView>(R.id.rv)
            // The nested adapter and its header are created once per item view. Later binds of a
            // recycled view load this item's header image and replace the list with setList.
            if(rv.adapter == null) {
                val headView = LayoutInflater.from(context).inflate(R.layout.head_activities_item,null)
                val headImage = headView.findViewById<RoundedImageView>(R.id.iv)
                headImage.loadImage(item.url)
                rv.run {
                    layoutManager = LinearLayoutManager(context)
                    adapter = CourseTypeAdapter().apply {
                        setHeaderView(headView)
                        // The outer listener is read only once, when the nested adapter is
                        // created. It must therefore be set on this adapter before rows are first
                        // bound, or nested lists that are already built will not receive it.
                        setOnItemClickListener(this@RecommendChildMainAdapter.getOnItemClickListener())
                        setList(item.item)
                    }
                }
            }else{
                rv.run {
                    (adapter as CourseTypeAdapter).headerLayout?.findViewById<RoundedImageView>(R.id.iv)?.loadImage(item.url)
                    (adapter as CourseTypeAdapter).setList(item.item)
                }
            }
        }
    }
}
