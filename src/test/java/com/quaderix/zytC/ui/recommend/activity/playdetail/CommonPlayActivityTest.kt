/*
 * Robolectric tests drive the course player the way a user reaches it. Each test opens a course
 * detail page, clicks a play button there, and builds CommonPlayActivity from the intent that
 * click started. Assertions then read the player's state, lesson title, seek bar and dialogs, and
 * compare them with the shared stub store behind the test server and with the Room database.
 * Overlay drawing is allowed before every test so the floating-window path can run, and the
 * database singleton is closed after each one. Long idle calls let the player run for a stretch of
 * playback time.
 */
package com.quaderix.zytC.ui.recommend.activity.playdetail

import android.app.ActivityManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.IPlayer
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.CommentMsgAdapter
import com.quaderix.zytC.custom.floatview.FloatingWindowService
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.offMain
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.dialog.AuditionHintDialog
import com.quaderix.zytC.ui.dialog.CommentDialog
import com.quaderix.zytC.ui.dialog.CourseListDialog
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.app
import com.quaderix.zytC.ui.recommend.activity.coursedetail.launch
import com.quaderix.zytC.ui.recommend.activity.coursedetail.openDetail
import com.quaderix.zytC.ui.recommend.activity.coursedetail.shown
import com.quaderix.zytC.ui.recommend.activity.coursedetail.started
import com.quaderix.zytC.ui.recommend.activity.coursedetail.startedClass
import com.quaderix.zytC.ui.recommend.activity.coursedetail.store
import com.quaderix.zytC.ui.recommend.activity.coursedetail.toast
import com.quaderix.zytC.ui.recommend.activity.pay.OrderInfoActivity
import com.quaderix.zytC.waitUntil
import com.willy.ratingbar.ScaleRatingBar
import kotlinx.android.synthetic.main.activity_common_play.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class CommonPlayActivityTest {
    /**
     * Lets the app pass its check for drawing over other apps, which the floating-player test
     * needs before the player is left.
     */
    @Before
    fun allowOverlay() = ShadowSettings.setCanDrawOverlays(true)

    /**
     * Closes the database singleton so no open database is carried from one test into the next.
     */
    @After
    fun closeDatabase() = AppDatabase.closeDatabase()

    /**
     * Gives the lesson names in play order: groups in order, then the items inside each group,
     * with the group rows themselves left out. So lessons(1)[3] is the second lesson of the second
     * unit.
     */
    private fun lessons(courseId: Int) = store.course(courseId).groups.flatMap { it.items }.map { it.name }

    /** The player as the detail page starts it through its button [buttonId]. */
    private fun play(courseId: Int, buttonId: Int = R.id.ivPlay): ActivityController<CommonPlayActivity> {
        // The player is started through the detail page, not built from a hand-made intent, so the
        // extras are exactly what the detail page sends.
        val detail = openDetail(courseId)
        detail.findViewById<View>(buttonId).performClick()
        // started(detail) is the intent the click above fired. setup and visible attach the views
        // so clicks and layout work.
        val player = Robolectric.buildActivity(CommonPlayActivity::class.java, started(detail)).setup().visible()
        // An empty title means the course data has not reached the player yet, so the test waits
        // for it before returning.
        waitUntil { player.get().tvName.text.isNotEmpty() }
        return player
    }

    private val CommonPlayActivity.state get() = playerView.playerState

    @Test
    fun playAFreeLessonPauseResumeChooseFromTheListAndTurnFullScreen() { // D6
        val controller = play(1)
        val player = controller.get()
        // Lets the first lesson play for 14 seconds, so the progress check after the next lesson
        // starts can tell a restart from a carried-over position.
        idle(14_000)
        assertEquals(lessons(1)[0], player.tvName.text.toString())
        assertEquals(IPlayer.started, player.state)
        player.ivPlay.performClick()
        assertEquals(IPlayer.paused, player.state)
        player.ivPlay.performClick()
        assertEquals(IPlayer.started, player.state)
        player.ivNext.performClick()
        assertEquals(lessons(1)[1], player.tvName.text.toString())
        idle(1000)
        assertTrue(player.sb.progress < 14_000) // the next lesson starts at 0, not where the last one was
        player.tvMoreCourse.performClick()
        idle(100)
        // Robolectric gives the dialog's list no size of its own, so it is measured and laid out
        // by hand at 1000 by 3000 pixels, which is enough to bind rows up to position 5.
        val list = player.shown<CourseListDialog>().requireView().findViewById<RecyclerView>(R.id.rvCourse)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        // Positions 0 to 5 are unit, lesson, lesson, unit, lesson, lesson, so position 5 is the
        // fourth lesson, lessons(1)[3], because lessons skips the unit rows.
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick() // rows: unit, 2 lessons, unit, 2 lessons
        idle()
        assertEquals(lessons(1)[3], player.tvName.text.toString())
        // a rotation: the same configuration turned to landscape, as the system hands it on
        controller.configurationChange(Configuration(player.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
            // The also block swaps the two values: the width takes the old height, then the height
            // takes the old width.
            screenWidthDp = screenHeightDp.also { screenHeightDp = screenWidthDp }
        })
        idle()
        // The same activity instance proves the player handled the rotation itself instead of
        // being recreated, so the lesson chosen before the rotation is kept.
        assertSame(player, controller.get())
        assertEquals(lessons(1)[3], player.tvName.text.toString())
        // In landscape the bottom bar and the title bar are hidden.
        assertEquals(View.GONE, player.llBottom.visibility)
        assertEquals(View.GONE, player.clTitle.visibility)
    }

    @Test
    fun anEndedLessonAdvancesToTheNextFromItsStartAndTheLastReplays() { // D6
        val player = play(14).get()
        // 61 seconds is long enough for a lesson of course 14 to end, and the player moves on to
        // the next lesson by itself.
        idle(61_000)
        assertEquals(lessons(14)[1], player.tvName.text.toString())
        assertEquals(IPlayer.started, player.state)
        idle(61_000)
        // The second lesson is the last, so its end leaves the player in completion rather than
        // moving on.
        assertEquals(IPlayer.completion, player.state)
        // A tap on play after completion starts the last lesson again.
        player.ivPlay.performClick()
        idle(1000)
        assertEquals(IPlayer.started, player.state)
    }

    @Test
    fun playingRecordsStudyHistoryAndDailyPlayDuration() { // D7
        val player = play(9).get()
        val firstLesson = store.course(9).groups[0].items[0].id
        val history = AppDatabase.getInstance().studyHistoryDao()
        idle(1000)
        // The database is read off the main thread. The wait ends once a row ties course 9 to the
        // id of its first lesson.
        waitUntil { offMain { runBlocking { history.getAllStudyHistory() } }.any { it.courseId == 9 && it.courseHourId == firstLesson } }
        // Lets a little real time pass before the pause on the next line ends the play span.
        Thread.sleep(20)
        player.ivPlay.performClick()
        // Today's date in the same yyyy-MM-dd form the duration query is keyed by.
        val today = android.text.format.DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString()
        val durations = AppDatabase.getInstance().playDurationDao()
        // Any positive total for today shows the play span was recorded.
        waitUntil { offMain { runBlocking { durations.getDurationsByFormat(today) } }.sumOf { it.playDuration } > 0 }
    }

    @Test
    fun previousAtTheFirstAndNextAtTheLastLessonOnlyHint() {
        val player = play(14).get()
        // At the first lesson, previous only shows a toast and the title stays the same.
        player.ivLast.performClick()
        assertEquals(player.getString(R.string.first_course), toast())
        assertEquals(lessons(14)[0], player.tvName.text.toString())
        player.ivNext.performClick()
        // Course 14 has two lessons, so the second next is already past the last one and only
        // hints.
        player.ivNext.performClick()
        assertEquals(player.getString(R.string.last_course), toast())
        assertEquals(lessons(14)[1], player.tvName.text.toString())
    }

    @Test
    fun auditionOfAnUnboughtCourseStopsAtLockedLessonsAndAtTheEndOfTheFreeOne() {
        // tvTry starts an audition rather than full play, which is what makes the lessons after
        // the free one locked.
        val player = play(2, R.id.tvTry).get()
        assertEquals(lessons(2)[0], player.tvName.text.toString())
        // Moving to a locked lesson keeps the free lesson, pauses the player and opens the
        // audition hint dialog.
        player.ivNext.performClick()
        idle()
        assertEquals(lessons(2)[0], player.tvName.text.toString())
        assertEquals(IPlayer.paused, player.state)
        player.shown<AuditionHintDialog>().requireView().findViewById<View>(R.id.ivClose).performClick()
        idle()
        player.ivPlay.performClick()
        // Playing the free lesson to its end shows the audition hint again, and its study button
        // starts the order page for this course.
        idle(61_000)
        assertEquals(IPlayer.completion, player.state)
        player.shown<AuditionHintDialog>().requireView().findViewById<View>(R.id.tvStudy).performClick()
        val order = started(player)!!
        assertEquals(OrderInfoActivity::class.java.name, order.component!!.className)
        assertEquals(2, order.getIntExtra("order_course_id", 0))
    }

    @Test
    fun commentDialogChecksRatingAndTextThenPostsAndListsTheComment() { // D8
        val player = play(9).get()
        player.tvBottom.performClick()
        // Without a login, the comment button opens the login screen instead of the dialog.
        assertEquals(EnterActivity::class.java.name, startedClass(player))
        loginAs("13800000001")
        player.tvBottom.performClick()
        idle()
        val dialog = player.shown<CommentDialog>().requireView()
        val submit = dialog.findViewById<View>(R.id.tvSubmit)
        // The checks run in order: the rating first, then the text. Each empty field gives its own
        // toast, and nothing is posted.
        submit.performClick()
        assertEquals(player.getString(R.string.please_select_rate), toast())
        dialog.findViewById<ScaleRatingBar>(R.id.ratingBar).rating = 4f
        submit.performClick()
        assertEquals(player.getString(R.string.please_input_comment), toast())
        // The nanosecond suffix makes the text unique, so comments left in the shared store by
        // other tests cannot match it.
        val text = "讲得清楚，受益匪浅 " + System.nanoTime()
        dialog.findViewById<EditText>(R.id.edit).setText(text)
        submit.performClick()
        waitUntil { (player.rvComment.adapter as CommentMsgAdapter).data.any { it.comment == text } }
        assertTrue(store.comments.any { it.course == 9 && it.score == 4 && it.comment == text })
    }

    @Test
    fun commentListLoadsItsNextPageAlsoAfterAFailedTry() { // D8
        TestServer.server
        synchronized(store) {
            // Adds 25 comments for course 21 with falling times, so their order is fixed. The
            // store is locked because the server reads it from its own threads.
            repeat(25) { i -> store.comments.add(Store.Comment().apply { id = store.nextId++; course = 21; nickname = "学员$i"; score = 5; comment = "第${i}条"; time = Store.now() - i }) }
        }
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The live network info is kept so it can be put back after the drop.
        val connected = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val detail = openDetail(21)
        detail.ivPlay.performClick()
        val player = Robolectric.buildActivity(CommonPlayActivity::class.java, started(detail)).setup().visible().get()
        // the connection drops once the first page is shown, so the next one fails
        player.mViewModel.commentListData.observe(player) { network.setActiveNetworkInfo(null) }
        waitUntil { player.mViewModel.commentListData.value != null }
        // This first load-more runs while there is no network, so it fails.
        player.mViewModel.loadMoreList(21)
        idle()
        network.setActiveNetworkInfo(connected)
        player.mViewModel.loadMoreList(21) // the retry
        val total = store.comments.count { it.course == 21 }
        // All comments of the course arrive, and the distinct-id count equal to the total shows
        // the retry neither skipped nor repeated a page.
        waitUntil { (player.rvComment.adapter as CommentMsgAdapter).data.size == total }
        assertEquals(total, (player.rvComment.adapter as CommentMsgAdapter).data.map { it.id }.toSet().size)
    }

    @Test
    fun leavingThePlayerShowsTheFloatingPlayerWhoseTapReopensIt() { // D9
        // Resets the shared playing flag, which outlives single tests, so the final check reflects
        // this test only.
        PlayingInfo.getInstance().isPlaying.value = false
        val controller = play(14)
        // Takes started services one by one until the floating-window service turns up; first
        // throws if it never does.
        val request = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == FloatingWindowService::class.java.name }
        // Builds the service from the player's own request and delivers its start command, as the
        // system would.
        val service = Robolectric.buildService(FloatingWindowService::class.java, request).create().startCommand(0, 1)
        // Robolectric keeps no list of running services: record the one the player started
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setServices(listOf(ActivityManager.RunningServiceInfo().apply { this.service = request.component }))
        // Five seconds of play, so the reopened player can be shown to resume from there rather
        // than from zero.
        idle(5_000)
        // Leaving the player is what brings up the floating window.
        controller.pause().stop().destroy()
        idle(500)
        val float = service.get().tvCourseName!!
        assertEquals(View.VISIBLE, float.rootView.visibility)
        assertEquals(lessons(14)[0], float.text.toString())
        assertEquals(IPlayer.started, service.get().playerView!!.playerState)
        val history = AppDatabase.getInstance().studyHistoryDao()
        // Empties the study history so that any rows found later come from the reopened player.
        offMain { runBlocking { history.deleteAll() } }
        float.rootView.performClick()
        idle()
        // The tap on the floating window starts the player again, and launch builds it from that
        // intent.
        val reopened = launch<CommonPlayActivity>(shadowOf(app).nextStartedActivity)
        waitUntil { reopened.tvName.text.toString() == lessons(14)[0] }
        idle(1000)
        // The reopened player continues from the floating player's position of at least five
        // seconds.
        assertTrue(reopened.sb.progress >= 5_000)
        assertEquals(14, reopened.mViewModel.detailData.value!!.id)
        // the reopened player keeps the study history and the comments of the course it plays
        waitUntil { offMain { runBlocking { history.getAllStudyHistory() } }.isNotEmpty() }
        assertEquals(listOf(14), offMain { runBlocking { history.getAllStudyHistory() } }.map { it.courseId }.distinct())
        loginAs("13800000001")
        reopened.tvBottom.performClick()
        idle()
        val dialog = reopened.shown<CommentDialog>().requireView()
        dialog.findViewById<ScaleRatingBar>(R.id.ratingBar).rating = 5f
        val text = "悬浮窗回来后的评论 " + System.nanoTime()
        dialog.findViewById<EditText>(R.id.edit).setText(text)
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        waitUntil { (reopened.rvComment.adapter as CommentMsgAdapter).data.any { it.comment == text } }
        assertEquals(false, PlayingInfo.getInstance().isPlaying.value)
        // Tears down the service built by hand above.
        service.destroy()
    }
}
