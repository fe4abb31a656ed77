/*
 * Comment-message screen: it gives the shared MsgListActivity the comment message type, title and
 * empty text, and converts each MsgInfo into a Comment with toComment before CommentMsgAdapter
 * shows it.
 */
package com.quaderix.zytC.ui.mine.activity.message

import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CommentMsgAdapter
import com.quaderix.zytC.model.Comment
import com.quaderix.zytC.model.MsgInfo

/**
 * 介绍：评论消息
 */
class CommentMsgListActivity : MsgListActivity<Comment>() {
    override val msgType = MsgListVM.MSG_TYPE_COMMENT
    override val titleRes = R.string.msg_comment
    override val emptyDescRes = R.string.empty_comment_desc
    override fun createAdapter() = CommentMsgAdapter(R.color.colorWhite)
    override fun toItems(list: List<MsgInfo>) = list.map { msg -> msg.toComment() }
}
