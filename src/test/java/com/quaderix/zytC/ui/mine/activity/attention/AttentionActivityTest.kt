/*
 * Drives the subscriptions screen end to end: a fresh user is subscribed to two teachers in the
 * stub store, and the list is opened from the mine tab's attention item. Tapping a row must start
 * the teacher detail with that teacher's id. The follow button must change the store only after
 * the dialog's confirm button is pressed. One Screens instance serves every step and is closed
 * after the test.
 */
package com.quaderix.zytC.ui.mine.activity.attention

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.model.User
import com.quaderix.zytC.ui.dialog.AttentionCancelDialog
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.child
import com.quaderix.zytC.ui.mine.fragment.mine.MineFragment
import com.quaderix.zytC.ui.mine.row
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherDetailActivity
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.fragment_main_mine.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttentionActivityTest {
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    @Test
    fun g8_mySubscriptionsOpenTheTeacherAndUnsubscribeOnlyAfterConfirm() {
        val id = loginAsNewUser()
        // Two subscriptions make the list start at two rows, so a confirmed unsubscribe can be
        // seen as a drop to exactly one.
        screens.subscribe(id, 101, 103)
        val (_, mine) = screens.tab<MineFragment>(R.id.nav_mine)
        mine.tvAttention.performClick()
        // The screen is built from the intent the mine tab's click recorded, so it gets the extras
        // the app itself sends.
        val screen = screens.start(AttentionActivity::class.java, screens.started(AttentionActivity::class.java))
        val rv = screen.findViewById<RecyclerView>(R.id.rv)
        waitUntil { rv.rows<User>().size == 2 }
        val first = rv.rows<User>()[0].id
        rv.row(0).performClick()
        assertEquals(first, screens.started(TeacherDetailActivity::class.java).getIntExtra("teacher_id", 0))

        // Taps row 0's follow button, then the given dialog button, with idle after each click so
        // the dialog exists before it is looked up.
        fun unfollow(button: Int) {
            rv.row(0).findViewById<View>(R.id.tvFollow).performClick()
            idle()
            screen.child<AttentionCancelDialog>().requireView().findViewById<View>(button).performClick()
            idle()
        }
        unfollow(R.id.tvCancel)
        // Cancelling must leave no cancel status and keep the subscription in the store.
        assertNull(screen.mViewModel.cancelStatus.value)
        assertTrue(synchronized(screens.store) { screens.store.subscribed(id, first) })
        unfollow(R.id.tvConfirm)
        waitUntil { rv.rows<User>().size == 1 }
        // After confirming, the first teacher is gone and exactly one subscription of this user
        // remains.
        assertTrue(synchronized(screens.store) { !screens.store.subscribed(id, first) && screens.store.subscriptions.count { it.userId == id } == 1 })
    }
}
