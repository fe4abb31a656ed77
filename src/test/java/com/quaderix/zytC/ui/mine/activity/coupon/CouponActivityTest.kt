/*
 * Seeds two coupons for a new user straight into the store and checks the coupon list. Both rows
 * must appear and the not-use view must stay hidden. The first row's name must match. Its use
 * button starts the course detail for course 2, while the second row's use button starts
 * MainActivity.
 */
package com.quaderix.zytC.ui.mine.activity.coupon

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.CouponAdapter
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_coupon.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class CouponActivityTest {
    @Test
    fun g9_myCouponsListedAndUseOpensTheirCourseOrHome() {
        val store = TestServer.server.store()
        val userId = loginAsNewUser()
        // Coupon ids go in as 2 then 1, and row 0 is expected to be coupon 2.
        synchronized(store) { listOf(2, 1).forEach { id -> store.userCoupons.add(Store.UserCoupon().also { it.userId = userId; it.couponId = id }) } }
        val screen = buildActivity(CouponActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CouponActivity::class.java)).setup().get()
        waitUntil { (screen.rv.adapter as CouponAdapter).data.size == 2 }
        assertEquals(View.GONE, screen.tvNotUse.visibility)
        // Finds a row's item view by adapter position; the !! relies on the rows being laid out
        // after the wait above.
        val row = { position: Int -> screen.rv.findViewHolderForAdapterPosition(position)!!.itemView }
        assertEquals("拼读规则专享券", row(0).findViewById<TextView>(R.id.tvName).text.toString())
        row(0).findViewById<View>(R.id.tvUse).performClick()
        val course = shadowOf(screen).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, course.component?.className)
        assertEquals(2, course.getIntExtra("courseId", 0))
        // The second row's use button leads to MainActivity rather than a course detail.
        row(1).findViewById<View>(R.id.tvUse).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}
