/*
 * Robolectric tests of the study tab. Each test logs in a new user and seeds state: orders go in
 * the stub server's store, and study history and download rows go in the Room database. It then
 * opens the tab through Screens and reads its lists only once the view model's downloadData is
 * set. The first test checks the paid order, the three newest lessons, the download count and the
 * activity each click starts. The second follows the more link to StudyListActivity and checks
 * that a lesson older than seven days is dropped.
 */
package com.quaderix.zytC.ui.study

import android.view.View
import com.quaderix.zytC.R
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.DownloadType
import com.quaderix.zytC.model.Order
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.offMain
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.activity.download.DownloadActivity
import com.quaderix.zytC.ui.mine.row
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.ui.study.activity.StudyListActivity
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_study_list.*
import kotlinx.android.synthetic.main.fragment_study.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class StudyFragmentTest {
    private val screens = Screens()
    /**
     * One DAO is used both to seed lessons and, in the second test, to read back what is left in
     * the database.
     */
    private val history = AppDatabase.instance.studyHistoryDao()

    @After
    fun tearDown() = screens.close()

    /**
     * Builds a history row dated daysAgo days before now, at 86,400,000 ms a day; for example, 6.9
     * days gives 596,160,000 ms back.
     */
    private fun lesson(course: Int, daysAgo: Double) = StudyHistory(courseId = course, courseName = "课程$course",
        studyDate = System.currentTimeMillis() - (daysAgo * 24 * 3600_000).toLong())

    private fun studyTab() = screens.tab<StudyFragment>(R.id.nav_study).also { (_, study) ->
        waitUntil { study.mViewModel.downloadData.value != null }
    }

    @Test
    fun f1_studyTabShowsPaidCoursesTheThreeLatestLessonsAndDownloads() {
        val id = loginAsNewUser()
        val store = screens.store
        // Two orders are written to store.orders, for courses 2 and 3, each while holding the
        // store's lock. Only the first is then marked paid, so course 3 must not appear in the
        // order list.
        for (course in listOf(2, 3)) synchronized(store) {
            store.orders["T$id-$course"] = Store.Order().apply {
                orderNo = "T$id-$course"; userId = id; kind = "course"; courseId = course; teacherId = 101; time = Store.now()
            }
        }
        screens.server.markOrderPaid("T$id-2")
        // Index i gives course 10+i, so courses 10 to 13 are 4, 1, 2 and 3 days old. The three
        // newest, newest first, are 11, 12 and 13, and course 10 is left out.
        offMain { runBlocking { listOf(4.0, 1.0, 2.0, 3.0).forEachIndexed { i, days -> history.insert(lesson(10 + i, days)) } } }
        offMain {
            // Two download rows for course 2, a directory and one video, yet the count asserted
            // below must read 1.
            AppDatabase.instance.downloadInfoDao().insert(DownloadInfo(courseId = 2, type = DownloadType.Dir))
            AppDatabase.instance.downloadInfoDao().insert(DownloadInfo(courseId = 2, courseHourId = 1, type = DownloadType.Video))
        }
        val (_, study) = studyTab()
        assertEquals(listOf(2), study.rvOrder.rows<Order>().map { it.c_id })
        assertEquals(listOf(11, 12, 13), study.rvRecently.rows<StudyHistory>().map { it.courseId })
        assertEquals(View.VISIBLE, study.tvDownloadCount.visibility)
        assertEquals("1", study.tvDownloadCount.text.toString())

        // getIntExtra defaults to 0, so a missing courseId extra fails the check.
        study.rvOrder.row(0).performClick()
        assertEquals(2, screens.started(CourseDetailActivity::class.java).getIntExtra("courseId", 0))
        study.llDownload.performClick()
        screens.started(DownloadActivity::class.java)
    }

    @Test
    fun f1_moreOpensTheLastSevenDaysAndDropsOlderLessons() {
        loginAsNewUser()
        // Course 7 is eight days old and course 6 is 6.9 days old, just inside seven days.
        offMain { runBlocking { history.insert(lesson(7, 8.0)); history.insert(lesson(6, 6.9)) } }
        val (_, study) = studyTab()
        // The tab still lists both lessons, newest first; only the list screen and the database
        // drop course 7.
        assertEquals(listOf(6, 7), study.rvRecently.rows<StudyHistory>().map { it.courseId })
        // No download rows were stored in this test, so the count is hidden.
        assertEquals(View.GONE, study.tvDownloadCount.visibility)
        study.tvMore.performClick()
        // The intent that the tab started is reused to launch StudyListActivity itself.
        val list = screens.start(StudyListActivity::class.java, screens.started(StudyListActivity::class.java))
        waitUntil { list.mViewModel.studyHistoryData.value != null }
        assertEquals(listOf(6), list.rv.rows<StudyHistory>().map { it.courseId })
        // The eight-day lesson must be gone from the database too, not only from the screen.
        assertEquals(listOf(6), offMain { runBlocking { history.getAllStudyHistory() } }.map { it.courseId })
    }
}
