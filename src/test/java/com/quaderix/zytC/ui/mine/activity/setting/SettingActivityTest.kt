/*
 * Covers the settings screen against the test server: WeChat bind and unbind, the two-step phone
 * change through code screens, the contact, about, language and cache rows, log-out, and account
 * deletion. Each test logs in a new user and starts settings with wechat_bind_status false. It
 * then follows the intents each screen started, launching the next activity by hand through
 * Screens. Login state is read from the sp_key preferences, where sp_key_token must be gone after
 * log-out.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.quaderix.zytC.R
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.dialog.ConfirmHintDialog
import com.quaderix.zytC.ui.dialog.ProgressDialogFragment
import com.quaderix.zytC.ui.dialog.SettingCallDialog
import com.quaderix.zytC.ui.login.code.CodeActivity
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.child
import com.quaderix.zytC.waitUntil
import com.quaderix.zytC.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_code.*
import kotlinx.android.synthetic.main.activity_modify_phone.*
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val screens = Screens()
    /**
     * This is the preferences file that holds the token. Tests check for the token key to tell a
     * logged-in state from a logged-out one.
     */
    private val prefs = screens.app.getSharedPreferences("sp_key", 0)

    @After
    fun tearDown() = screens.close()

    /**
     * The false extra starts every test from the unbound WeChat state that the first test asserts.
     */
    private fun settings() = screens.start(SettingActivity::class.java,
        android.content.Intent(screens.app, SettingActivity::class.java).putExtra("wechat_bind_status", false))

    /** Waits for the code screen to have sent its SMS code, then types [code]. */
    private fun enter(screen: CodeActivity, code: () -> String) {
        // The send button is disabled once the code is requested, and the progress dialog is gone
        // once the request is over. Only then is the code read.
        waitUntil { !screen.findViewById<View>(R.id.tvSend).isEnabled && screen.supportFragmentManager.fragments.none { it is ProgressDialogFragment } }
        // single() fails the test unless codeView holds exactly one EditText. The code lambda is
        // called only after the wait, so it reads the code the server just recorded.
        screen.codeView.children.filterIsInstance<EditText>().single().setText(code())
    }

    @Test
    fun g4_weChatBindsThroughTheSdkAndUnbindsAfterConfirm() {
        val id = loginAsNewUser()
        val settings = settings()
        assertEquals(settings.getString(R.string.not_bind), settings.tvWxStatus.text.toString())
        settings.llBindWx.performClick()
        // Starts WXEntryActivity with the intent the bind row sent it, which lets the bind reach
        // the server.
        screens.start(WXEntryActivity::class.java, screens.started(WXEntryActivity::class.java))
        waitUntil { settings.mViewModel.bindLoadStatus.value == LoadStatus.SUCCESS }
        assertEquals(settings.getString(R.string.have_bind), settings.tvWxStatus.text.toString())
        assertNotNull(screens.user(id).wechatOpenid)

        settings.llBindWx.performClick()
        // Lets the confirm dialog attach before it is fetched.
        idle()
        settings.child<ConfirmHintDialog>().requireView().findViewById<TextView>(R.id.tvRight).performClick()
        waitUntil { settings.mViewModel.unbindLoadStatus.value == LoadStatus.SUCCESS }
        assertEquals(settings.getString(R.string.not_bind), settings.tvWxStatus.text.toString())
        assertNull(screens.user(id).wechatOpenid)
    }

    @Test
    fun g4_changePhoneNeedsTheOldPhonesCodeThenAFullNewNumberAndItsCode() {
        val id = loginAsNewUser()
        val old = screens.user(id).mobile
        val settings = settings()
        settings.llBindPhone.performClick()
        val first = screens.started(CodeActivity::class.java)
        // The first code screen is for the old number. 0 is the fallback if the extra is absent,
        // so it would not match.
        assertEquals(CodeActivity.TYPE_OLD_PHONE_CODE, first.getIntExtra(CodeActivity.CODE_TYPE, 0))
        // lastCode reads the SMS code the server recorded for the old mobile.
        enter(screens.start(CodeActivity::class.java, first)) { screens.server.lastCode(old) }
        val modify = screens.start(ModifyPhoneActivity::class.java, screens.started(ModifyPhoneActivity::class.java))
        val send = modify.findViewById<View>(R.id.tvSend)

        send.performClick()
        assertEquals(modify.getString(R.string.input_new_phone_num), ShadowToast.getTextOfLatestToast())
        // An empty field and then a 7-digit number are each refused with their own toast, and no
        // code screen is started.
        modify.etPhone.setText("1360000")
        send.performClick()
        assertEquals(modify.getString(R.string.input_right_phone_num), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(modify).nextStartedActivity)

        // 136 followed by the user id zero-padded to 8 digits: id 42 gives 13600000042, an
        // 11-digit number tied to this user.
        val number = "136%08d".format(id)
        modify.etPhone.setText(number)
        send.performClick()
        val second = shadowOf(modify).nextStartedActivityForResult.intent
        assertEquals(CodeActivity.TYPE_MODIFY_PHONE_CODE, second.getIntExtra(CodeActivity.CODE_TYPE, 0))
        enter(screens.start(CodeActivity::class.java, second)) { screens.server.lastCode(number) }
        // The change is complete once the store holds the new number.
        waitUntil { screens.user(id).mobile == number }
    }

    @Test
    fun g4_settingsCallAboutCacheLanguageAndLogOut() {
        loginAsNewUser()
        shadowOf(screens.app).grantPermissions(Manifest.permission.CALL_PHONE)
        val settings = settings()
        // The call dialog shows the loaded contact phone, so the loaded value is awaited before
        // the row is tapped.
        waitUntil { settings.mViewModel.contactsPhoneData.value != null }
        settings.llContactUs.performClick()
        idle()
        val phone = synchronized(screens.store) { screens.store.contactPhone }
        // Only the end of the label is compared with the store's contact number.
        assertTrue(settings.child<SettingCallDialog>().requireView().findViewById<TextView>(R.id.tvPhoneNum).text.endsWith(phone))
        settings.child<SettingCallDialog>().dismiss()
        settings.llAbout.performClick()
        // The about row opens the agreement screen with type 4.
        assertEquals(4, screens.started(AgreementActivity::class.java).getIntExtra("agreement_type", 0))
        settings.llLanguage.performClick()
        screens.started(SelectLanguageActivity::class.java)
        settings.llCache.performClick()
        waitUntil { settings.mViewModel.cacheLoadStatus.value == LoadStatus.SUCCESS }
        // After SUCCESS, idling lets the result dialog attach.
        idle()
        assertEquals(settings.getString(R.string.have_clear_cache),
            settings.child<CommitHintDialog>().requireView().findViewById<TextView>(R.id.tvContent).text.toString())

        settings.btnExit.performClick()
        // Log-out must remove the stored token and start EnterActivity.
        assertFalse(prefs.contains("sp_key_token"))
        screens.started(EnterActivity::class.java)
    }

    @Test
    fun g4_deleteAccountRemovesTheUserThenLogsOut() {
        val id = loginAsNewUser()
        val settings = settings()
        // Deleting the account removes the user id from the store by the time the status reaches
        // SUCCESS.
        settings.cancellBtn.performClick()
        waitUntil { settings.mViewModel.unbindAcountStatus.value == LoadStatus.SUCCESS }
        assertFalse(synchronized(screens.store) { screens.store.usersById.containsKey(id) })
        // The hint resumes twice within its second, then the user leaves the app and comes back.
        idle()
        // The most recently created controller is driven through the pause, resume, stop and
        // restart sequence described above.
        val screen = screens.controllers.last()
        screen.pause().resume()
        screen.pause().stop()
        idle(1500)
        screen.restart().start().resume()
        idle(1500)
        assertFalse(prefs.contains("sp_key_token"))
        screens.started(EnterActivity::class.java)
        // After the EnterActivity intent taken by started, no further one may remain, so login is
        // launched only once.
        assertNull(generateSequence { shadowOf(screens.app).nextStartedActivity }.firstOrNull { it.component?.className == EnterActivity::class.java.name })
    }
}
