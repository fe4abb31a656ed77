/*
 * Binds each MsgInfo into a notification row showing its creation time and message text;
 * LoadMoreModule lets the hosting list page in more messages.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.MsgInfo

class NotificationMsgAdapter(layoutResId: Int = R.layout.item_subscribe_msg) :
    BaseQuickAdapter<MsgInfo, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MsgInfo) {
        with(holder.itemView) {
            // Both texts are assigned on every bind, so a recycled row never shows another
            // message's time or text.
            val tvTime = findViewById<MyFontTextView>(R.id.tvTime)
            tvTime.text = item.create_time
            val tvDesc = findViewById<MyFontTextView>(R.id.tvDesc)
            tvDesc.text = item.msg
        }
    }
}
