/*
 * Covers the message centre: the per-kind counts, mark-all-read, paging of the notification list,
 * retry of a failed load-more, and the comment and subscriber lists seen by a teacher account.
 * Messages are added straight into the stub store under its lock before any screen opens. The
 * centre is reached from the mine tab in one test and started directly in the other.
 */
package com.quaderix.zytC.ui.mine.activity.message

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.R
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.model.Comment
import com.quaderix.zytC.model.MsgInfo
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.failLoadMoreThenRetry
import com.quaderix.zytC.ui.mine.fragment.mine.MineFragment
import com.quaderix.zytC.ui.mine.row
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_msg_list.*
import kotlinx.android.synthetic.main.activity_my_message.*
import kotlinx.android.synthetic.main.fragment_main_mine.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyMessageActivityTest {
    private val screens = Screens()
    private val store = screens.store

    @After
    fun tearDown() = screens.close()

    @Test
    fun g5_messageCentreShowsCountsMarksAllReadAndPagesANotificationList() {
        val id = loginAsNewUser()
        synchronized(store) {
            // Twenty-two notifications, each with its time moved back by 100 - it: number 0 moves
            // back 100 and number 21 moves back 79. Number 21 is therefore the newest, and the
            // list is expected to start with it.
            repeat(22) { store.addMessage(id, 0, "通知$it", null, null, 0.0, null); store.messages.last().time -= 100 - it }
            // One subscription message gives a subscribe count of 1 and its text. No comment
            // message is added, so the comment count is invisible and this new user has no comment
            // row.
            store.addMessage(id, 2, "订阅了你", null, screens.user(1001), 0.0, null)
        }
        val (main, mine) = screens.tab<MineFragment>(R.id.nav_mine)
        // The main screen's message count must be loaded before the centre is opened.
        waitUntil { main.mViewModel.msgCountData.value != null }
        mine.clMsg.performClick()
        val centre = screens.start(MyMessageActivity::class.java, screens.started(MyMessageActivity::class.java))
        waitUntil { centre.tvNotificationCount.text.toString() == "22" }
        assertEquals("1", centre.tvSubscribeCount.text.toString())
        assertEquals("订阅了你", centre.tvSubscribeContent.text.toString())
        assertEquals(View.INVISIBLE, centre.tvCommentCount.visibility)
        assertEquals(View.GONE, centre.clComment.visibility)

        // Mark-all-read must hide both counts and set read on every message of this user in the
        // store.
        centre.tvAllRead.performClick()
        waitUntil { centre.mViewModel.loadStatus.value == LoadStatus.SUCCESS }
        assertEquals(View.INVISIBLE, centre.tvNotificationCount.visibility)
        assertEquals(View.INVISIBLE, centre.tvSubscribeCount.visibility)
        assertTrue(synchronized(store) { store.messages.filter { it.userId == id }.all { it.read } })

        centre.clNotification.performClick()
        val list = screens.start(NotificationMsgListActivity::class.java, screens.started(NotificationMsgListActivity::class.java))
        // The first page holds 20 of the 22 rows. Asking for row 20, the first past that page, is
        // expected to bring in the last two.
        waitUntil { list.rv.rows<MsgInfo>().size == 20 }
        assertEquals("通知21", list.rv.rows<MsgInfo>().first().msg)
        list.rv.row(20)
        waitUntil { list.rv.rows<MsgInfo>().size == 22 }
    }

    @Test
    fun g5_aFailedLoadMoreOfAMessageListIsRetriedWithTheSamePage() {
        val id = loginAsNewUser()
        // Twenty-one notifications, one more than the 20-row first page above, so a second page
        // exists.
        synchronized(store) { repeat(21) { store.addMessage(id, 0, "通知$it", null, null, 0.0, null) } }
        val list = screens.start(NotificationMsgListActivity::class.java)
        failLoadMoreThenRetry(list.rv.adapter as BaseQuickAdapter<*, *> to list.mViewModel.loadMoreStatus)
    }

    @Test
    fun g5_teachersAlsoGetTheCommentRowAndListAndTheirSubscriberList() {
        // Logs in as an existing teacher account rather than a new user, which is what makes the
        // comment row visible.
        val teacher = loginAs("13900000102")
        synchronized(store) {
            // A comment on course 15 with rating 4.0, whose text must head the comment list.
            store.addMessage(teacher, 1, "评论了课程", 15, screens.user(1001), 4.0, "讲得好")
            store.addMessage(teacher, 2, "多吉订阅了你", 1002, screens.user(1002), 0.0, null)
        }
        val centre = screens.start(MyMessageActivity::class.java)
        assertEquals(View.VISIBLE, centre.clComment.visibility)
        centre.clComment.performClick()
        val comments = screens.start(CommentMsgListActivity::class.java, screens.started(CommentMsgListActivity::class.java))
        waitUntil { comments.rv.rows<Comment>().isNotEmpty() }
        assertEquals("讲得好", comments.rv.rows<Comment>().first().comment)
        centre.clSubscribe.performClick()
        val fans = screens.start(SubscribeMsgListActivity::class.java, screens.started(SubscribeMsgListActivity::class.java))
        waitUntil { fans.rv.rows<MsgInfo>().isNotEmpty() }
        assertEquals("多吉订阅了你", fans.rv.rows<MsgInfo>().first().msg)
    }
}
