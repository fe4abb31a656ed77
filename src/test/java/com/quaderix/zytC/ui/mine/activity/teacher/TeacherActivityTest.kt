/*
 * Checks the teacher dashboard and its three list screens, built directly with Robolectric's
 * buildActivity. Each test logs in a new user, makes it a teacher by setting auth to 1 in the
 * server store, and seeds income, subscription and VIP rows under the store lock before any
 * activity starts. The first test reads the dashboard figures, then taps each card and builds the
 * next activity from the intent it started. The second seeds 21 rows per list and checks that a
 * failed load-more is retried in all three lists.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.mine.failLoadMoreThenRetry
import com.quaderix.zytC.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class TeacherActivityTest {
    /**
     * Finds a TextView by id and returns its text as a String for comparisons.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun h2_dashboardShowsIncomeFansAndVipsAndOpensTheirListsAndOwnHomepage() {
        val store = TestServer.server.store()
        val teacherId = loginAsNewUser()
        synchronized(store) {
            // auth 1 marks the logged-in user as a teacher for the screens below.
            store.usersById[teacherId]!!.auth = 1
            store.incomes.add(Store.Income().apply { teacher = teacherId; nickname = "格桑"; reason = "购买课程"; income = 12.5; time = Store.now() })
            store.subscriptions.add(Store.Subscription().apply { userId = 1001; this.teacherId = teacherId; time = Store.now() })
            // expiration is set after time, so the membership is still current when it is counted.
            store.vipMembers.add(Store.VipMember().apply { userId = 1002; this.teacherId = teacherId; time = Store.now(); expiration = time + 86400 })
        }
        val dashboard = buildActivity(TeacherActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TeacherActivity::class.java)).setup().get()
        // The single income of 12.5, recorded now, appears both as the total and as today's
        // income.
        waitUntil { text(dashboard, R.id.tvIncome) == "12.5" }
        assertEquals("12.5", text(dashboard, R.id.tvTodayIncome))
        assertEquals("1", text(dashboard, R.id.tvFansCount))
        assertEquals("1", text(dashboard, R.id.tvVipCount))
        // Clicks a card and returns the intent it started, so each list screen is built exactly as
        // the dashboard launched it.
        val next = { id: Int -> dashboard.findViewById<View>(id).performClick(); shadowOf(dashboard).nextStartedActivity }

        val records = buildActivity(TeacherIncomeRecordActivity::class.java, next(R.id.clIncomeRecord)).setup().get()
        waitUntil { (records.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        val fans = buildActivity(MyFansActivity::class.java, next(R.id.clFans)).setup().get()
        waitUntil { text(fans, R.id.tvTotal) == "粉丝总数：1" }
        val vips = buildActivity(MyVipActivity::class.java, next(R.id.clVip)).setup().get()
        waitUntil { text(vips, R.id.tvTotal) == "会员总数：1" }
        val home = buildActivity(TeacherDetailActivity::class.java, next(R.id.clCourse)).setup().get()
        waitUntil { text(home, R.id.tvName) == "新用户" }
        // The user is viewing its own homepage, where the subscribe button is hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvSubscribe).visibility)
    }

    @Test
    fun h2_aFailedLoadMoreOfIncomeFansOrVipsIsRetriedWithTheSamePage() {
        val store = TestServer.server.store()
        val teacherId = loginAsNewUser()
        synchronized(store) {
            store.usersById[teacherId]!!.auth = 1
            // 21 rows of each kind are a page of 20 plus one, so every list has exactly one more
            // page to fail.
            repeat(21) {
                store.incomes.add(Store.Income().apply { teacher = teacherId; nickname = "格桑"; reason = "购买课程"; income = 1.0; time = Store.now() })
                store.subscriptions.add(Store.Subscription().apply { userId = 1001; this.teacherId = teacherId; time = Store.now() })
                store.vipMembers.add(Store.VipMember().apply { userId = 1002; this.teacherId = teacherId; time = Store.now(); expiration = time + 86400 })
            }
        }
        val app = RuntimeEnvironment.getApplication()
        val records = buildActivity(TeacherIncomeRecordActivity::class.java, Intent(app, TeacherIncomeRecordActivity::class.java)).setup().get()
        val fans = buildActivity(MyFansActivity::class.java, Intent(app, MyFansActivity::class.java)).setup().get()
        val vips = buildActivity(MyVipActivity::class.java, Intent(app, MyVipActivity::class.java)).setup().get()
        val list = { screen: Activity -> screen.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *> }
        // All three adapter and status pairs are passed together, so the helper checks each one.
        failLoadMoreThenRetry(list(records) to records.mViewModel.loadMoreStatus, list(fans) to fans.mViewModel.loadMoreStatus,
            list(vips) to vips.mViewModel.loadMoreStatus)
    }
}
