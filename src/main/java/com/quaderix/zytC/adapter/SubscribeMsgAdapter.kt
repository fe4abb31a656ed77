/*
 * Fills each item_subscribe_msg row with a MsgInfo's create time and message; the base adapter
 * calls convert for each bound row, and LoadMoreModule adds paged loading.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.MsgInfo
import kotlinx.android.synthetic.main.item_subscribe_msg.view.*

class SubscribeMsgAdapter(layoutResId: Int = R.layout.item_subscribe_msg) : BaseQuickAdapter<MsgInfo, BaseViewHolder>(layoutResId), LoadMoreModule {

    // Runs on every rebind of a recycled row, so both text fields are overwritten each time.
    override fun convert(holder: BaseViewHolder, item: MsgInfo) = holder.run {
        itemView.run {
            tvTime.text = item.create_time
            tvDesc.text = item.msg
        }
    }
}
