/*
 * Tests CourseDetailActivity against TestServer's store, using openDetail and the other helpers
 * from CourseScreens. Most tests open a course, tap a control, and check both the screen and the
 * store entry the tap should change: favourites, subscriptions, user coupons or live reminders.
 * Others check the price, coupon and group rows and their countdowns, and which tap starts
 * OrderInfoActivity with which extras. One test checks that a logged-out user is sent to
 * EnterActivity for every action. Tests that need clean store state first remove the relevant
 * entry under the store lock.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.adapter.CollectionListAdapter
import com.quaderix.zytC.adapter.CourseDetailGroupAdapter
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.ui.dialog.AttentionCancelDialog
import com.quaderix.zytC.ui.dialog.CourseCouponDialog
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.activity.collection.CollectionActivity
import com.quaderix.zytC.ui.recommend.activity.pay.OrderInfoActivity
import com.quaderix.zytC.ui.recommend.activity.playdetail.CommonPlayActivity
import com.quaderix.zytC.ui.recommend.activity.playdetail.LivePlayActivity
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class CourseDetailActivityTest {
    /**
     * A local row count for any BaseQuickAdapter, returning a size rather than the typed list.
     */
    private fun RecyclerView.rows() = (adapter as BaseQuickAdapter<*, *>).data.size

    @Test
    fun detailShowsPriceCouponCountdownGroupsLessonsCommentsAndLikes() { // D1
        val detail = openDetail(6)
        // A second of idle time lets the countdown show its first value before it is read.
        idle(1000)
        assertEquals("39.00", detail.tvPrice.text.toString())
        assertEquals("79.00", detail.tvOriginalPrice.text.toString())
        val countdown = detail.tvEndTime.text.toString()
        // The countdown must carry the down_time_left_ prefix and contain a 9; after another
        // second it must read differently.
        assertTrue(countdown, countdown.startsWith(detail.getString(R.string.down_time_left_)) && countdown.contains("9"))
        idle(1000)
        assertNotEquals(countdown, detail.tvEndTime.text.toString())
        assertEquals(View.VISIBLE, detail.clCoupon.visibility)
        // Only groups of course 6 that still lack members get a row.
        assertEquals(store.groups.count { it.courseId == 6 && it.lack > 0 }, detail.rvGroup.rows())
        assertEquals(View.VISIBLE, detail.tvGroupBuy.visibility)
        assertTrue(detail.rvLike.rows() > 0)
        // The lessons list lives in the CourseHourListFragment page, and its row count must equal
        // the course's groups in the store.
        val lessons = detail.supportFragmentManager.last<CourseHourListFragment>().requireView().findViewById<RecyclerView>(R.id.rv)
        assertEquals(store.course(6).groups.size, lessons.rows())

        val commented = openDetail(1)
        // Selecting page 2 brings up CourseCommentFragment, whose list must hold every comment of
        // course 1.
        commented.vp.currentItem = 2
        idle()
        val comments = commented.supportFragmentManager.last<CourseCommentFragment>().requireView().findViewById<RecyclerView>(R.id.rv)
        assertEquals(store.comments.count { it.course == 1 }, comments.rows())
    }

    @Test
    fun groupRowShowsAnEndedGroupAtZeroAndCountdownsStopWhenTheDetailCloses() { // D1
        // Touched before building the activity, so the server exists for the detail's first
        // request.
        TestServer.server
        val screen = Robolectric.buildActivity(CourseDetailActivity::class.java,
            Intent(app, CourseDetailActivity::class.java).putExtra("courseId", 6)).setup().visible()
        val groups = screen.get().rvGroup.adapter as CourseDetailGroupAdapter
        waitUntil { groups.data.size >= 2 }
        idle(1000)
        // A refresh binds the first row to a group that has ended meanwhile.
        groups.setList(listOf(groups.data[0].copy(end_time = 0)) + groups.data.drop(1))
        idle(1000)
        // The ended group reads "00:00:00" rather than a stale or negative time.
        assertEquals("00:00:00", (groups.getViewByPosition(0, R.id.tvTime) as TextView).text.toString())
        val running = groups.getViewByPosition(1, R.id.tvTime) as TextView
        val left = running.text.toString()
        // After destroy, the running row's text must stay as captured for two more seconds.
        screen.pause().stop().destroy()
        idle(2000)
        assertEquals(left, running.text.toString())
    }

    @Test
    fun collectAndUncollectACourseAndMyCollectionFollows() { // D2
        val uid = loginAs("13800000001")
        // Removes course 3 from the user's favourites so the first tap adds it; if the user has no
        // favourites, there is nothing to remove.
        synchronized(store) { store.favourites[uid]?.remove(3) }
        // CollectionActivity is opened before the tap so that its list can be seen following both
        // changes.
        val collection = launch<CollectionActivity>(Intent(app, CollectionActivity::class.java)).findViewById<RecyclerView>(R.id.rv)
        val detail = openDetail(3)
        detail.tvCollection.performClick()
        waitUntil { detail.tvCollection.isChecked }
        assertTrue(store.favourites[uid]!!.contains(3))
        assertEquals(detail.getString(R.string.collected), detail.tvCollection.text.toString())
        waitUntil { (collection.adapter as CollectionListAdapter).data.any { it.id == 3 } }
        detail.tvCollection.performClick()
        waitUntil { !detail.tvCollection.isChecked }
        assertTrue(!store.favourites[uid]!!.contains(3))
        waitUntil { (collection.adapter as CollectionListAdapter).data.none { it.id == 3 } }
    }

    @Test
    fun subscribeAndUnsubscribeTheTeacherFromDetailPlayerAndLiveRoom() { // D3
        // Overlay permission is reported as granted for the players opened below.
        ShadowSettings.setCanDrawOverlays(true)
        val uid = loginAs("13800000001")
        // Removes any subscription of this user to teacher 101, which the subscribe tap on course
        // 1 must then create.
        synchronized(store) { store.subscriptions.removeIf { it.userId == uid && it.teacherId == 101 } }
        val detail = openDetail(1)
        detail.tvSubscribe.performClick()
        waitUntil { detail.tvSubscribe.text == detail.getString(R.string.have_subscribed) }
        assertTrue(store.subscribed(uid, 101))

        detail.ivPlay.performClick()
        // started(detail) is the intent the play button produced, and launching it builds the
        // player the way the app would.
        val player = launch<CommonPlayActivity>(started(detail)!!)
        // A subscription value of 1 in the loaded detail is what the player shows as already
        // subscribed.
        waitUntil { player.mViewModel.detailData.value?.subscription == 1 }
        player.findViewById<View>(R.id.tvSubscribe).performClick()
        idle()
        // Unsubscribing in the player goes through AttentionCancelDialog, and only its confirm tap
        // removes the subscription.
        player.shown<AttentionCancelDialog>().requireView().findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil { !store.subscribed(uid, 101) }

        val liveDetail = openDetail(201, live = true)
        liveDetail.tvEnter.performClick()
        // Kept as a controller so the live room can be torn down at the end of the test.
        val room = Robolectric.buildActivity(LivePlayActivity::class.java, started(liveDetail)).setup().visible()
        waitUntil { room.get().mViewModel.liveData.value != null }
        room.get().findViewById<View>(R.id.tvSubscribe).performClick()
        waitUntil { store.subscribed(uid, 101) }
        room.pause().stop().destroy()
    }

    @Test
    fun receiveACourseCoupon() { // D4
        val uid = loginAs("13800000001")
        // Removes coupon 1 from the user so the take tap can add it again.
        synchronized(store) { store.userCoupons.removeIf { it.userId == uid && it.couponId == 1 } }
        val detail = openDetail(4)
        assertEquals(1, detail.mViewModel.detailData.value!!.coupons!![0].id)
        detail.tvCouponGet.performClick()
        idle()
        detail.shown<CourseCouponDialog>().requireView().findViewById<View>(R.id.tvUse).performClick()
        // The take control turns disabled once the coupon is received, and a freshly opened detail
        // of course 4 starts disabled too.
        waitUntil { !detail.tvCouponGet.isEnabled }
        assertTrue(store.userCoupon(uid, 1) != null)
        assertEquals(detail.getString(R.string.coupon_received_success), toast())
        assertFalse(openDetail(4).tvCouponGet.isEnabled)
    }

    @Test
    fun buyPlainSingleGroupAndJoinAGroupOpenTheOrder() { // D5
        loginAs("13800000002")
        val plain = openDetail(3)
        plain.tvBuy.performClick()
        // A plain buy passes only the course id, so order_group is absent and reads as null.
        assertOrder(started(plain), 3, null)
        val offer = openDetail(6)
        offer.tvSingleBuy.performClick()
        assertOrder(started(offer), 6, null)
        offer.tvGroupBuy.performClick()
        // Starting a new group passes 0 as order_group, while joining passes the id of the first
        // open group in dist_user.
        assertOrder(started(offer), 6, 0)
        offer.rvGroup.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvGo).performClick()
        assertOrder(started(offer), 6, offer.mViewModel.detailData.value!!.dist_user!![0].id)
    }

    private fun assertOrder(intent: Intent?, courseId: Int, groupId: Int?) {
        assertEquals(OrderInfoActivity::class.java.name, intent!!.component!!.className)
        assertEquals(courseId, intent.getIntExtra("order_course_id", 0))
        // extras.get returns the boxed value or null, so an absent group and group 0 are told
        // apart.
        assertEquals(groupId, intent.extras!!.get("order_group"))
    }

    @Test
    fun collectSubscribeCouponBuyAndShareAskALoggedOutUserToLogIn() {
        // No login here, so each tap must route to EnterActivity before any dialog opens.
        val detail = openDetail(2)
        for (view in listOf(detail.tvCollection, detail.tvSubscribe, detail.tvCouponGet, detail.tvBuy, detail.ivShare)) {
            view.performClick()
            // started consumes the next queued intent, so each pass of the loop checks the intent
            // that its own tap produced.
            assertEquals(EnterActivity::class.java.name, startedClass(detail))
        }
        assertTrue(detail.supportFragmentManager.fragments.none { it is CourseCouponDialog })
    }

    @Test
    fun qrOpenedDetailStartsThePlayerWithTheLoadedCourse() {
        // Only qrUrl is given, and the course id comes from that link once the detail loads.
        val detail = launch<CourseDetailActivity>(Intent(app, CourseDetailActivity::class.java).putExtra("qrUrl", TestServer.server.qrCourseUrl(1)))
        waitUntil { detail.mViewModel.detailData.value != null }
        assertEquals(1, detail.mViewModel.detailData.value!!.id)
        detail.tvEnter.performClick()
        // The player intent must carry course_id 1 taken from the loaded detail, since no courseId
        // extra was ever given.
        assertEquals(1, started(detail)!!.getIntExtra("course_id", 0))
    }

    @Test
    fun remindOfALiveNotYetStarted() { // D11
        val uid = loginAs("13800000001")
        synchronized(store) { store.liveReminders[uid]?.remove(203) }
        val detail = openDetail(203, live = true)
        idle(1000)
        // tvLiveTime starts with "0" followed by the day unit, that is, zero whole days to go.
        assertTrue(detail.tvLiveTime.text.startsWith("0" + detail.getString(R.string.day)))
        assertEquals(detail.getString(R.string.start_play_hint), detail.tvLiveStartHint.text.toString())
        detail.tvLiveStartHint.performClick()
        // Once the reminder is stored, the hint control is disabled and its text becomes
        // have_hint.
        waitUntil { !detail.tvLiveStartHint.isEnabled }
        assertTrue(store.liveReminders[uid]!!.contains(203))
        assertEquals(detail.getString(R.string.have_hint), detail.tvLiveStartHint.text.toString())
    }
}
