/*
 * Checks the favourites list against the stub store. An empty account shows the empty view with
 * its message. Favourites added behind the open screen appear once the collection-changed event is
 * posted, and tapping a row opens that course. The second test seeds enough favourites for more
 * than one page and hands the adapter and its load-more status to the shared retry check.
 */
package com.quaderix.zytC.ui.mine.activity.collection

import android.content.Intent
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quaderix.zytC.Constant
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.CollectionListAdapter
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.mine.failLoadMoreThenRetry
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_collection.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CollectionActivityTest {
    @Test
    fun g9_collectionListFollowsCollectingAndOpensTheCourse() {
        val store = TestServer.server.store()
        val userId = loginAsNewUser()
        val screen = buildActivity(CollectionActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CollectionActivity::class.java)).setup().get()
        val adapter = screen.rv.adapter as CollectionListAdapter
        waitUntil { adapter.hasEmptyView() }
        assertEquals("还没有收藏任何课程", adapter.emptyLayout!!.findViewById<TextView>(R.id.tv_msg).text.toString())

        // Ids are added as 5 then 12, and the list below is expected as 12, 5, the reverse of
        // insertion.
        synchronized(store) { store.favourites.getOrPut(userId) { LinkedHashSet() }.addAll(listOf(5, 12)) }
        // The open screen is expected to reload only after this event, so without it the wait
        // below would not be met.
        LiveEventBus.get(Constant.EVENT_COLLECTION_STATUS_CHANGE, Boolean::class.javaObjectType).post(true)
        waitUntil { adapter.data.map { it.id } == listOf(12, 5) }
        // Position 1 holds course 5, which is why the started intent must carry courseId 5.
        screen.rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, detail.component?.className)
        assertEquals(5, detail.getIntExtra("courseId", 0))
    }

    @Test
    fun g9_aFailedLoadMoreIsRetriedWithTheSamePage() {
        val store = TestServer.server.store()
        val userId = loginAsNewUser()
        // Favourites are set to the ids of the store's first 21 courses, so the list has items
        // past its first page for the load-more retry to act on.
        synchronized(store) { store.favourites.getOrPut(userId) { LinkedHashSet() }.addAll(store.courses.take(21).map { it.id }) }
        val screen = buildActivity(CollectionActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CollectionActivity::class.java)).setup().get()
        failLoadMoreThenRetry(screen.rv.adapter as CollectionListAdapter to screen.mViewModel.loadMoreStatus)
    }
}
