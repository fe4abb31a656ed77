/*
 * Checks the countdown timers on ActivitiesActivity's limited-time rows. The list is laid out with
 * layOut so that rows bind and their timers start, and idle time must then change the tvTime text.
 * Rebinding every row to an offer that has already ended must leave have_finished with no stale
 * tick writing over it, and destroying the screen must freeze the text. The header's avatar list
 * is compared with the store's open groups.
 */
package com.quaderix.zytC.ui.recommend.activity.activities

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.ActivitiesLimitItemAdapter
import com.quaderix.zytC.idle
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.User
import com.quaderix.zytC.ui.recommend.layOut
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_choiceness_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class ActivitiesActivityTest {
    private val store = TestServer.server.store()

    @Test
    fun limitedTimeRowsCountDownUnderTheOpenGroupLeaders() {
        val screen = Robolectric.buildActivity(ActivitiesActivity::class.java).setup().get()
        waitUntil { screen.rv.rows<Course>().isNotEmpty() }
        val adapter = screen.rv.adapter as BaseQuickAdapter<*, *>
        val avatars = adapter.headerLayout!!.findViewById<RecyclerView>(R.id.rv)
        // An open group has lack > 0 and an endTime after Store.now(); each such group gets one
        // avatar.
        assertEquals(store.groups.count { it.lack > 0 && it.endTime > Store.now() }, avatars.rows<User>().size)
        layOut(screen.rv)
        idle(10)
        // Position 1 rather than 0, because the header holding the avatars takes adapter position
        // 0; the loop below uses it + 1 for the same reason.
        val time = adapter.getViewByPosition(1, R.id.tvTime) as TextView
        val left = time.text.toString()
        // Hours of at least two digits, then minutes and seconds, then a space and a label.
        assertTrue(left.matches(Regex("\\d{2,}:\\d{2}:\\d{2} .+")))
        idle(2000)
        assertNotEquals(left, time.text.toString())

        // Rows rebound to offers that have ended meanwhile show them finished, and no earlier
        // countdown writes over that.
        val limits = screen.rv.adapter as ActivitiesLimitItemAdapter
        // An end time of 0 is already past, so every rebound row has ended.
        limits.setList(limits.data.map { it.copy(activity_end_time = 0) })
        layOut(screen.rv)
        idle(2000)
        limits.data.indices.forEach {
            assertEquals(screen.getString(R.string.have_finished), (limits.getViewByPosition(it + 1, R.id.tvTime) as TextView).text.toString())
        }
    }

    @Test
    fun countdownsStopWhenTheScreenCloses() {
        val controller = Robolectric.buildActivity(ActivitiesActivity::class.java).setup()
        waitUntil { controller.get().rv.rows<Course>().isNotEmpty() }
        layOut(controller.get().rv)
        idle(10)
        val time = (controller.get().rv.adapter as BaseQuickAdapter<*, *>).getViewByPosition(1, R.id.tvTime) as TextView
        val left = time.text.toString()
        // Full teardown; over the next two seconds the captured text must not change, which shows
        // the timer stopped.
        controller.pause().stop().destroy()
        idle(2000)
        assertEquals(left, time.text.toString())
    }
}
