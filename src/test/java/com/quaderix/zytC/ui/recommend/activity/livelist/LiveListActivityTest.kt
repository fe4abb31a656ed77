/*
 * Checks the reminder control on LiveListActivity rows against TestServer's store. A logged-out
 * tap, and a tap on a live that has already started, must both end in LoadStatus.ERROR with the
 * row unchanged. A logged-in tap on a live still to come must store the reminder, switch its row
 * to have_set_hint and disable it. The finally block removes the reminder again unless the user
 * already had it, so the shared store is left as it was found.
 */
package com.quaderix.zytC.ui.recommend.activity.livelist

import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.LiveListAdapter
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.ui.recommend.layOut
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_choiceness_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class LiveListActivityTest {
    private val store = TestServer.server.store()

    @Test
    fun reminderNeedsLoginAndOnlyAComingLiveTakesOne() {
        val screen = Robolectric.buildActivity(LiveListActivity::class.java).setup().get()
        waitUntil { screen.rv.rows<Course>().isNotEmpty() }
        val now = Store.now()
        // Lays the list out before every lookup so the row is bound, then finds the row's adapter
        // position by course id.
        fun hint(live: Int) = (screen.rv.adapter as LiveListAdapter).also { layOut(screen.rv) }
            .getViewByPosition(screen.rv.rows<Course>().indexOfFirst { it.id == live }, R.id.tvHint) as TextView
        fun remind(live: Int) {
            hint(live).performClick()
            // Waits for a final status, since null or LOADING means the request has not finished.
            waitUntil { screen.mViewModel.remindStatus.value.let { it != null && it != LoadStatus.LOADING } }
        }
        // Both lives are chosen from the store by time: coming starts after now, and started has
        // begun but not yet ended.
        val coming = store.lives.first { it.startTime > now }.id
        val started = store.lives.first { it.startTime <= now && now < it.endTime }.id
        remind(coming)
        assertEquals(LoadStatus.ERROR, screen.mViewModel.remindStatus.value)
        assertEquals(screen.getString(R.string.start_play_hint), hint(coming).text.toString())
        val id = loginAs("13800000002")
        // Records whether the reminder already existed, so that cleanup removes only what this
        // test added.
        val had = synchronized(store) { store.liveReminders[id].orEmpty().contains(coming) }
        try {
            remind(started)
            assertEquals(LoadStatus.ERROR, screen.mViewModel.remindStatus.value)
            remind(coming)
            assertEquals(screen.getString(R.string.have_set_hint), hint(coming).text.toString())
            assertFalse(hint(coming).isEnabled)
            assertEquals(screen.getString(R.string.start_play_hint), hint(started).text.toString())
            assertTrue(synchronized(store) { store.liveReminders[id].orEmpty().contains(coming) })
        } finally {
            if (!had) synchronized(store) { store.liveReminders[id]?.remove(coming) }
        }
    }
}
