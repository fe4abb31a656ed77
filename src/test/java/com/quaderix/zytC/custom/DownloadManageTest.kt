/*
 * Drives the DownloadManage instance end to end against the Room download table. The first case
 * prepares a lesson video and waits for its row to reach Complete and its file to hold bytes. It
 * then checks that the course header row counts one lesson, and that submitting the same lesson
 * again reports task_has_downloaded through a listener without adding a row. The second case
 * deletes a download while its connection is still open, and restarts a download that ended in
 * Error.
 */
package com.quaderix.zytC.custom

import com.aliyun.player.bean.ErrorCode
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.custom.download.DownloadInfoListener
import com.quaderix.zytC.custom.download.DownloadManage
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.DownloadStatus
import com.quaderix.zytC.model.DownloadType
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.offMain
import com.quaderix.zytC.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DownloadManageTest {
    /**
     * Runs after every case, so the database instance one case used is closed before the next case
     * starts.
     */
    @After
    fun closeDatabase() = AppDatabase.closeDatabase()

    @Test
    fun lessonVideoIsFetchedAndRecordedUnderItsCourse() {
        TestServer.server
        val dao = AppDatabase.instance.downloadInfoDao()
        val info = DownloadInfo(courseId = 1, courseHourId = 11, courseName = "课程", courseHourName = "第一课",
            type = DownloadType.Video, vid = "vid-11")
        DownloadManage.getInstance().prepareDownload(info)
        // DAO reads go through offMain because Room refuses queries on the main thread by default;
        // waitUntil keeps polling until the row reports Complete.
        waitUntil { offMain { dao.getCourseVideoList(1, 11, "vid-11").firstOrNull()?.status == DownloadStatus.Complete } }
        assertTrue(File(info.localPath).length() > 0)
        // the course header row counts the finished lesson
        waitUntil { offMain { dao.getCourseList(1).firstOrNull()?.courseHourCount == 1 } }

        // the same lesson again is refused, not fetched twice
        var message: String? = null
        // The second prepareDownload has run its course once prepared is set; only then is the
        // error message read.
        var prepared = false
        DownloadManage.getInstance().addDownloadInfoListener(object : DownloadInfoListener {
            override fun onError(info: DownloadInfo, code: ErrorCode?, msg: String?, requestId: String?) { message = msg }
            override fun onPrepared(info: DownloadInfo) { prepared = true }
            override fun onAdd(info: DownloadInfo) {}
            override fun onWait(info: DownloadInfo) {}
            override fun onStart(info: DownloadInfo) {}
            override fun onProgress(info: DownloadInfo, percent: Int) {}
            override fun onStop(info: DownloadInfo) {}
            override fun onCompletion(info: DownloadInfo) {}
            override fun onDelete(info: DownloadInfo) {}
            override fun onDeleteAll() {}
            override fun onFileProgress(info: DownloadInfo) {}
        })
        // The copy gets a new id and Idle status, so it is not the stored record itself; the
        // refusal must come from the course, hour and vid it shares with the first lesson.
        DownloadManage.getInstance().prepareDownload(info.copy(id = 0, status = DownloadStatus.Idle))
        waitUntil { prepared }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_has_downloaded), message)
        // Exactly one row remains for course 1, hour 11, so the duplicate was never stored.
        assertEquals(1, offMain { dao.getCourseVideoList(1, 11, "vid-11").size })
    }

    @Test
    fun aDeletedLessonStopsFetchingAndAFailedOneCanStartAgain() {
        val manage = DownloadManage.getInstance()
        // Port 0 binds any free local port; the socket accepts the downloader's connection but
        // never answers it, which keeps the download running.
        ServerSocket(0).use { slow -> // answers nothing, so the lesson is still downloading
            slow.soTimeout = 5000
            val info = DownloadInfo(courseId = 2, courseHourId = 21, type = DownloadType.Video, vid = "http://127.0.0.1:${slow.localPort}/a.mp4")
            manage.startDownload(info)
            // accept returns only once startDownload has opened the connection, so delete is
            // called on a download that is still in progress.
            slow.accept().use { fetch ->
                manage.delete(listOf(info))
                fetch.soTimeout = 5000
                // readBytes returns only at end of stream, which comes when the downloader closes
                // the connection; with no close, the 5 s timeout throws.
                fetch.getInputStream().readBytes() // ends once the downloader lets the connection go
            }
        }

        // A path on the local server for which the download must end in Error.
        val failing = DownloadInfo(courseId = 2, courseHourId = 22, type = DownloadType.Video, vid = TestServer.server.baseUrl() + "files/none.mp4")
        manage.startDownload(failing)
        waitUntil { failing.status == DownloadStatus.Error }
        // The second start uses the same failed object, and the status is checked at once without
        // waiting, so Start has to be set during the call itself.
        manage.startDownload(failing)
        assertEquals(DownloadStatus.Start, failing.status)
    }
}
