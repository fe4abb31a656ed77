/*
 * Seeds orders straight into the stub store and checks the order list. Only paid orders are
 * listed. Each row shows the paid, discount and total amounts with two decimals, and its detail
 * button opens the order's course. The second test seeds 21 paid orders and runs the shared
 * load-more retry check on the list.
 */
package com.quaderix.zytC.ui.mine.activity.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.OrderAdapter
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.mine.failLoadMoreThenRetry
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_order.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class OrderActivityTest {
    @Test
    fun g9_onlyPaidOrdersListedWithTheirAmountsAndDetail() {
        val store = TestServer.server.store()
        val userId = loginAsNewUser()
        synchronized(store) {
            // Orders are keyed by an order number built from user and course; for example, user 7
            // and course 3 give T7-3. Only course 3 is marked paid.
            for (course in listOf(3, 8)) store.orders["T$userId-$course"] = Store.Order().apply {
                orderNo = "T$userId-$course"; id = store.nextId++; this.userId = userId; kind = "course"; courseId = course
                // The total of 129.0 less the 10.0 discount gives the 119.0 paid amount that the
                // row must show.
                teacherId = 101; money = 129.0; payMoney = 119.0; discount = 10.0; paid = course == 3; time = Store.now()
            }
        }
        val screen = buildActivity(OrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OrderActivity::class.java)).setup().get()
        // The unpaid course-8 order must never reach the list.
        waitUntil { (screen.rv.adapter as OrderAdapter).data.map { it.c_id } == listOf(3) }
        val row = screen.rv.findViewHolderForAdapterPosition(0)!!.itemView
        val text = { id: Int -> row.findViewById<TextView>(id).text.toString() }
        // The expected texts are paid, discount and total, in that order, each with two decimals.
        assertEquals(listOf("实付：¥119.00", "优惠：¥10.00", "总价：¥129.00"), listOf(text(R.id.tvPay), text(R.id.tvDiscounts), text(R.id.tvTotal)))
        row.findViewById<View>(R.id.tvDetail).performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, detail.component?.className)
        assertEquals(3, detail.getIntExtra("courseId", 0))
    }

    @Test
    fun g9_aFailedLoadMoreOfOrdersIsRetriedWithTheSamePage() {
        val store = TestServer.server.store()
        val userId = loginAsNewUser()
        synchronized(store) {
            // Keys use the loop index, so all 21 orders stay distinct even though they share
            // course 3.
            repeat(21) { n -> store.orders["T$userId-$n"] = Store.Order().apply {
                orderNo = "T$userId-$n"; id = store.nextId++; this.userId = userId; kind = "course"; courseId = 3
                // Every order is paid, so all 21 are eligible for the list and it runs past its
                // first page.
                teacherId = 101; money = 129.0; payMoney = 129.0; paid = true; time = Store.now()
            } }
        }
        val screen = buildActivity(OrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OrderActivity::class.java)).setup().get()
        failLoadMoreThenRetry(screen.rv.adapter as OrderAdapter to screen.mViewModel.loadMoreStatus)
    }
}
