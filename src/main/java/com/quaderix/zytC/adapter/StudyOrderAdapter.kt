/*
 * Binds each Order to a row with cover image, name and tag icon, and each row depends only on its
 * own item.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Order
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_study_order.view.*

class StudyOrderAdapter(layoutResId: Int = R.layout.item_study_order) :
    BaseQuickAdapter<Order, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Order) {
        val itemView = holder.itemView
        itemView.iv.loadImage(item.url)
        itemView.tv.text = item.name
        // Only type 1 gets the play icon; any other value, including 0 or an unlisted code, falls
        // back to the audio icon.
        itemView.ivTag.setImageResource(if (item.type == 1) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio)
    }
}
