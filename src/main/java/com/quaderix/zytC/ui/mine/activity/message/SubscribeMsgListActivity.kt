/*
 * Subscription-message screen: it fills MsgListActivity's hooks with the subscribe type, title and
 * empty text, and shows MsgInfo rows directly, unmapped.
 */
package com.quaderix.zytC.ui.mine.activity.message

import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.SubscribeMsgAdapter
import com.quaderix.zytC.model.MsgInfo

/**
 * 介绍：订阅消息
 */
class SubscribeMsgListActivity : MsgListActivity<MsgInfo>() {
    override val msgType = MsgListVM.MSG_TYPE_SUBSCRIBE
    override val titleRes = R.string.subscribe
    override val emptyDescRes = R.string.empty_subscribe_desc
    override fun createAdapter() = SubscribeMsgAdapter()
    override fun toItems(list: List<MsgInfo>) = list
}
