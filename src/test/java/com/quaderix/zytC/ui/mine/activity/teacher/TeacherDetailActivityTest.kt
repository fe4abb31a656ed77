/*
 * Tests a teacher's homepage. It covers buying the teacher's VIP through the intro and pay dialogs
 * with WeChat or Alipay, the course tab with its load-more, subscribing and unsubscribing, and the
 * login redirect for a logged-out visitor. Activities are built with Robolectric's buildActivity.
 * The store is read through a getter and is locked whenever it is read or changed. Tests that add
 * a teacher and 21 courses remove those courses in finally, so other tests find the course list
 * unchanged.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.failLoadMoreThenRetry
import com.quaderix.zytC.ui.mine.fragment.teachercourse.MyCourseFragment
import com.quaderix.zytC.waitUntil
import com.quaderix.zytC.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WXPayStandIn
import kotlinx.android.synthetic.main.activity_teacher_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class TeacherDetailActivityTest {
    /**
     * A getter rather than a stored value, so each access reads TestServer.server's current store.
     */
    private val store: Store get() = TestServer.server.store()

    private fun open(teacherId: Int) = buildActivity(TeacherDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity::class.java).putExtra("teacher_id", teacherId))
        .setup().get()

    /** VIP icon → intro dialog → pay dialog with [button] checked → confirm. */
    private fun buyVip(page: TeacherDetailActivity, button: Int) {
        // The icon must be enabled and the intro loaded before the click below can open the
        // dialog.
        waitUntil { page.ivVip.isEnabled && page.mViewModel.vipIntro.value != null }
        page.ivVip.performClick()
        idle()
        // Dialogs are found by tag: the intro under VipIntro, the pay dialog under the activity's
        // class name.
        val intro = (page.supportFragmentManager.findFragmentByTag("VipIntro") as DialogFragment).requireView()
        // The intro's confirm label carries the price 99.0.
        assertEquals("确认支付 ¥99.0", intro.findViewById<TextView>(R.id.tvConfirm).text.toString())
        intro.findViewById<View>(R.id.tvConfirm).performClick()
        idle()
        val pay = (page.supportFragmentManager.findFragmentByTag("TeacherDetailActivity") as DialogFragment).requireView()
        pay.findViewById<RadioGroup>(R.id.rgPayChoice).check(button)
        pay.findViewById<View>(R.id.tvRight).performClick()
    }

    @Test
    fun e3_teacherVipBoughtThroughIntroAndWeChatPay() {
        val userId = loginAsNewUser()
        val page = open(102)
        WXPayStandIn.answerPaidForTest()
        buyVip(page, R.id.rbWx)
        // The payment answer comes as a started WXPayEntryActivity. Peeking waits for it without
        // consuming it, so the next line can take it.
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        val answer = shadowOf(page).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, answer.component?.className)
        // This user's latest order is marked paid on the server before the entry activity reports
        // back, so the VIP is found in the store afterwards.
        TestServer.server.markOrderPaid(synchronized(store) { store.orders.values.last { it.userId == userId }.orderNo })
        buildActivity(WXPayEntryActivity::class.java, answer).setup()
        // A disabled icon means the VIP is now owned.
        waitUntil { !page.ivVip.isEnabled }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertNotNull(synchronized(store) { store.vip(userId, 102) })
    }

    @Test
    fun e3_unpaidAlipayVipToastsFailure() {
        val userId = loginAsNewUser()
        val page = open(102)
        buyVip(page, R.id.rbZfb)
        // The order is never marked paid, so the Alipay path ends in the failure toast, the icon
        // stays enabled and no VIP is stored.
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertTrue(page.ivVip.isEnabled)
        assertNull(synchronized(store) { store.vip(userId, 102) })
    }

    @Test
    fun h3_homepageTabsLoadMoreAndSubscribe() {
        val teacher = synchronized(store) {
            // The mobile is built from the next user id, and the teacher is added straight to the
            // store rather than through a login.
            Store.User().apply { mobile = "136%08d".format(store.nextUserId); nickname = "新讲师"; auth = 1 }.also { store.addUser(it) }
        }
        // Course ids are teacher.id * 100 + n for n from 1 to 21; teacher 7 gets 701 to 721. All
        // share one category, so the page shows a single tab.
        val courses = (1..21).map { n -> Store.Course().apply { id = teacher.id * 100 + n; name = "课$n"; this.teacher = teacher.id; category = 31; price = 9.0 } }
        synchronized(store) { store.courses.addAll(courses) }
        try {
            val userId = loginAsNewUser()
            val page = open(teacher.id)
            // A single tab and the unsubscribed label together mean the page has finished loading.
            waitUntil { page.tabLayout.tabCount == 1 && page.tvSubscribe.text.toString() == "订阅" }
            assertEquals("诗歌诵读", page.tabLayout.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tvName).text.toString())
            val list = { (page.supportFragmentManager.fragments.first { it is MyCourseFragment }.requireView()
                .findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>) }
            // The first page brings 20 courses. If load-more has not already started, it is
            // started here to fetch the 21st.
            waitUntil { list().data.size >= 20 }
            if (list().data.size == 20) list().loadMoreModule.loadMoreToLoading()
            waitUntil { list().data.size == 21 }

            page.tvSubscribe.performClick()
            waitUntil { page.tvSubscribe.text.toString() == "已订阅" }
            assertTrue(synchronized(store) { store.subscribed(userId, teacher.id) })
            page.tvSubscribe.performClick()
            // Unsubscribing asks for confirmation in a dialog tagged with the activity's class
            // name.
            idle()
            (page.supportFragmentManager.findFragmentByTag("TeacherDetailActivity") as DialogFragment).requireView()
                .findViewById<View>(R.id.tvConfirm).performClick()
            waitUntil { page.tvSubscribe.text.toString() == "订阅" }
            assertTrue(!synchronized(store) { store.subscribed(userId, teacher.id) })
        } finally {
            // Runs even when the test fails, so the 21 courses never stay in the store.
            synchronized(store) { store.courses.removeAll(courses) }
        }
    }

    @Test
    fun h3_aFailedLoadMoreOfACourseTabIsRetriedWithTheSamePage() {
        val teacher = synchronized(store) {
            Store.User().apply { mobile = "136%08d".format(store.nextUserId); nickname = "新讲师"; auth = 1 }.also { store.addUser(it) }
        }
        val courses = (1..21).map { n -> Store.Course().apply { id = teacher.id * 100 + n; name = "课$n"; this.teacher = teacher.id; category = 31; price = 9.0 } }
        synchronized(store) { store.courses.addAll(courses) }
        try {
            loginAsNewUser()
            val tab = open(teacher.id).run { waitUntil { supportFragmentManager.fragments.any { it is MyCourseFragment } }
                supportFragmentManager.fragments.first { it is MyCourseFragment } as MyCourseFragment }
            val adapter = tab.requireView().findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>
            // After the refresh the first page holds 20 of the 21 courses, which leaves one page
            // for load-more.
            waitUntil { tab.mViewModel.refreshStatus.value == LoadStatus.SUCCESS }
            assertEquals(20, adapter.data.size)
            failLoadMoreThenRetry(adapter to tab.mViewModel.loadMoreStatus)
        } finally {
            synchronized(store) { store.courses.removeAll(courses) }
        }
    }

    @Test
    fun h3_subscribeWithoutLoginOpensLogin() {
        // TestServer.server is touched so the server exists before the preferences are cleared and
        // the page opens.
        TestServer.server
        // Clearing sp_key removes the token, so the visitor is logged out.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_key", 0).edit().clear().commit()
        val page = open(101)
        page.tvSubscribe.performClick()
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals(EnterActivity::class.java.name, request.intent.component?.className)
        // Subscribing while logged out starts EnterActivity for a result under
        // REQUEST_LOGIN_SUBSCRIBE.
        assertEquals(TeacherDetailActivity.REQUEST_LOGIN_SUBSCRIBE, request.requestCode)
    }
}
