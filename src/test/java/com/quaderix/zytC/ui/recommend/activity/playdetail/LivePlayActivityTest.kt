/*
 * Robolectric tests for the live room. enter taps the detail page's enter button, types into the
 * password prompt and returns the intent the page started, or null when the password is refused.
 * open builds LivePlayActivity from an intent and records its controller so that teardown closes
 * every room a test opened. say posts a text message into chat room "202" through RongIM, and its
 * optional extra carries the start and close notices that the room reacts to.
 */
package com.quaderix.zytC.ui.recommend.activity.playdetail

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.aliyun.player.IPlayer
import com.quaderix.zytC.R
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.app
import com.quaderix.zytC.ui.recommend.activity.coursedetail.openDetail
import com.quaderix.zytC.ui.recommend.activity.coursedetail.shown
import com.quaderix.zytC.ui.recommend.activity.coursedetail.started
import com.quaderix.zytC.ui.recommend.activity.coursedetail.store
import com.quaderix.zytC.ui.recommend.activity.coursedetail.toast
import com.quaderix.zytC.waitUntil
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import kotlinx.android.synthetic.main.activity_live_play.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LivePlayActivityTest {
    /**
     * Every room built by open is kept here so the After method can take each one through pause,
     * stop and destroy.
     */
    private val rooms = mutableListOf<ActivityController<LivePlayActivity>>()

    @After
    fun leaveRooms() = rooms.forEach { it.pause().stop().destroy() }

    /**
     * Depth-first search of a view tree for the first EditText, because the prompt's input is not
     * reached by id. It gives null when no EditText is found.
     */
    private fun View.editText(): EditText? = this as? EditText ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.editText() }

    /** Types [password] into the detail page's password prompt; the room it opens, if any. */
    private fun enter(detail: CourseDetailActivity, password: String): Intent? {
        detail.findViewById<View>(R.id.tvEnter).performClick()
        idle()
        // The password prompt is the most recently shown dialog, taken as an AlertDialog so its
        // positive button can be found.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        prompt.window!!.decorView.editText()!!.setText(password)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(200)
        // Null here means the detail page refused the password and started no room.
        return started(detail)
    }

    private fun open(intent: Intent): LivePlayActivity =
        Robolectric.buildActivity(LivePlayActivity::class.java, intent).setup().visible().also { rooms += it }.get()

    private fun LivePlayActivity.chatRows() = rv.adapter!!.itemCount

    /**
     * The text the room passed to its hint dialog as the "content" argument.
     */
    private fun LivePlayActivity.hint() = shown<CommitHintDialog>().requireArguments().getString("content")

    private fun say(text: String, extra: String? = null) {
        // Sends to chat room "202" with no callbacks. The idle that follows lets the message reach
        // the open room.
        RongIM.getInstance().sendMessage(Message.obtain("202", Conversation.ConversationType.CHATROOM,
            TextMessage.obtain(text).apply { this.extra = extra }), null, null, null)
        idle()
    }

    @Test
    fun liveRoomPlaysTheStreamAndChats() { // D10
        loginAs("13800000001")
        // Course 202 is opened as a live course, and "8888" is the password that lets the room
        // open.
        val room = open(enter(openDetail(202, live = true), "8888")!!)
        waitUntil { room.mViewModel.liveData.value != null }
        idle(500)
        assertEquals(IPlayer.started, room.playerView.playerState)
        // Sending with an empty input only shows a toast.
        room.tvSend.performClick()
        assertEquals(room.getString(R.string.input_content), toast())
        room.etInput.setText("扎西德勒")
        room.tvSend.performClick()
        // The room's own message shows up as its first chat row.
        waitUntil { room.chatRows() == 1 }

        // another viewer in the same room, then the teacher's start and close notices
        RongIM.connect("ry-" + store.userByMobile("13800000002").id, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {}
            override fun onError(errorCode: RongIMClient.ConnectionErrorCode?) {}
            override fun onDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {}
        })
        RongIM.getInstance().joinExistChatRoom("202", -1, object : RongIMClient.OperationCallback() {
            override fun onSuccess() {}
            override fun onError(errorCode: RongIMClient.ErrorCode?) {}
        })
        say("你好")
        assertEquals(2, room.chatRows())
        // An extra starting "roonstart" pauses the stream and shows the started hint; one starting
        // "roomclose" starts it again and shows the finished hint.
        say("开始", "roonstart开始")
        assertEquals(IPlayer.paused, room.playerView.playerState)
        assertEquals(room.getString(R.string.live_have_started), room.hint())
        say("结束", "roomclose关闭")
        assertEquals(IPlayer.started, room.playerView.playerState)
        assertEquals(room.getString(R.string.live_have_finished), room.hint())
        RongIM.getInstance().disconnect()

        // the room's own connection drops: a send fails with a toast
        RongIM.getInstance().disconnect()
        room.etInput.setText("还在吗")
        room.tvSend.performClick()
        idle()
        assertEquals(room.getString(R.string.msg_send_failed), toast())
        assertEquals(4, room.chatRows())
    }

    @Test
    fun passwordRoomRefusesAnEmptyAndAWrongPassword() {
        loginAs("13800000001")
        val detail = openDetail(202, live = true)
        // An empty password starts no room and shows the prompt's hint toast.
        assertNull(enter(detail, ""))
        assertEquals(detail.getString(R.string.input_live_room_password), toast())
        // Builds the room directly with a wrong password, so the refusal comes from the server's
        // answer rather than from the prompt.
        val room = open(Intent(app, LivePlayActivity::class.java).putExtra("live_id", 202)
            .putExtra("live_course", detail.mViewModel.detailData.value!!).putExtra("live_password", "1234"))
        waitUntil { toast() == "直播间密码错误" }
        // After the refusal the room's live data stays null.
        assertNull(room.mViewModel.liveData.value)
    }
}
