/*
 * Shows a live-room chat list of Rong IM messages and picks a sent or received row layout from
 * each message's direction. Each message is wrapped in MyLiveChatMsg, whose itemType is that
 * direction's value, so the types registered in init line up with it. convert fills in the avatar,
 * name and text only for TextMessage content. The local side's details come from the User passed
 * in, and the other side's come from Rong's cached user info.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.defaultAvatarOptions
import com.quaderix.zytC.util.loadImage
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import kotlinx.android.synthetic.main.item_live_chat_send.view.*

class LiveChatAdapter(private val user: User) : BaseMultiItemQuickAdapter<LiveChatAdapter.MyLiveChatMsg, BaseViewHolder>(null) {


    init {
        this.apply {
            // These keys must equal the values that MyLiveChatMsg.itemType returns, because that
            // is how each message is matched to one of these two layouts.
            addItemType(Message.MessageDirection.SEND.value, R.layout.item_live_chat_send)
            addItemType(Message.MessageDirection.RECEIVE.value, R.layout.item_live_chat_receive)
        }
    }

    override fun convert(holder: BaseViewHolder, item: MyLiveChatMsg) {
        val content = item.message.content
        // The lookup may give null, so the received branch passes a null portrait and a null name
        // to the row.
        val userInfo = RongUserInfoManager.getInstance().getUserInfo(item.message.senderUserId)
        // For non-text content this does nothing, so a reused row keeps the avatar, name and text
        // from its last bind.
        if (content is TextMessage){
            when(item.itemType){
                Message.MessageDirection.SEND.value->{
                    holder.itemView.apply {
                        // Sent rows always show the constructor's user instead of looking up the
                        // sender ID.
                        ivAvatar.loadImage(user.url, defaultAvatarOptions())
                        tvName.text = user.nickname
                        tvContent.text = content.content
                    }
                }
                Message.MessageDirection.RECEIVE.value -> {
                    holder.itemView.apply {
                        ivAvatar.loadImage(userInfo?.portraitUri, defaultAvatarOptions())
                        tvName.text = userInfo?.name
                        tvContent.text = content.content
                    }
                }
            }
        }
    }

    class MyLiveChatMsg(val message: Message):MultiItemEntity{

        override val itemType: Int
            get() = message.messageDirection.value
    }

}
