/*
 * Robolectric tests of the subscribe tab's course feed. Each test logs in a new user, subscribes
 * it to teachers 101, 102 and 103 through Screens, opens the tab and waits for the first page of
 * 20 courses. The first test checks the banner, paging to all 25 courses, the played label taken
 * from study history, the teacher and course clicks, and a pull to refresh. The second checks that
 * a page whose load failed offline is requested again rather than skipped.
 */
package com.quaderix.zytC.ui.subscribe

import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.offMain
import com.quaderix.zytC.offline
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherDetailActivity
import com.quaderix.zytC.ui.mine.pull
import com.quaderix.zytC.ui.mine.row
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.fragment_subscribe.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscribeFragmentTest {
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    @Test
    fun f2_subscribeTabPagesTheFeedMarksPlayedCoursesAndOpensTheTeacher() {
        val id = loginAsNewUser()
        screens.subscribe(id, 101, 102, 103)
        // Course 7 alone is recorded as studied, so it alone must be labelled played.
        offMain { runBlocking { AppDatabase.instance.studyHistoryDao().insert(StudyHistory(courseId = 7, studyDate = 1)) } }
        val (_, feed) = screens.tab<SubscribeFragment>(R.id.nav_subscribe)
        waitUntil { feed.rv.rows<Course>().size == 20 }
        assertEquals(listOf(3, 18), feed.mViewModel.bannerData.value!!.map { it.id })

        // Asking for row 20, one past the first page, is what the test relies on to trigger
        // loading the next page.
        feed.rv.row(20)
        waitUntil { feed.rv.rows<Course>().size == 25 }
        // The ids are sorted because page order is not asserted; 25 rows equal to 1 to 25 also
        // rule out duplicates.
        assertEquals((1..25).toList(), feed.rv.rows<Course>().map { it.id }.sorted())
        // The second page brought only 5 courses, so the view model must report the end of the
        // list.
        assertEquals(LoadStatus.LOAD_MORE_END, feed.mViewModel.loadMoreStatus.value)

        fun status(position: Int) = feed.rv.row(position).findViewById<TextView>(R.id.tvStatus).text.toString()
        // Course 7's position is looked up because the feed order is not fixed.
        val played = feed.rv.rows<Course>().indexOfFirst { it.id == 7 }
        assertEquals(feed.getString(R.string.has_play), status(played))
        // Any row but course 7's must read not played; row 1 is used when course 7 sits at
        // position 0.
        assertEquals(feed.getString(R.string.not_play), status(if (played == 0) 1 else 0))
        // Course 7 is expected to belong to teacher 103.
        feed.rv.row(played).findViewById<TextView>(R.id.tvOrganName).performClick()
        assertEquals(103, screens.started(TeacherDetailActivity::class.java).getIntExtra("teacher_id", 0))
        feed.rv.row(played).performClick()
        assertEquals(7, screens.started(CourseDetailActivity::class.java).getIntExtra("courseId", 0))

        feed.swipe.pull()
        // Refreshing must replace the list with the first page, not append to it.
        waitUntil { feed.mViewModel.refreshStatus.value == LoadStatus.SUCCESS && feed.rv.rows<Course>().size == 20 }
    }

    @Test
    fun f2_loadMoreThatFailedOfflineFetchesTheSamePageNextTime() {
        screens.subscribe(loginAsNewUser(), 101, 102, 103)
        val (_, feed) = screens.tab<SubscribeFragment>(R.id.nav_subscribe)
        waitUntil { feed.rv.rows<Course>().size == 20 }
        offline {
            feed.rv.row(20)
            waitUntil { feed.mViewModel.loadMoreStatus.value == LoadStatus.NO_NETWORK }
        }
        // The load is retried outside the offline block. Getting ids 1 to 25 shows that the failed
        // second page was fetched again, with nothing skipped or repeated.
        feed.mViewModel.loadMoreList()
        waitUntil { feed.rv.rows<Course>().size == 25 }
        assertEquals((1..25).toList(), feed.rv.rows<Course>().map { it.id }.sorted())
    }
}
