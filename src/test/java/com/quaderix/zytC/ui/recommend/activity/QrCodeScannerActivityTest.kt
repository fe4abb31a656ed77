/*
 * Tests the QR entry points of the home screen against TestServer. The first test follows the
 * whole album path. Home starts the scanner for a result, the scanner is fed a PNG of a generated
 * share code through PictureSelectionConfig.listener, and its result is handed back to home, which
 * must then start CourseDetailActivity for course 7. The second test calls home.onActivityResult
 * directly with scanned texts to check login links, course links and text that is neither.
 */
package com.quaderix.zytC.ui.recommend.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.recommend.startHome
import com.quaderix.zytC.util.createQRCodeBitmap
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.fragment_recommend.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeScannerActivityTest {
    private val server = TestServer.server

    @After
    fun closeDatabase() = AppDatabase.closeDatabase()

    @Test
    fun c5AlbumPictureOfAShareCodeOpensItsCourse() {
        val (activity, home) = startHome()
        // Granted first, so the taps on ivQr and ivAlbum are not stopped by a permission request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        home.ivQr.performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java, scan.intent).setup().get()
        scanner.findViewById<android.view.View>(R.id.ivAlbum).performClick()
        val picture = File(activity.cacheDir, "share.png")
        picture.outputStream().use {
            createQRCodeBitmap("${server.baseUrl()}share/course?share=t1&course=7&lang=zh", 300, 300)!!.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Delivers the file as if the album picker had returned it; the scanner then reads the
        // code from that file.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = picture.absolutePath }))
        waitUntil { scanner.isFinishing }
        // Hands the scanner's result code and intent back to home, the step the framework performs
        // when the scanner finishes.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(7, detail.getIntExtra("courseId", 0))
    }

    @Test
    fun scannedLoginLinkConfirmsOnceAndPreviewLinkOpensItsCourseOtherTextIsIgnored() {
        val id = loginAs("13800000001")
        val (activity, home) = startHome()
        // Feeds a scan result straight to home with request code 11 and the text under
        // SCAN_RESULT; the result defaults to RESULT_OK.
        fun scanned(text: String, result: Int = Activity.RESULT_OK) =
            @Suppress("DEPRECATION") home.onActivityResult(11, result, Intent().putExtra("SCAN_RESULT", text))
        val login = server.newQrLoginUrl()
        scanned(login)
        // The part after sid= keys the server's qrLogins map, and that entry must end up mapped to
        // the logged-in user.
        waitUntil { synchronized(server.store()) { server.store().qrLogins[login.substringAfter("sid=")] } == id }
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.qr_login_success) }
        // Scanning the same link a second time must not produce another success toast.
        scanned(login)
        waitUntil { ShadowToast.getTextOfLatestToast() != activity.getString(R.string.qr_login_success) }
        scanned("plain text")
        // A share link that arrives with RESULT_CANCELED starts nothing, and neither does plain
        // text.
        scanned("${server.baseUrl()}x?share=t1&course=7", Activity.RESULT_CANCELED)
        assertNull(shadowOf(activity).nextStartedActivity)
        scanned(server.qrCourseUrl(3))
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitUntil { detail.findViewById<MyFontTextView>(R.id.tvTitle).text.toString() == server.store().course(3).name }
    }
}
