/*
 * Opens the help screen and checks three things. Its question titles must match the store's help
 * entries in order. Tapping the first opens the answer screen with the stored title and content.
 * The service row then shows the stored contact phone in a call dialog.
 */
package com.quaderix.zytC.ui.mine.activity.help

import android.Manifest
import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.idle
import com.quaderix.zytC.model.Question
import com.quaderix.zytC.ui.dialog.SettingCallDialog
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.child
import com.quaderix.zytC.ui.mine.row
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_common_problem.*
import kotlinx.android.synthetic.main.activity_problem_detail.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonProblemActivityTest {
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    @Test
    fun g6_helpListsQuestionsOpensAnAnswerAndOffersTheServicePhone() {
        val help = screens.start(CommonProblemActivity::class.java)
        val questions = synchronized(screens.store) { screens.store.help.map { it.title } }
        // The wait also covers the contact phone, so it has loaded before the service row is
        // tapped.
        waitUntil { help.rv.rows<Question>().map { it.title } == questions && help.mViewModel.contactsPhoneData.value != null }
        help.rv.row(0).performClick()
        val answer = screens.start(ProblemDetailActivity::class.java, screens.started(ProblemDetailActivity::class.java))
        assertEquals(questions[0], answer.tvProblem.text.toString().trim())
        // Both answer texts are trimmed before comparing, so surrounding whitespace in the layout
        // does not matter.
        assertEquals(synchronized(screens.store) { screens.store.help[0].content }, answer.tvContent.text.toString().trim())

        // The call permission is granted before the service row is tapped.
        shadowOf(screens.app).grantPermissions(Manifest.permission.CALL_PHONE)
        help.llService.performClick()
        idle()
        val phone = synchronized(screens.store) { screens.store.contactPhone }
        // endsWith lets the dialog put other text in front of the number.
        assertTrue(help.child<SettingCallDialog>().requireView().findViewById<TextView>(R.id.tvPhoneNum).text.endsWith(phone))
    }
}
