/*
 * Notification-message screen: it fills MsgListActivity's hooks with the notification type, title
 * and empty text. Rows are shown as MsgInfo, so toItems returns the list unchanged.
 */
package com.quaderix.zytC.ui.mine.activity.message

import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.NotificationMsgAdapter
import com.quaderix.zytC.model.MsgInfo

/**
 * 介绍：通知消息
 */
class NotificationMsgListActivity : MsgListActivity<MsgInfo>() {
    override val msgType = MsgListVM.MSG_TYPE_NOTIFICATION
    override val titleRes = R.string.msg_notification
    override val emptyDescRes = R.string.empty_notification_desc
    override fun createAdapter() = NotificationMsgAdapter()
    override fun toItems(list: List<MsgInfo>) = list
}
