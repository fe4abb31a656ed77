/*
 * Walks the login flows through their real activities under Robolectric: the terms links and the
 * close button, SMS code login, phone number checks, the code countdown and resend, a wrong code,
 * one-key login, and WeChat login that binds a phone and later logs straight in. The helpers
 * record every ActivityController so that tearDown can close them in reverse order. They read the
 * started-activity queue, and they carry one phone number through PhoneActivity and CodeActivity,
 * handing each result back by hand. Outcomes are checked in the "sp_key" preferences and in the
 * server's store, and every store read is taken under the store's own monitor.
 */
package com.quaderix.zytC.ui.login

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.google.gson.Gson
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.idle
import com.quaderix.zytC.model.User
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.login.code.CodeActivity
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.mine.activity.setting.AgreementActivity
import com.quaderix.zytC.waitUntil
import com.quaderix.zytC.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_code.*
import kotlinx.android.synthetic.main.activity_enter.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("sp_key", 0)
    private val server = TestServer.server
    /**
     * Every activity built through start is recorded here, so that tearDown and close can find it
     * again.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * setup() takes the activity through create, start and resume, so its views and observers are
     * live when it is returned.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /**
     * Matches by identity; first throws if the activity was not built through start.
     */
    private fun close(activity: Activity) = controllers.first { it.get() === activity }.close()

    /**
     * Calls nextStartedActivity until it returns null and keeps the first intent whose component
     * is type. Any intents before it are consumed and lost, so with a queue of [Agreement, Main],
     * asking for Main also drops Agreement. It throws if no intent matches.
     */
    private fun nextStarted(type: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == type.name }

    /**
     * The code view must hold exactly one EditText child, or single() throws.
     */
    private fun codeInput(code: CodeActivity) = code.codeView.children.filterIsInstance<EditText>().single()

    /**
     * When no user is stored, Gson yields null for the empty string and the non-null return type
     * makes the call throw.
     */
    private fun storedUser(): User = Gson().fromJson(prefs.getString("sp_key_user_info", ""), User::class.java)

    /**
     * Null when no token is stored or the server has no owner for it; otherwise the id of the user
     * the token belongs to.
     */
    private fun tokenOwner(): Int? = synchronized(server.store()) { server.store().tokens[prefs.getString("sp_key_token", "")] }

    /** Types [number] on the phone screen, enters the SMS code the server sent, and hands CodeActivity's answer back. */
    private fun confirmByCode(phone: PhoneActivity, number: String, codeType: Int) {
        phone.findViewById<EditText>(R.id.etPhone).setText(number)
        phone.findViewById<View>(R.id.btnSendCode).performClick()
        // Robolectric records the start for result but does not launch it, so CodeActivity is
        // started by hand with the same intent.
        val request = shadowOf(phone).nextStartedActivityForResult
        assertEquals(codeType, request.intent.getIntExtra(CodeActivity.CODE_TYPE, 0))
        val code = start(CodeActivity::class.java, request.intent)
        // The send button turns disabled once a code has gone out, and only after that does
        // lastCode hold this number's code.
        waitUntil { !code.tvSend.isEnabled }
        codeInput(code).setText(server.lastCode())
        // idle(100) runs between checks so that the work posted by the code check can reach
        // finish().
        waitUntil { idle(100); code.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(code).resultCode)
        // PhoneActivity gets CodeActivity's OK result by hand, since Robolectric does not deliver
        // it.
        shadowOf(phone).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(phone.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(phone).resultCode)
    }

    @After
    fun tearDown() {
        // Closes in reverse start order; runCatching keeps one failing close from skipping the
        // others or the database close.
        controllers.reversed().forEach { runCatching { it.close() } }
        AppDatabase.closeDatabase()
    }

    @Test
    fun b1_loginScreenOpensTermsAndPrivacyAndCloseCancels() {
        val enter = start(EnterActivity::class.java, Intent().putExtra("need_result", true))
        val text = enter.tvAgree.text as Spanned
        // Sorted by start offset so that the two links are clicked in the order they appear in the
        // text. The first link must open AgreementActivity with type 5 and the second with type 6.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf(5, 6), links.map {
            it.onClick(enter.tvAgree)
            nextStarted(AgreementActivity::class.java).getIntExtra("agreement_type", 0)
        })
        enter.ivClose.performClick()
        assertTrue(enter.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(enter).resultCode)
    }

    @Test
    fun b2_smsCodeLoginStoresTokenAndUserAndAnswersTheCaller() {
        val enter = start(EnterActivity::class.java, Intent().putExtra("need_result", true))
        enter.btnCodeLogin.performClick()
        val request = shadowOf(enter).nextStartedActivityForResult
        assertEquals(PhoneActivity.TYPE_LOGIN, request.intent.getIntExtra("phone_type", 0))
        val phone = start(PhoneActivity::class.java, request.intent)
        // The same PhoneActivity shows the login title for TYPE_LOGIN; the bind case below expects
        // the bind title instead.
        assertEquals(app.getString(R.string.login), phone.findViewById<TextView>(R.id.tvTitle).text.toString())
        confirmByCode(phone, "13777000001", CodeActivity.TYPE_LOGIN_CODE)
        assertEquals("13777000001", storedUser().mobile)
        // The stored token must belong to the stored user, so both were saved by the same login.
        assertEquals(storedUser().id, tokenOwner())
        // EnterActivity must pass the phone screen's OK on to its own caller.
        shadowOf(enter).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(enter.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(enter).resultCode)
    }

    @Test
    fun b2_phoneScreenRefusesEmptyAndShortNumbers() {
        val phone = start(PhoneActivity::class.java, Intent().putExtra("phone_type", PhoneActivity.TYPE_LOGIN))
        val send = phone.findViewById<View>(R.id.btnSendCode)
        send.performClick()
        assertEquals(app.getString(R.string.input_phone_num), ShadowToast.getTextOfLatestToast())
        // Ten digits: filled in but still refused, with a different toast than the empty field.
        phone.findViewById<EditText>(R.id.etPhone).setText("1380000000")
        send.performClick()
        assertEquals(app.getString(R.string.input_right_phone_num), ShadowToast.getTextOfLatestToast())
        // Neither refusal starts the code screen.
        assertNull(shadowOf(phone).nextStartedActivity)
    }

    @Test
    fun b2_codeScreenCountsDownResendsAndRefusesAWrongCode() {
        val store = server.store()
        val code = start(CodeActivity::class.java, Intent().putExtra(CodeActivity.CODE_TYPE, CodeActivity.TYPE_LOGIN_CODE)
            .putExtra(CodeActivity.PHONE_NUM, "13800000002"))
        // The screen sends a code as soon as it starts, so the outbox count below already includes
        // that first code.
        waitUntil { !code.tvSend.isEnabled }
        val issued = synchronized(store) { store.outbox.size }
        // After 30 s the countdown is still running. Another 31 s, 61 s in all, must end it and
        // restore the resend label.
        idle(30_000)
        assertFalse(code.tvSend.isEnabled)
        assertTrue(code.tvSend.text.endsWith(app.getString(R.string.regain)))
        idle(31_000)
        assertTrue(code.tvSend.isEnabled)
        assertEquals(app.getString(R.string.resent_code), code.tvSend.text.toString())
        code.tvSend.performClick()
        waitUntil { !code.tvSend.isEnabled }
        // One resend adds exactly one message to the outbox.
        assertEquals(issued + 1, synchronized(store) { store.outbox.size })

        // Chooses a code that is sure to differ from the one last issued: 111111 if that code was
        // 000000, otherwise 000000.
        codeInput(code).setText(if (server.lastCode() == "000000") "111111" else "000000")
        waitUntil { code.mViewModel.loginByCodeStatus.value == LoadStatus.ERROR }
        // The toast shows the server's error text unchanged.
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast())
        assertFalse(code.isFinishing)
        // A refused code stores no token.
        assertNull(prefs.getString("sp_key_token", null))
    }

    @Test
    fun b3_oneKeyLoginNeedsASimAndThenOpensMain() {
        val enter = start(EnterActivity::class.java)
        // Counted first, so that exactly one new toast can be asserted after the click.
        val toasts = ShadowToast.shownToastCount()
        enter.btnOneKeyLogin.performClick()
        idle()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.not_sim_card), ShadowToast.getTextOfLatestToast())
        assertFalse(enter.isFinishing)

        // With this property set, the same click must go through and finish the screen.
        System.setProperty("numberauth.phone", "13777000005")
        try {
            enter.btnOneKeyLogin.performClick()
            waitUntil { enter.isFinishing }
        } finally {
            // Cleared in finally, so the property does not carry over even when the wait fails.
            System.clearProperty("numberauth.phone")
        }
        // Throws unless MainActivity was among the started activities.
        nextStarted(MainActivity::class.java)
        assertEquals("13777000005", storedUser().mobile)
        assertEquals(storedUser().id, tokenOwner())
    }

    @Test
    fun b4_weChatLoginBindsAPhoneForANewUserAndLogsAReturningOneIn() {
        val enter = start(EnterActivity::class.java, Intent().putExtra("need_result", true))
        enter.ivWxLogin.performClick()
        // The WXEntryActivity intent is kept as answer and replayed later for the returning login.
        val answer = nextStarted(WXEntryActivity::class.java)
        assertTrue(start(WXEntryActivity::class.java, answer).isFinishing)
        var request: ShadowActivity.IntentForResult? = null
        // Each poll drains the activity's for-result queue until a PhoneActivity request shows up;
        // other requests are dropped.
        waitUntil {
            request = generateSequence { shadowOf(enter).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == PhoneActivity::class.java.name }
            request != null
        }
        val bind = request!!.intent
        assertEquals(PhoneActivity.TYPE_BIND, bind.getIntExtra("phone_type", 0))
        assertNotNull(bind.getStringExtra("weChatLoginToken"))
        val phone = start(PhoneActivity::class.java, bind)
        assertEquals(app.getString(R.string.bind_phone), phone.findViewById<TextView>(R.id.tvTitle).text.toString())
        confirmByCode(phone, "13777000004", CodeActivity.TYPE_BIND_CODE)
        // The server's user for the bound number must now carry a WeChat openid, and the token
        // must be this user's.
        val user = synchronized(server.store()) { server.store().userByMobile("13777000004") }
        assertNotNull(user.wechatOpenid)
        assertEquals(user.id, tokenOwner())
        shadowOf(enter).receiveResult(bind, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(enter).resultCode)

        // after a log-out the same WeChat identity logs straight in
        close(enter)
        // Closing the screen and clearing the preferences acts as a log-out while the server keeps
        // the binding.
        prefs.edit().clear().commit()
        val again = start(EnterActivity::class.java)
        // Replaying the same answer intent must log in directly: the screen finishes, Main opens
        // and the token belongs to the same user as before.
        start(WXEntryActivity::class.java, answer)
        waitUntil { again.isFinishing }
        nextStarted(MainActivity::class.java)
        assertEquals(user.id, tokenOwner())
        assertEquals("13777000004", storedUser().mobile)
    }
}
