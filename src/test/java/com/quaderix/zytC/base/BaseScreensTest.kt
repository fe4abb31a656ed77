/*
 * Robolectric checks, run against the StubServer, of behaviour shared by the base screens. They
 * cover an expired session, the no-network page and its retry, launchJob's status reporting,
 * permission requests with their dialogs, and leaving the player. Every activity is built through
 * start, so tearDown can close all of them newest first. startedSoFar drains the record of started
 * activities, so each call sees only the starts made since the previous call.
 */
package com.quaderix.zytC.base

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.custom.floatview.FloatingWindowService
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.custom.stateLayout.LayoutState
import com.quaderix.zytC.custom.stateLayout.StateLayout
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.dialog.SettingCallDialog
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.mine.activity.collection.CollectionActivity
import com.quaderix.zytC.ui.mine.activity.help.CommonProblemActivity
import com.quaderix.zytC.ui.recommend.activity.QrCodeScannerActivity
import com.quaderix.zytC.ui.recommend.activity.playdetail.CommonPlayActivity
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowDialog
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("sp_key", 0)
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * One denial, for the result of a single-permission request.
     */
    private val denied = intArrayOf(PackageManager.PERMISSION_DENIED)

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /**
     * nextStartedActivity removes and returns the most recent start, so the list comes out newest
     * first and empties Robolectric's record.
     */
    private fun startedSoFar() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Covers every dialog shown so far in the test, not only new ones. Each must be an AlertDialog
     * or the cast fails.
     */
    private fun titles() = ShadowDialog.getShownDialogs().map { shadowOf(it as AlertDialog).title.toString() }

    @After
    fun tearDown() {
        // runCatching keeps one failing close from stopping the others.
        controllers.reversed().forEach { runCatching { it.close() } }
        AppDatabase.closeDatabase()
    }

    @Test
    fun a7_code1000ClearsTheSessionOnceAndOpensLoginOverMain() {
        // Touching the server first sets api.base.url before MainActivity sends anything.
        TestServer.server
        // The token is written straight into preferences and is never registered in the store the
        // way loginAs does it. The test's name ties this to the code 1000 answer.
        prefs.edit().putString("sp_key_token", "expired-token")
            .putString("sp_key_user_info", "{\"id\":1001,\"mobile\":\"13800000001\"}").commit()
        val main = start(MainActivity::class.java)
        waitUntil { main.mViewModel.userStatus.value == LoadStatus.ERROR }
        // 25 more rounds of idling and 20 ms sleeps let the session clearing and the screen starts
        // that follow the error finish.
        repeat(25) { idle(); Thread.sleep(20) }
        assertNull(prefs.getString("sp_key_token", null))
        assertNull(prefs.getString("sp_key_user_info", null))
        // Reversed into the order the starts happened: a new MainActivity clearing the task, then
        // EnterActivity with no flags. Exactly one of each shows the session is handled once.
        val started = startedSoFar().reversed().map { it.component?.className to it.flags }
        assertEquals(listOf(MainActivity::class.java.name to (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK),
            EnterActivity::class.java.name to 0), started)
    }

    @Test
    fun a8_noNetworkPageRetriesIntoContentAndAnEmptyListLeadsHome() {
        val store = TestServer.server.store()
        // A user made just for this test, whose collection list is asserted below to come back
        // empty.
        loginAs(synchronized(store) { Store.User().apply { mobile = "13777000008"; store.addUser(this) } }.mobile)
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val connected = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // The network is removed before the screen starts, so the screen's first load lands on the
        // no-network page.
        network.setActiveNetworkInfo(null)
        val screen = start(CollectionActivity::class.java)
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipe)
        val layout = swipe.parent as StateLayout
        assertEquals(LayoutState.NoNetWork, layout.state)
        // The no-network page is the StateLayout's second child.
        val page = layout.getChildAt(1)
        assertEquals(app.getString(R.string.network_connection_failed), page.findViewById<TextView>(R.id.tv_msg).text.toString())
        // While the state page shows, the content is hidden, not removed.
        assertEquals(View.INVISIBLE, swipe.visibility)

        network.setActiveNetworkInfo(connected)
        // Clicking the state page retries, and with the network back the layout reaches Content.
        page.performClick()
        waitUntil { layout.state == LayoutState.Content }
        assertEquals(View.VISIBLE, swipe.visibility)
        val empty = (screen.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>).emptyLayout!!
        assertEquals(app.getString(R.string.empty_collection_desc), empty.findViewById<TextView>(R.id.tv_msg).text.toString())
        // The empty view's button leads home: exactly one start, MainActivity with only
        // FLAG_ACTIVITY_CLEAR_TOP.
        empty.findViewById<View>(R.id.bt_retry).performClick()
        val home = startedSoFar().single()
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags)
    }

    @Test
    fun a8_aJobRunOffTheMainThreadStillReportsItsStatus() {
        // A bare BaseViewModel subclass exposes launchJob with a status LiveData of its own.
        val model = object : BaseViewModel() {
            val status = MutableLiveData<LoadStatus>()
            // isIo = true runs the empty block off the main thread. waitUntil then shows that
            // SUCCESS still reaches the LiveData.
            fun load() = launchJob(block = {}, loadStatus = status, isIo = true)
        }
        model.load()
        waitUntil { model.status.value == LoadStatus.SUCCESS }
    }

    @Test
    fun a9_scanPermissionsDeniedExplainThemselvesAndGrantedOpenTheScanner() {
        TestServer.server
        val scanner = QrCodeScannerActivity::class.java.name
        // Each call builds a new MainActivity, taps ivQr and answers both requested permissions
        // with the same result.
        fun answerScanRequest(result: Int) = start(MainActivity::class.java).also { main ->
            main.findViewById<View>(R.id.ivQr).performClick()
            val asked = shadowOf(main).lastRequestedPermission
            assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toSet())
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { result })
            idle()
        }
        answerScanRequest(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf("缺少【相机,存储】权限"), titles()) // one dialog for the request
        // Confirming the denial dialog must not open the scanner.
        ShadowDialog.getShownDialogs().forEach { (it as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        idle()
        assertFalse(startedSoFar().any { it.component?.className == scanner })

        answerScanRequest(PackageManager.PERMISSION_GRANTED)
        assertTrue(startedSoFar().any { it.component?.className == scanner })

        // a screen's own request: one dialog and one answer for both denials
        val screen = start(CommonProblemActivity::class.java)
        val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val answers = mutableListOf<List<String>>()
        screen.checkPermissions(asked, arrayOf("相机", "存储"), arrayOf("拍照", "读图"), object : Listeners.PermissionListener {
            override fun onShowReason() {}
            override fun onGranted() {}
            override fun onDenied(permissions: List<String>) { answers += permissions }
        })
        // Request code 100 matches the code the screens' own requests use, as the rationale test
        // also asserts.
        screen.onRequestPermissionsResult(100, asked, IntArray(2) { PackageManager.PERMISSION_DENIED })
        val dialog = ShadowDialog.getShownDialogs().last() as AlertDialog
        assertEquals(app.getString(R.string.lack_permission, "相机,存储"), shadowOf(dialog).title.toString())
        // The dialog message lists one reason per line.
        assertEquals("拍照\n读图", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // onDenied fires once, after the dialog is confirmed, carrying both permissions.
        assertEquals(listOf(asked.toList()), answers)
        // Shown dialogs accumulate through the test. Two in all means the scan denial's dialog
        // plus this one, so the granted scan showed none.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun d9_leavingAPlayerThatIsNotPlayingHandsNothingToTheFloatingPlayer() {
        TestServer.server
        // The shadowed ActivityManager reports FloatingWindowService as running.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo()
            .apply { service = ComponentName(app, FloatingWindowService::class.java) }))
        // The floating player's shared state starts as not playing.
        PlayingInfo.getInstance().isPlaying.value = false
        CommonPlayActivity.start(app, courseId = 1)
        // start only records an intent here; the activity is built from that recorded intent.
        val player = Robolectric.buildActivity(CommonPlayActivity::class.java, shadowOf(app).nextStartedActivity).also { controllers += it }.setup()
        waitUntil { player.get().findViewById<AliyunVodPlayerView>(R.id.playerView).isPlaying }
        // Tapped while playing. Going by the test's name, this leaves the player not playing
        // before pause() runs.
        player.get().findViewById<View>(R.id.ivPlay).performClick()
        player.pause()
        idle()
        // isPlaying still false means pausing the screen handed no playback to the floating
        // player.
        assertEquals(false, PlayingInfo.getInstance().isPlaying.value)
    }

    @Test
    fun a9_rationaleComesBeforeTheRequestAndADenialAfterItAsksNoMore() {
        TestServer.server
        val screen = start(CommonProblemActivity::class.java)
        val call = Manifest.permission.CALL_PHONE
        // The shadowed package manager decides what shouldShowRequestPermissionRationale answers.
        val packages = Shadow.extract<ShadowApplicationPackageManager>(app.packageManager)
        packages.setShouldShowRequestPermissionRationale(call, true)
        screen.findViewById<View>(R.id.llService).performClick()
        // With a rationale due, nothing is requested until the user confirms it.
        assertNull(shadowOf(screen).lastRequestedPermission)
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.lack_permission, app.getString(R.string.call_permission)), shadowOf(rationale).title.toString())
        assertEquals(app.getString(R.string.contacts_us_need_call_permission), shadowOf(rationale).message.toString())
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the rationale issues the request with code 100.
        assertEquals(100, shadowOf(screen).lastRequestedPermission.requestCode)
        screen.onRequestPermissionsResult(100, arrayOf(call), denied)
        // After a rationale, the denial adds no dialog; the rationale is still the only one.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // without a rationale the denial explains itself; a grant opens the call dialog
        packages.setShouldShowRequestPermissionRationale(call, false)
        screen.findViewById<View>(R.id.llService).performClick()
        screen.onRequestPermissionsResult(100, arrayOf(call), denied)
        // Without a rationale, the denial shows its own dialog, the second one.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        // Waits for the contact phone data to arrive from the server before the granted tap.
        waitUntil { screen.mViewModel.contactsPhoneData.value != null }
        // Once the permission is granted, the tap makes no request, shows SettingCallDialog and
        // leaves the screen open.
        shadowOf(app).grantPermissions(call)
        screen.findViewById<View>(R.id.llService).performClick()
        idle()
        assertTrue(screen.supportFragmentManager.fragments.any { it is SettingCallDialog })
        assertFalse(screen.isFinishing)
    }
}
