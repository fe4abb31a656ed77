/*
 * Binds Fans items to follower rows that show the avatar, the nickname, create_time as given, a
 * fixed attention-time label and a new badge. LoadMoreModule adds paging.
 */
package com.quaderix.zytC.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Fans
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_my_fans.view.*

class MyFansAdapter(layoutResId:Int= R.layout.item_my_fans):BaseQuickAdapter<Fans, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Fans) {
        holder.itemView.apply {
            ivAvatar.loadImage(item.url)
            tvName.text = item.nickname
            tvTime.text = item.create_time
            tvTimeText.text = context.getString(R.string.attention_time)
            // Only an is_new of exactly 1 shows the badge. Visibility is set both ways on every
            // bind, so reused rows drop a stale badge.
            tvNew.visibility = if (item.is_new==1) View.VISIBLE else View.GONE
        }
    }

}
