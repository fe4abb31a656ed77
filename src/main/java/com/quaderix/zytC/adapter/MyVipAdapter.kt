/*
 * Binds each Vip into a row of the fans-list layout, showing the avatar, nickname, expiry time
 * under a fixed label and a new-member marker. LoadMoreModule lets the hosting list append further
 * pages through this adapter.
 */
package com.quaderix.zytC.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Vip
import com.quaderix.zytC.util.loadImage

class MyVipAdapter(layoutResId: Int = R.layout.item_my_fans) :
    BaseQuickAdapter<Vip, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Vip) {
        with(holder.itemView) {
            val ivAvatar = findViewById<RoundedImageView>(R.id.ivAvatar)
            ivAvatar.loadImage(item.url)
            val tvName = findViewById<MyFontTextView>(R.id.tvName)
            tvName.text = item.nickname
            val tvTime = findViewById<MyFontTextView>(R.id.tvTime)
            tvTime.text = item.expiration_time
            val tvTimeText = findViewById<MyFontTextView>(R.id.tvTimeText)
            tvTimeText.text = context.getString(R.string.vip_end_time)
            val tvNew = findViewById<MyFontTextView>(R.id.tvNew)
            // Only is_new equal to 1 shows the marker; 0 or any other value hides it with GONE,
            // which removes its space and stops a recycled row from keeping the previous item's
            // marker.
            tvNew.visibility = if(item.is_new == 1) View.VISIBLE else View.GONE
        }
    }
}
