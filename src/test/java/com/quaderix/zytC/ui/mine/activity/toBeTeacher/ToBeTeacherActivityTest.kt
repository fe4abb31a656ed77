/*
 * Walks the become-teacher flow: from the Mine tab's teacher link to the agreement screen, which
 * refuses to go on until the user agrees, and then to the application form. The form must check
 * its fields in a fixed order with one toast each, and must refuse a wrong SMS code without
 * storing an application. Codes are read from the server's outbox after the form requests one.
 * Results are checked against the store's teacherApplications list and the user's auth.
 */
package com.quaderix.zytC.ui.mine.activity.toBeTeacher

import android.content.Intent
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.mine.fragment.mine.MineFragment
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_teacher_agreement.*
import kotlinx.android.synthetic.main.activity_to_be_teacher.*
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToBeTeacherActivityTest {
    /**
     * A getter, so every access reads the current server store.
     */
    private val store get() = TestServer.server.store()

    private fun openForm() = buildActivity(ToBeTeacherActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ToBeTeacherActivity::class.java)).setup().get()

    /** Asks for a code the way the form does and returns the one the stand-in server sent. */
    private fun requestCode(form: ToBeTeacherActivity): String {
        // The outbox size before the click, so a newly sent message is detected even when earlier
        // ones exist.
        val sent = synchronized(store) { store.outbox.size }
        form.tvCode.performClick()
        // Waits for a new outbox entry and for the code button to become disabled after the send.
        waitUntil { synchronized(store) { store.outbox.size > sent } && !form.tvCode.isEnabled }
        // The code is looked up by the phone typed into the form, so etPhone must be filled before
        // this is called.
        return TestServer.server.lastCode(form.etPhone.text.toString())
    }

    @Test
    fun h1_becomeTeacherFromMinePageThroughAgreementAndForm() {
        val userId = loginAsNewUser()
        val main = buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav).selectedItemId = R.id.nav_mine
        // The view is looked up on every call because the fragment's view exists only after the
        // tab switch.
        val mine = { main.supportFragmentManager.fragments.first { it is MineFragment }.requireView().findViewById<TextView>(R.id.tvTeacher) }
        waitUntil { mine().text.toString() == "成为讲师" }
        mine().performClick()
        val agreement = buildActivity(TeacherAgreementActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitUntil { agreement.tvContent.text.isNotEmpty() }
        agreement.tvNext.performClick()
        // Pressing next before agreeing shows a toast and starts no activity.
        assertEquals("请先阅读并同意服务协议", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(agreement).nextStartedActivity)
        agreement.tvAgree.performClick()
        agreement.tvNext.performClick()
        val form = buildActivity(ToBeTeacherActivity::class.java, shadowOf(agreement).nextStartedActivity).setup().get()

        form.etName.setText("次仁")
        form.etIdNo.setText("540102199001011234")
        form.etPhone.setText("13712345678")
        // The phone is already set, which requestCode needs in order to look up the code.
        form.etCode.setText(requestCode(form))
        form.tvCommit.performClick()
        waitUntil { form.isFinishing }
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast())
        val application = synchronized(store) { store.teacherApplications.last() }
        assertEquals(listOf(userId, "次仁", "540102199001011234", "13712345678"),
            listOf(application.userId, application.realName, application.card, application.mobile))
        // The user's auth in the store is 1 after the application is submitted.
        assertEquals(1, synchronized(store) { store.usersById[userId]!!.auth })
    }

    @Test
    fun h1_formChecksNameIdPhoneCodeInOrderAndAWrongCodeIsRefused() {
        val userId = loginAsNewUser()
        val form = openForm()
        // Clicks commit, idles, and returns the latest toast, so each missing field can be checked
        // in turn.
        val commitToast = { form.tvCommit.performClick(); idle(); ShadowToast.getTextOfLatestToast() }
        assertEquals("请输入真实姓名", commitToast())
        form.etName.setText("次仁")
        assertEquals("请输入身份证号", commitToast())
        form.etIdNo.setText("540102199001011234")
        form.tvCode.performClick()
        // The code button checks the phone field too and shows the same prompt.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertEquals("请输入手机号", commitToast())
        form.etPhone.setText("13712345678")
        assertEquals("请输入验证码", commitToast())

        // Picks a code that differs from the one sent: 111111 if 000000 was sent, otherwise
        // 000000.
        form.etCode.setText(if (requestCode(form) == "000000") "111111" else "000000")
        form.tvCommit.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }
        assertFalse(form.isFinishing)
        // No application was stored for this user.
        assertTrue(synchronized(store) { store.teacherApplications.none { it.userId == userId } })
    }
}
