/*
 * Shows a message hub with three rows (notification, comment, subscribe), each showing the latest
 * text, time and an unread badge. On every onResume it asks MsgCategoryVM for fresh counts, and
 * observe() renders each msgCountData emission through setViewData. Tapping "all read" calls the
 * view model, and any SUCCESS load status resets every row to its empty placeholder. Each row
 * opens its own list activity, and the comment row is shown only to users whose stored auth is
 * nonzero.
 */
package com.quaderix.zytC.ui.mine.activity.message

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.MsgCategory
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_my_message.*

/**
 * 介绍：我的消息
 */
class MyMessageActivity : BaseVmActivity<MsgCategoryVM>() {

    companion object {
        fun start(context: Context, msg: MsgCategory) {
            context.startActivity(Intent(context, MyMessageActivity::class.java).putExtra(MSG, msg))
        }

        private const val MSG = "msg"
    }

    override var layoutId = R.layout.activity_my_message

    override fun initData() {
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ivBack.setImageResource(getBackIconResource())
        ivBack.setOnClickListener { onBackPressed() }
        tvAllRead.setOnClickListener { requestReadAll() }
        // The user is rebuilt from JSON kept in shared preferences; if parsing yields null or auth
        // is 0, the comment row is GONE, though its click listener is still set.
        val json = getSpValue(key = "sp_key_user_info", default = "")
        val user = Gson().fromJson<User>(json, User::class.java)
        clComment.visibility = if (user != null && user.auth != 0) View.VISIBLE else View.GONE
        clNotification.setOnClickListener { startActivity(Intent(this, NotificationMsgListActivity::class.java)) }
        clComment.setOnClickListener { startActivity(Intent(this, CommentMsgListActivity::class.java)) }
        clSubscribe.setOnClickListener { startActivity(Intent(this, SubscribeMsgListActivity::class.java)) }
    }

    // All three rows follow one pattern: a null msg gives the placeholder string, empty time,
    // empty badge text and a hidden badge.
    private fun setViewData(msg: MsgCategory?) {
        tvNotificationContent.text = msg?.tz?.msg ?: getString(R.string.empty_notification_desc)
        tvNotificationTime.text = msg?.tz?.time ?: ""
        // A badge caps at "99+", so 150 shows "99+" and 7 shows "7".
        tvNotificationCount.text = when {
            msg == null -> ""
            msg.tz.count > 99 -> "99+"
            else -> msg.tz.count.toString()
        }
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so a count of 0 or a
        // null msg hides it without shifting the row.
        tvNotificationCount.visibility = if ((msg?.tz?.count
                ?: 0) > 0
        ) View.VISIBLE else View.INVISIBLE

        tvCommentContent.text = msg?.pl?.msg ?: getString(R.string.empty_comment_desc)
        tvCommentTime.text = msg?.pl?.time ?: ""
        tvCommentCount.text = when {
            msg == null -> ""
            msg.pl.count > 99 -> "99+"
            else -> msg.pl.count.toString()
        }
        tvCommentCount.visibility = if ((msg?.pl?.count
                ?: 0) > 0
        ) View.VISIBLE else View.INVISIBLE

        tvSubscribeContent.text = msg?.dy?.msg ?: getString(R.string.empty_subscribe_desc)
        tvSubscribeTime.text = msg?.dy?.time ?: ""
        tvSubscribeCount.text = when {
            msg == null -> ""
            msg.dy.count > 99 -> "99+"
            else -> msg.dy.count.toString()
        }
        tvSubscribeCount.visibility = if ((msg?.dy?.count
                ?: 0) > 0
        ) View.VISIBLE else View.INVISIBLE
    }

    private fun requestReadAll() {
        mViewModel.requestReadAllMsg()
    }

    // Refetching in onResume refreshes the counts after returning from a list activity.
    override fun onResume() {
        super.onResume()
        mViewModel.requestMsgCountData()
    }

    override fun observe() {
        super.observe()
        mViewModel.loadStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    showProgressDialog()
                }
                // A SUCCESS status clears every row through setViewData(null), as if no messages
                // remain.
                LoadStatus.SUCCESS -> {
                    hideProgressDialog()
                    setViewData(null)
                }
                else -> hideProgressDialog()
            }
        })
        // Only the list field of each emission is rendered.
        mViewModel.msgCountData.observe(this, Observer { setViewData(it.list) })
    }

    override fun viewModelClass(): Class<MsgCategoryVM> = MsgCategoryVM::class.java
}
