/*
 * Robolectric tests for the home screen: category tabs, the main page's lists and banner colour,
 * the shortcut tiles, paged lists and the message badge. startHome gives the activity and the home
 * fragment, and every expected list is computed from the test server's store. Tests that change
 * the store lock it, because the server reads it from its own threads, and undo the change in a
 * finally block so later tests see the original data. Network drops are made by clearing
 * Robolectric's active network info and then putting it back.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.module.LoadMoreModule
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.CourseTypeAdapter
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.CourseCategory
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.util.color
import com.youth.banner.Banner
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.pull
import com.quaderix.zytC.ui.mine.activity.message.MyMessageActivity
import com.quaderix.zytC.ui.recommend.activity.choiceness.ChoicenessListActivity
import com.quaderix.zytC.ui.recommend.activity.free.FreeListActivity
import com.quaderix.zytC.ui.recommend.activity.livelist.LiveListActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.recommend.layOut
import com.quaderix.zytC.ui.recommend.list
import com.quaderix.zytC.ui.recommend.mainPage
import com.quaderix.zytC.ui.recommend.pager
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.ui.recommend.startHome
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.fragment_recommend.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class RecommendFragmentTest {
    private val store = TestServer.server.store()

    @After
    fun closeDatabase() = AppDatabase.closeDatabase()

    /**
     * The first child of the list's header layout holds the banner, so its visibility tells
     * whether the page shows one.
     */
    private fun bannerShown(page: Fragment) =
        (page.list().adapter as BaseQuickAdapter<*, *>).headerLayout!!.getChildAt(0).visibility == View.VISIBLE

    @Test
    fun c1CategoryTabOpensSubCategoryTabsRecommendPageAndCourseList() {
        val (_, home) = startHome()
        val top = store.categories.filter { it.parent == 0 }
        // One tab for each top-level category, plus the main page at position 0.
        assertEquals(top.size + 1, home.viewPager.adapter!!.count)
        home.viewPager.currentItem = 1
        val category = home.childFragmentManager.fragments.filterIsInstance<RecommendOtherFragment>().first { it.isResumed }
        // A category's sub-tabs are its children plus one recommend page at index 0, so the wait
        // ends once that count is reached.
        waitUntil { (category.pager().adapter?.count ?: 0) == top[0].children.size + 1 }
        val recommend = category.childFragmentManager.fragments.filterIsInstance<RecommendChildMainFragment>().single()
        waitUntil { recommend.list().rows<CourseCategory>().isNotEmpty() }
        assertEquals(top[0].children.map { it.id }, recommend.list().rows<CourseCategory>().map { it.id })
        assertTrue(bannerShown(recommend))
        // A refresh after a section's image changed shows the new image over that section.
        fun sectionImage(): String? {
            layOut(recommend.list())
            // Position 1 is the first section, because the banner header takes position 0.
            val section = (recommend.list().adapter as BaseQuickAdapter<*, *>).getViewByPosition(1, R.id.rv) as RecyclerView
            val request = (section.adapter as BaseQuickAdapter<*, *>).headerLayout!!.findViewById<ImageView>(R.id.iv)
                .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
            return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)?.toString()
        }
        assertTrue(sectionImage()!!.endsWith("/cover.png"))
        // Changes the first sub-category's image in the store, so only a refresh can bring the new
        // image onto the screen.
        synchronized(store) { top[0].children[0].image = "avatar.png" }
        try {
            recommend.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).pull()
            waitUntil { sectionImage()!!.endsWith("/avatar.png") }
        } finally {
            synchronized(store) { top[0].children[0].image = "cover.png" }
        }
        // Sub-tab 1 is the first sub-category, which lists that category's courses with no banner.
        category.pager().currentItem = 1
        val sub = category.childFragmentManager.fragments.filterIsInstance<RecommendChildOtherFragment>().first { it.isResumed }
        val courses = sub.list()
        waitUntil { courses.rows<Course>().isNotEmpty() }
        assertEquals(store.courses.filter { it.category == top[0].children[0].id }.map { it.name }, courses.rows<Course>().map { it.name })
        assertFalse(bannerShown(sub))
        // A tall layout brings the load-more footer on screen, so the list pages until it reaches
        // End.
        layOut(courses, 20000)
        waitUntil { (courses.adapter as CourseTypeAdapter).loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
    }

    @Test
    fun c2HomePageShowsIndexListsBannerColourSectionMoreSwitchesTabAndRefreshes() {
        val (activity, home) = startHome()
        val main = home.mainPage()
        val sections = main.list(R.id.rvList)
        waitUntil { sections.rows<CourseCategory>().isNotEmpty() }
        // Home sections are the top-level categories marked for home, in store order.
        assertEquals(store.categories.filter { it.parent == 0 && it.onHome }.map { it.name }, sections.rows<CourseCategory>().map { it.name })
        assertEquals(store.courses.filter { it.featured }.map { it.id }, main.list(R.id.rvSift).rows<Course>().map { it.id })
        val ranking = main.list(R.id.rvTopRanking)
        // The first ranking row has the most clicks in the store.
        assertEquals(store.courses.maxOf { it.clicks }, ranking.rows<Course>()[0].clicks)
        waitUntil { main.mainVM.bannerColor.value != null }
        // On the home tab the status bar colour follows the banner colour.
        assertEquals(main.mainVM.bannerColor.value, main.mainVM.statusColor.value)
        layOut(ranking)
        // Position 1 is the first ranking row, the header taking position 0, so the detail page
        // opens for rows[0].
        ranking.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(ranking.rows<Course>()[0].id, detail.getIntExtra("courseId", 0))
        layOut(sections)
        (sections.adapter as BaseQuickAdapter<*, *>).getViewByPosition(1, R.id.tvMore)!!.performClick()
        idle()
        assertEquals(2, home.viewPager.currentItem)
        val last = store.courses.last()
        val clicks = last.clicks
        // Gives the last course more clicks than any other, so after a refresh it must head the
        // ranking. Its old count is restored in finally.
        synchronized(store) { last.clicks = store.courses.maxOf { it.clicks } + 1 }
        try {
            val swipe = main.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitUntil { ranking.rows<Course>()[0].id == last.id }
        } finally {
            synchronized(store) { last.clicks = clicks }
        }
    }

    @Test
    fun c2ACategoryTabKeepsItsWhiteBarWhenTheHomeBannerTurns() {
        val (_, home) = startHome()
        val main = home.mainPage()
        waitUntil { main.mainVM.bannerColor.value != null }
        home.viewPager.currentItem = 1
        idle()
        var colours = 0
        // observeForever gets the current colour at once, so the count is 1 here and reaches 2
        // only when the banner turns.
        main.mainVM.bannerColor.observeForever { colours++ }
        main.requireView().findViewById<Banner<*, *>>(R.id.banner).run { currentItem += 1 }
        waitUntil { colours == 2 }
        val white = home.requireContext().color(R.color.colorWhite)
        // While a category tab is shown, the tab bar stays white and the status colour is white
        // even though the banner colour changed.
        assertEquals(white, (home.tabLayout.background as ColorDrawable).color)
        assertEquals(white, main.mainVM.statusColor.value)
    }

    @Test
    fun c1c3PagedListsRetryAFailedLoadMoreWithTheSamePage() {
        TestServer.server
        val sub = store.categories.first { it.parent == 0 }.children[0].id
        // Adds 25 featured courses in the first sub-category, with ids 9101 to 9125, so each
        // course list has more than one page.
        val courses = synchronized(store) {
            (1..25).map { n -> Store.Course().apply { id = 9100 + n; name = "重试$n"; featured = true; category = sub; teacher = store.courses[0].teacher } }
                .also { store.courses.addAll(it) }
        }
        // Adds 25 lives that copy the first live's teacher, course and times.
        val lives = synchronized(store) {
            val model = store.lives[0]
            (1..25).map { n -> Store.Live().apply { id = 9100 + n; name = "重试$n"; teacher = model.teacher; course = model.course; startTime = model.startTime; endTime = model.endTime } }
                .also { store.lives.addAll(it) }
        }
        val network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        val connected = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        /** A load-more of [rv] fails as the connection drops once the first page of [rows] is shown; then it is retried. */
        fun <T> retry(rv: RecyclerView, rows: LiveData<T>, size: Int, loadMore: () -> Unit) {
            val drop = Observer<T> { network.setActiveNetworkInfo(null) }
            rows.observeForever(drop)
            waitUntil { rv.rows<Any>().size == 20 }
            layOut(rv, 40000)
            idle()
            loadMore()
            idle()
            rows.removeObserver(drop)
            network.setActiveNetworkInfo(connected)
            loadMore()
            waitUntil { rv.rows<Any>().size == size }
        }
        try {
            val featured = Robolectric.buildActivity(ChoicenessListActivity::class.java).setup().get()
            // The expected sizes are counted from the store after the additions, so they include
            // the 25 new rows.
            retry(featured.findViewById(R.id.rv), featured.mViewModel.listData, store.courses.count { it.featured }) { featured.mViewModel.loadMoreList() }
            val free = Robolectric.buildActivity(FreeListActivity::class.java).setup().get()
            retry(free.findViewById(R.id.rv), free.mViewModel.listData, store.courses.count { it.price <= 0 }) { free.mViewModel.loadMoreList() }
            val live = Robolectric.buildActivity(LiveListActivity::class.java).setup().get()
            retry(live.findViewById(R.id.rv), live.mViewModel.listData, store.lives.size) { live.mViewModel.loadMoreList() }
            val (_, home) = startHome()
            home.viewPager.currentItem = 1
            val category = home.childFragmentManager.fragments.filterIsInstance<RecommendOtherFragment>().first { it.isResumed }
            // Waits until the sub-category tabs exist, that is, more than the recommend page
            // alone.
            waitUntil { (category.pager().adapter?.count ?: 0) > 1 }
            category.pager().currentItem = 1
            val page = category.childFragmentManager.fragments.filterIsInstance<RecommendChildOtherFragment>().first { it.isResumed }
            retry(page.list(), page.mViewModel.courseData, store.courses.count { it.category == sub }) { page.mViewModel.loadMoreList(sub) }
        } finally {
            synchronized(store) { store.courses.removeAll(courses); store.lives.removeAll(lives) }
        }
    }

    @Test
    fun c3ShortcutTilesOpenActivitiesFeaturedFreeAndLiveLists() {
        val (activity, home) = startHome()
        val now = Store.now()
        // The expected ids for each tile: courses whose activity ends after now, sorted by
        // activity type; featured courses; courses priced at or below zero; and all lives.
        val lists = mapOf(
            R.id.clActivity to store.courses.filter { (it.activity?.endTime ?: 0) > now }.sortedBy { it.activity.type }.map { it.id },
            R.id.clFilter to store.courses.filter { it.featured }.map { it.id },
            R.id.clFree to store.courses.filter { it.price <= 0 }.map { it.id },
            R.id.clLive to store.lives.map { it.id })
        for ((tile, ids) in lists) {
            home.mainPage().requireView().findViewById<View>(tile).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            val rv = screen.findViewById<RecyclerView>(R.id.rv)
            waitUntil { rv.rows<Course>().isNotEmpty() }
            assertEquals(ids, rv.rows<Course>().map { it.id })
            val adapter = rv.adapter as BaseQuickAdapter<*, *>
            // Only adapters with a load-more module are paged through to End.
            if (adapter is LoadMoreModule) {
                layOut(rv, 20000)
                waitUntil { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
            }
        }
    }

    @Test
    fun c4MessageIconAsksForLoginThenBadgeCountsUnreadAndOpensMessageCentre() {
        val (activity, home) = startHome()
        home.ivMessage.performClick()
        // The message icon starts the login screen for a result while nobody is logged in.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EnterActivity::class.java.name, login.intent.component!!.className)
        val id = loginAs("13800000002")
        val added = synchronized(store) {
            // Adds two messages for the user; the expected badge counts every unread one of that
            // user, not only these two.
            repeat(2) { store.addMessage(id, 0, "notice $it", null, null, 0.0, null) }
            store.messages.takeLast(2)
        }
        try {
            val unread = synchronized(store) { store.messages.count { it.userId == id && !it.read } }
            shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
            // back from the login screen, MainActivity resumes
            InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(activity); callActivityOnResume(activity) }
            waitUntil { home.tvMessageBubble.visibility == View.VISIBLE }
            assertEquals("$unread", home.tvMessageBubble.text.toString())
            home.ivMessage.performClick()
            assertEquals(MyMessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        } finally {
            synchronized(store) { store.messages.removeAll(added) }
        }
    }

    @Test
    fun badgeShowsAtMostNinetyNinePlus() {
        val id = loginAs("13800000001")
        val added = synchronized(store) {
            // 100 unread messages, more than the badge shows as a number, so it reads "99+".
            repeat(100) { store.addMessage(id, 0, "notice $it", null, null, 0.0, null) }
            store.messages.takeLast(100)
        }
        try {
            val (_, home) = startHome()
            waitUntil { home.tvMessageBubble.visibility == View.VISIBLE }
            assertEquals("99+", home.tvMessageBubble.text.toString())
        } finally {
            synchronized(store) { store.messages.removeAll(added) }
        }
    }
}
