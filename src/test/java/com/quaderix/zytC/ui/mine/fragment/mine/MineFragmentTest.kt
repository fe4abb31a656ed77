/*
 * Drives the Mine tab through Screens, whose store the tests seed and inspect directly, and checks
 * the tab's header against that store. One test seeds a new user with 120 points and 100 unread
 * messages. It then checks that the bubble caps at "99+", that the teacher row routes by the
 * user's role, and that marking the messages read hides the bubble after a pause and resume. The
 * other test checks that the first sign-in of a day adds 5 points and shows SignDialog, while a
 * second tap skips the dialog and opens ScoreActivity with the unchanged score.
 */
package com.quaderix.zytC.ui.mine.fragment.mine

import android.view.View
import com.quaderix.zytC.R
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.dialog.SignDialog
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.activity.score.ScoreActivity
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherActivity
import com.quaderix.zytC.ui.mine.activity.toBeTeacher.TeacherAgreementActivity
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.fragment_main_mine.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private val screens = Screens()
    /**
     * Shared with Screens, so whatever is seeded here is what the app reads; every change below is
     * made while holding its lock.
     */
    private val store = screens.store

    /**
     * Releases Screens after every test.
     */
    @After
    fun tearDown() = screens.close()

    /**
     * Strips the my_score_ prefix and keeps the number, so prefix + "120" reads as "120" and the
     * assertions compare plain numbers.
     */
    private fun score(mine: MineFragment) = mine.tvScore.text.toString().removePrefix(mine.getString(R.string.my_score_))

    @Test
    fun g1_headerShowsNameScoreTeacherRowAndUnreadBubble() {
        val id = loginAsNewUser(integral = 120.0)
        // 100 unread messages are more than two digits can show, so the bubble must display the
        // capped "99+" label.
        synchronized(store) { repeat(100) { store.addMessage(id, 0, "通知", null, null, 0.0, null) } }
        val (_, mine) = screens.tab<MineFragment>(R.id.nav_mine)
        waitUntil { mine.tvMessageBubble.visibility == View.VISIBLE }
        assertEquals("99+", mine.tvMessageBubble.text.toString())
        assertEquals("新用户", mine.tvName.text.toString())
        assertEquals("120", score(mine))
        assertEquals(mine.getString(R.string.to_be_teacher), mine.tvTeacher.text.toString())
        mine.tvTeacher.performClick()
        screens.started(TeacherAgreementActivity::class.java)

        synchronized(store) { store.messages.filter { it.userId == id }.forEach { it.read = true } }
        // The pause and resume gives the fragment its chance to read the unread count again after
        // the store changed behind it.
        screens.controllers.first().pause().resume()
        waitUntil { mine.tvMessageBubble.visibility == View.GONE }

        // A second account, whose tab must show the i_am_a_teacher row and route to
        // TeacherActivity instead of the agreement.
        loginAs("13900000101")
        val (_, teacher) = screens.tab<MineFragment>(R.id.nav_mine)
        waitUntil { teacher.tvTeacher.text == teacher.getString(R.string.i_am_a_teacher) }
        teacher.tvTeacher.performClick()
        screens.started(TeacherActivity::class.java)
    }

    @Test
    fun g1_signInOnceADayAddsPointsThenGoesStraightToTheScoreScreen() {
        val id = loginAsNewUser(integral = 10.0)
        val (_, mine) = screens.tab<MineFragment>(R.id.nav_mine)
        waitUntil { score(mine) == "10" }
        mine.tvSign.performClick()
        waitUntil { mine.childFragmentManager.fragments.any { it is SignDialog } }
        // 10 + 5: the first sign-in of the day adds 5 points in the store before the displayed
        // score catches up.
        assertEquals(15.0, screens.user(id).integral, 0.0)
        waitUntil { score(mine) == "15" }
        val sign = mine.childFragmentManager.fragments.filterIsInstance<SignDialog>().single()
        sign.requireView().findViewById<View>(R.id.tvViewScore).performClick()
        assertEquals(15.0, screens.started(ScoreActivity::class.java).getDoubleExtra("score", 0.0), 0.0)
        sign.dismiss()

        // A second tap on the same day shows no dialog and adds no points, and goes straight to
        // ScoreActivity carrying the current 15.
        mine.tvSign.performClick()
        assertEquals(15.0, screens.started(ScoreActivity::class.java).getDoubleExtra("score", 0.0), 0.0)
        assertEquals(15.0, screens.user(id).integral, 0.0)
        assertTrue(mine.childFragmentManager.fragments.none { it is SignDialog })
    }
}
