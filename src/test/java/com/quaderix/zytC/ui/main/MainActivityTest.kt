/*
 * Exercises MainActivity under Robolectric. The splash screen opens Main after about two seconds
 * with four tabs, and three of those tabs need a login. Main refreshes the user, the unread count
 * and the points for watch time. The file also covers the double-back exit, the language and
 * night-mode switches that restart from the splash screen, and QR login, which a URL allows only
 * once. Users and messages are seeded straight into the server's store under its lock, and loginAs
 * signs one in. Every activity built through start is closed in reverse order after each case,
 * followed by the database.
 */
package com.quaderix.zytC.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson
import com.quaderix.zytC.MyApp
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.http.ApiService
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.model.PlayDuration
import com.quaderix.zytC.model.User
import com.quaderix.zytC.offMain
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.SplashActivity
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.activity.setting.SelectLanguageActivity
import com.quaderix.zytC.ui.recommend.activity.QrCodeScannerActivity
import com.quaderix.zytC.ui.recommend.fragment.recommend.RecommendFragment
import com.quaderix.zytC.ui.study.StudyFragment
import com.quaderix.zytC.waitUntil
import com.yariksoffice.lingver.Lingver
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    private fun nextStarted(type: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == type.name }

    /**
     * Returns the same object the store holds, so its fields later show what the server changed,
     * as the points check below relies on.
     */
    private fun newUser(mobile: String): Store.User = TestServer.server.store().let { store ->
        synchronized(store) { Store.User().apply { this.mobile = mobile; store.addUser(this) } }
    }

    /**
     * Calls onKeyDown directly with a back-key down event; the result says whether Main consumed
     * the press.
     */
    private fun back(main: MainActivity) = main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @After
    fun tearDown() {
        controllers.reversed().forEach { runCatching { it.close() } }
        AppDatabase.closeDatabase()
    }

    @Test
    fun a1_launcherSplashOpensMainWithFourTabsAfterTwoSeconds() {
        // Read only for the side effects of reaching the server before Main is built.
        TestServer.server
        assertSame(app, MyApp.instance)
        // Started with the package's launch intent, as the launcher would start it.
        val splash = start(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        // After idle(1900) nothing has been started. After another 200 ms, 2100 in all,
        // MainActivity has been started and the splash screen is finishing.
        idle(1900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(200)
        val main = start(MainActivity::class.java, nextStarted(MainActivity::class.java))
        assertTrue(splash.isFinishing)
        // The menu order is fixed: recommend, study, subscribe, mine.
        assertEquals(listOf(R.id.nav_recommend, R.id.nav_study, R.id.nav_subscribe, R.id.nav_mine),
            (0 until main.nav.menu.size()).map { main.nav.menu.getItem(it).itemId })
        assertEquals(R.id.nav_recommend, main.nav.selectedItemId)
        assertTrue(main.supportFragmentManager.fragments.single { it is RecommendFragment }.isVisible)
    }

    @Test
    fun a2_tabsTwoToFourNeedALoginAndSwitchOnlyWithAToken() {
        TestServer.server
        val main = start(MainActivity::class.java)
        // Each guarded tab, picked without a token, must start EnterActivity for result with
        // request code 1 and need_result, and must leave recommend selected.
        for (tab in listOf(R.id.nav_study, R.id.nav_subscribe, R.id.nav_mine)) {
            main.nav.selectedItemId = tab
            val login = shadowOf(main).nextStartedActivityForResult
            assertEquals(EnterActivity::class.java.name, login.intent.component?.className)
            assertEquals(1, login.requestCode)
            assertTrue(login.intent.getBooleanExtra("need_result", false))
            assertEquals(R.id.nav_recommend, main.nav.selectedItemId)
        }
        assertFalse(main.supportFragmentManager.fragments.any { it is StudyFragment })
        // The application queue holds exactly the three login starts and nothing more.
        assertEquals(3, generateSequence { shadowOf(app).nextStartedActivity }.count())
        // With a token, the same selection switches tabs and starts nothing.
        loginAs(newUser("13777000002").mobile)
        main.nav.selectedItemId = R.id.nav_study
        idle()
        assertEquals(R.id.nav_study, main.nav.selectedItemId)
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(main.supportFragmentManager.fragments.single { it is StudyFragment }.isVisible)
        assertFalse(main.supportFragmentManager.fragments.single { it is RecommendFragment }.isVisible)
    }

    @Test
    fun a3_mainRefreshesUserUnreadCountAndWatchTimeScore() {
        val server = TestServer.server
        val store = server.store()
        val user = newUser("13777000003")
        // Gives the new user one message, which the unread count below must report.
        synchronized(store) { store.addMessage(user.id, 0, "hi", null, null, 0.0, null) }
        loginAs(user.mobile)
        AppDatabase.closeDatabase()
        // Formatted as yyyy-MM-dd to match the playDateFormat values stored for today.
        val today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString()
        val dao = AppDatabase.instance.playDurationDao()
        offMain { runBlocking {
            // 40 minutes today, which is 2,400,000 ms, and 90 minutes on an old date. Only today's
            // time may earn points, and the old row must be gone afterwards.
            dao.insert(PlayDuration(playDuration = 40 * 60 * 1000L, playDateFormat = today))
            dao.insert(PlayDuration(playDuration = 90 * 60 * 1000L, playDateFormat = "2000-01-01"))
        } }
        val main = start(MainActivity::class.java)
        val prefs = app.getSharedPreferences("sp_key", 0)
        // 30 minutes today earn 10 points once; the stored user follows the server
        waitUntil { Gson().fromJson(prefs.getString("sp_key_user_info", ""), User::class.java).integral == 10.0 }
        // The server's own copy of the user must also hold exactly 10 points.
        assertEquals(10.0, synchronized(store) { user.integral }, 0.0)
        waitUntil { main.mViewModel.msgCountData.value != null }
        assertEquals(1, main.mViewModel.msgCountData.value!!.count)
        // Read off the main thread, since Room refuses main-thread queries.
        assertTrue(offMain { runBlocking { dao.getDurationsByFormat("2000-01-01") } }.isEmpty())
    }

    @Test
    fun a4_doubleBackExitsOnlyWhenTheSecondPressComesSoon() {
        TestServer.server
        val main = start(MainActivity::class.java)
        // The first press is consumed and only shows the exit hint.
        assertTrue(back(main))
        assertFalse(main.isFinishing)
        assertEquals(app.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast())
        back(main)
        assertTrue(main.isFinishing)

        val later = start(MainActivity::class.java)
        back(later)
        // Both the wall clock and idle move 1600 ms ahead, so whichever clock measures the gap,
        // the second press comes late. It is treated as a first press again and shows another
        // hint.
        Thread.sleep(1600)
        idle(1600)
        back(later)
        assertFalse(later.isFinishing)
        // Three hints in all: one from the first Main and two from the later one.
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun a5_languageSwitchFromHomeAndSettingsRestartsFromSplash() {
        TestServer.server
        val main = start(MainActivity::class.java)
        // Starts in the "bo" language with ApiService set to LANG_ZY.
        assertEquals("bo", Lingver.getInstance().getLanguage())
        assertEquals(ApiService.LANG_ZY, ApiService.language)
        main.findViewById<View>(R.id.ivLanguage).performClick()
        val restart = nextStarted(SplashActivity::class.java)
        // The restart must carry exactly NEW_TASK and CLEAR_TASK, and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        // Lingver's preference and ApiService switch together, and the restarted splash screen
        // must already use the new locale.
        assertEquals("zh", app.getSharedPreferences("lingver_locale", 0).getString("language", null))
        assertEquals(ApiService.LANG_HY, ApiService.language)
        val splash = start(SplashActivity::class.java, restart)
        assertEquals("zh", splash.resources.configuration.locales[0].language)

        val settings = start(SelectLanguageActivity::class.java)
        // Choosing rbZy in the settings and confirming switches back to "bo" and LANG_ZY through
        // the same splash restart.
        settings.findViewById<RadioGroup>(R.id.rg).check(R.id.rbZy)
        settings.findViewById<View>(R.id.tvFinish).performClick()
        nextStarted(SplashActivity::class.java)
        assertEquals("bo", Lingver.getInstance().getLanguage())
        assertEquals(ApiService.LANG_ZY, ApiService.language)
    }

    @Test
    fun a6_nightModeSwitchOnMineIsSavedAndTheAppRestartsInIt() {
        loginAs(newUser("13777000006").mobile)
        val main = start(MainActivity::class.java)
        main.nav.selectedItemId = R.id.nav_mine
        idle()
        val switch = main.findViewById<CompoundButton>(R.id.sc)
        // The switch starts checked. After one click, the night-mode preference must be true and
        // AppCompat's default mode must be YES.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertTrue(app.getSharedPreferences("sp_key", 0).getBoolean("sp_key_night_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val splash = start(SplashActivity::class.java, nextStarted(SplashActivity::class.java))
        // Only the night bits of uiMode are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, splash.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun b5_scanningAQrLoginUrlSignsTheOtherDeviceInOnce() {
        val server = TestServer.server
        val id = loginAs(newUser("13777000007").mobile)
        // Granted first, so the QR button goes on to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = start(MainActivity::class.java)
        val url = server.newQrLoginUrl()
        // The session id is the text after "sid=" in the server's login URL.
        val sid = url.substringAfter("sid=")
        // The same URL is scanned twice. The first scan must record this user's id for the
        // session, and the second must be refused with the server's message.
        repeat(2) {
            main.findViewById<View>(R.id.ivQr).performClick()
            // The scanner's OK result is handed back by hand, with the URL in the SCAN_RESULT
            // extra.
            shadowOf(main).receiveResult(nextStarted(QrCodeScannerActivity::class.java), Activity.RESULT_OK,
                Intent().putExtra("SCAN_RESULT", url))
            // Waits until the status is set and is no longer LOADING, either on success or on
            // refusal.
            waitUntil { main.mViewModel.qrLoginStatus.value.let { it != null && it != LoadStatus.LOADING } }
            if (it == 0) {
                assertEquals(id, synchronized(server.store()) { server.store().qrLogins[sid] })
                assertEquals(app.getString(R.string.qr_login_success), ShadowToast.getTextOfLatestToast())
            } else {
                assertEquals("二维码已使用", ShadowToast.getTextOfLatestToast())
            }
        }
    }
}
