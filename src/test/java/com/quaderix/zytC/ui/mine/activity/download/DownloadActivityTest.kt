/*
 * Exercises the offline downloads screen against the Room database. Rows are inserted through
 * offMain, and the screen is opened through DownloadActivity.start from a host activity, so its
 * intent is the one the app builds. Each test then waits for the adapter to reach the expected row
 * count. With no course id the screen lists courses. With one it lists that course's lessons,
 * which can be played as video, opened as a file, paused or resumed by tapping, or deleted after
 * confirmation. The database is closed after every test.
 */
package com.quaderix.zytC.ui.mine.activity.download

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.aliyun.player.IPlayer
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.DownloadAdapter
import com.quaderix.zytC.idle
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.DownloadStatus
import com.quaderix.zytC.offMain
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.recommend.activity.playdetail.CommonPlayActivity
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_common_play.playerView
import kotlinx.android.synthetic.main.activity_download.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every access goes through AppDatabase.instance
     * again, even after closeDatabase has run.
     */
    private val dao get() = AppDatabase.instance.downloadInfoDao()

    @After
    fun closeDatabase() = AppDatabase.closeDatabase()

    /**
     * Writes are wrapped in offMain, just as every dao read in these tests is.
     */
    private fun insert(vararg rows: DownloadInfo) = offMain { rows.forEach { dao.insert(it) } }

    /**
     * Builds a lesson row. Type 2 gets a vid from the hour, for example hour 1 gives v-1, and
     * other types get an empty vid. Progress is 100 only for Complete and 40 for any other status.
     */
    private fun lesson(course: Int, hour: Int, status: DownloadStatus, type: Int = 2, url: String = "") = DownloadInfo(
        courseId = course, courseHourId = hour, courseName = "离线课", courseHourName = "第${hour}课", type = type,
        vid = if (type == 2) "v-$hour" else "", downloadUrl = url, downloadFileName = "讲义$hour.pdf", status = status,
        progress = if (status == DownloadStatus.Complete) 100 else 40)

    /** Opens the screen the way the app does ([courseId] null: all courses) and waits for [rows] rows. */
    private fun open(courseId: Int?, rows: Int): DownloadActivity {
        // A plain host activity lets start() run as app code would. Its recorded intent is then
        // used to build the real screen.
        val host = buildActivity(Activity::class.java).setup().get()
        DownloadActivity.start(host, courseId, "离线课")
        return buildActivity(DownloadActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .also { screen -> waitUntil { (screen.rv.adapter as DownloadAdapter).data.size == rows } }
    }

    private fun row(screen: DownloadActivity, position: Int) = screen.rv.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun g10_coursesThenLessonsPlayAVideoAndOpenAFile() {
        // Evaluated for its side effect only; the value is not used here.
        TestServer.server
        // The handout is written into the downloads directory under the name lesson 2 uses, so
        // opening it points at a real file.
        val pdf = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "讲义2.pdf").apply { writeText("pdf") }
        // One course row with a count of 2, plus two lessons: hour 1 is a video with a local path,
        // and hour 2 is a file lesson whose localPath is the handout just written.
        insert(DownloadInfo(courseId = 901, courseName = "离线课", courseHourCount = 2, status = DownloadStatus.Complete),
            lesson(901, 1, DownloadStatus.Complete).apply { localPath = "/x/v-1.mp4" },
            lesson(901, 2, DownloadStatus.Complete, type = 3, url = "http://127.0.0.1/f.pdf").apply { localPath = pdf.path })
        val courses = open(null, 1)
        assertEquals("离线课", row(courses, 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        row(courses, 0).performClick()
        val lessons = buildActivity(DownloadActivity::class.java, shadowOf(courses).nextStartedActivity).setup().get()
        waitUntil { (lessons.rv.adapter as DownloadAdapter).data.size == 2 }
        row(lessons, 0).performClick()
        val play = shadowOf(lessons).nextStartedActivity
        assertEquals(CommonPlayActivity::class.java.name, play.component?.className)
        val player = buildActivity(CommonPlayActivity::class.java, play).setup().get()
        idle(1000)
        assertEquals(IPlayer.started, player.playerView.playerState) // the local file, with no course to load
        assertNull(player.mViewModel.detailData.value)
        // Playing the local video must set playStatus 1 on the lesson found by course 901, hour 1
        // and vid v-1.
        waitUntil { offMain { dao.getCourseVideoList(901, 1, "v-1")[0].playStatus } == 1 }
        row(lessons, 1).performClick()
        val view = shadowOf(lessons).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file lesson opens through ACTION_VIEW with a content URI rather than a file path.
        assertEquals("content", view.data?.scheme)
    }

    @Test
    fun g10_tapPausesARunningDownloadAndResumesAStoppedOne() {
        val base = TestServer.server.baseUrl()
        // Hours 1 and 2 are file lessons whose urls point at the test server; hour 3 is a video
        // lesson left in Start.
        insert(lesson(903, 1, DownloadStatus.Start, type = 3, url = base + "files/cover.png"),
            lesson(903, 2, DownloadStatus.Stop, type = 3, url = base + "files/avatar.png"), lesson(903, 3, DownloadStatus.Start))
        val screen = open(903, 3)
        val data = (screen.rv.adapter as DownloadAdapter).data
        row(screen, 0).performClick()
        idle()
        // Tapping a row in Start turns it to Stop, and the title then shows the paused text.
        assertEquals(DownloadStatus.Stop, data[0].status)
        assertEquals("已暂停", row(screen, 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        row(screen, 2).performClick() // a lesson not yet handed to a downloader in this run pauses too
        idle()
        assertEquals(DownloadStatus.Stop, data[2].status)
        // Tapping a stopped row resumes it. It reaches Complete only after the file comes from the
        // test server, and the file on disk must then be non-empty.
        row(screen, 1).performClick()
        waitUntil { data[1].status == DownloadStatus.Complete }
        assertTrue(File(data[1].localPath).length() > 0)
    }

    @Test
    fun g10_deleteSelectedThenAllAfterConfirm() {
        TestServer.server
        insert(DownloadInfo(courseId = 902, courseName = "离线课", courseHourCount = 2, status = DownloadStatus.Complete),
            lesson(902, 1, DownloadStatus.Complete), lesson(902, 2, DownloadStatus.Complete))
        val screen = open(902, 2)
        val adapter = screen.rv.adapter as DownloadAdapter
        // Presses delete-all, then the right button of the dialog found under the screen's tag.
        // The idle calls let the dialog attach and the deletion run.
        val confirm = {
            screen.tvDeleteAll.performClick()
            idle()
            (screen.supportFragmentManager.findFragmentByTag("DownloadActivity") as DialogFragment).requireView()
                .findViewById<View>(R.id.tvRight).performClick()
            idle()
        }
        screen.tvDelete.performClick()
        idle()
        assertEquals(View.VISIBLE, screen.llBottom.visibility)
        // With one of two rows checked, delete is enabled but select-all stays unchecked.
        row(screen, 0).findViewById<View>(R.id.checkBox).performClick()
        assertTrue(screen.tvDeleteAll.isEnabled)
        assertFalse(screen.cvAll.isChecked)
        confirm()
        // Hour 1 was checked, so only hour 2 remains and the bottom bar hides. The database must
        // drop to one lesson, with the course count lowered from 2 to 1.
        assertEquals(listOf(2), adapter.data.map { it.courseHourId })
        assertEquals(View.GONE, screen.llBottom.visibility)
        waitUntil { offMain { dao.getCourseAllHourList(902).size == 1 && dao.getCourseList(902)[0].courseHourCount == 1 } }

        screen.tvDelete.performClick()
        screen.cvAll.performClick()
        // With one row left, select-all checks only position 0.
        assertEquals(listOf(0), adapter.checkData)
        confirm()
        assertTrue(adapter.data.isEmpty())
        // The second confirm must leave the course with no lessons in the database.
        waitUntil { offMain { dao.getCourseAllHourList(902).isEmpty() } }
    }
}
