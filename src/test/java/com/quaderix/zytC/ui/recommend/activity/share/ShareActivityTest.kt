/*
 * Robolectric tests for sharing a course: the share dialog's WeChat and copy-link targets, and the
 * poster screen. shareBy opens the detail page's share dialog and taps one target in it. Native
 * graphics mode gives the poster's QR image real pixels, which are written to a temporary PNG and
 * decoded back. Other tests check that the WeChat refresh receivers are unregistered when a dialog
 * or the poster closes, and that the poster still shares after being recreated.
 */
package com.quaderix.zytC.ui.recommend.activity.share

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.king.zxing.util.CodeUtils
import com.quaderix.zytC.R
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.ui.dialog.ConfirmHintDialog
import com.quaderix.zytC.ui.dialog.ShareDialog
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.app
import com.quaderix.zytC.ui.recommend.activity.coursedetail.last
import com.quaderix.zytC.ui.recommend.activity.coursedetail.launch
import com.quaderix.zytC.ui.recommend.activity.coursedetail.openDetail
import com.quaderix.zytC.ui.recommend.activity.coursedetail.shown
import com.quaderix.zytC.ui.recommend.activity.coursedetail.started
import com.quaderix.zytC.ui.recommend.activity.coursedetail.startedClass
import com.quaderix.zytC.ui.recommend.activity.coursedetail.toast
import com.quaderix.zytC.waitUntil
import com.quaderix.zytC.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_share.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun CourseDetailActivity.shareBy(id: Int) {
        findViewById<View>(R.id.ivShare).performClick()
        idle()
        shown<ShareDialog>().requireView().findViewById<View>(id).performClick()
    }

    @Test
    fun shareDialogSendsToWeChatFriendAndMomentsAndCopiesTheLink() { // D12
        loginAs("13800000001")
        val detail = openDetail(2)
        // Both WeChat targets, friend and moments, open WXEntryActivity.
        for (id in listOf(R.id.tvWx, R.id.tvFriend)) {
            detail.shareBy(id)
            waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
            assertEquals(WXEntryActivity::class.java.name, startedClass(detail))
        }
        detail.shareBy(R.id.tvLink)
        assertEquals(detail.getString(R.string.copy_success), toast())
        val link = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The copied link names course 2, and the message of a failed check shows the whole link.
        assertTrue(link, link.contains("course=2"))
        // Each closed dialog has let go of its WeChat refresh receiver.
        idle()
        // After the idle, no receiver for the WeChat refresh action is left registered by the
        // closed dialogs.
        assertEquals(0, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP") })
    }

    @Test
    fun posterCarriesTheQrCodeSharesToWeChatAndSavesToTheGallery() { // D12
        // The user id returned by the login is expected inside the code's share parameter.
        val uid = loginAs("13800000001")
        val detail = openDetail(2)
        detail.shareBy(R.id.tvSale)
        val poster = launch<ShareActivity>(started(detail)!!)
        // A ViewPager2 page fragment is tagged "f" followed by its item id, which here is the
        // current position.
        val page = poster.supportFragmentManager.findFragmentByTag("f" + poster.vp.currentItem) as BaseShareFragment
        val qr = page.requireView().findViewById<ImageView>(R.id.ivQr)
        waitUntil { qr.drawable is BitmapDrawable }
        val file = folder.newFile("qr.png")
        // The QR bitmap is scaled to 400 by 400 without filtering, which keeps the module edges
        // sharp, and saved as PNG because parseCode reads a file path.
        file.outputStream().use { Bitmap.createScaledBitmap((qr.drawable as BitmapDrawable).bitmap, 400, 400, false).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(CodeUtils.parseCode(file.absolutePath).contains("share=u$uid&course=2"))

        poster.tvFriend.performClick()
        assertEquals(WXEntryActivity::class.java.name, startedClass(poster))
        // A long press on the poster opens a confirm dialog in the page's child fragments, and its
        // right button saves the poster.
        page.getShareView().performLongClick()
        idle()
        page.childFragmentManager.last<ConfirmHintDialog>().requireView().findViewById<View>(R.id.tvRight).performClick()
        assertEquals(poster.getString(R.string.save_success), toast())
        // The save went through the content resolver into the external images collection.
        assertTrue(shadowOf(poster.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
    }

    @Test
    fun afterARotationThePosterSharesThePageShown() { // D12
        loginAs("13800000001")
        val detail = openDetail(2)
        detail.shareBy(R.id.tvSale)
        val controller = Robolectric.buildActivity(ShareActivity::class.java, started(detail)).setup().visible()
        // Recreating the activity stands for a rotation; the share button must still work on the
        // page shown afterwards.
        controller.recreate()
        idle(100)
        controller.get().tvFriend.performClick()
        assertEquals(WXEntryActivity::class.java.name, startedClass(controller.get()))
    }

    @Test
    fun closingThePosterUnregistersItsWeChatReceiver() { // D12
        loginAs("13800000001")
        val detail = openDetail(2)
        detail.shareBy(R.id.tvSale)
        // The poster runs through its whole lifecycle and is destroyed at once.
        Robolectric.buildActivity(ShareActivity::class.java, started(detail)).setup().visible().pause().stop().destroy()
        // No registered receiver is a class nested in ShareActivity.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver.javaClass.enclosingClass == ShareActivity::class.java })
    }
}
