/*
 * Exercises profile editing. The first test enters the edit screen from the Mine tab's avatar and
 * checks that an emptied nickname is refused with a toast. It then picks an avatar through the
 * photo dialog and the picture library's result listener, saves, and verifies that the store and
 * the Mine tab show the new name and image id. The second test feeds a content URI whose stream
 * throws partway and checks that the upload ends in ERROR with no upload data. Camera and storage
 * permissions are granted through Robolectric before the avatar is tapped.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quaderix.zytC.R
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.ui.dialog.SelectPhotoDialog
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.child
import com.quaderix.zytC.ui.mine.fragment.mine.MineFragment
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_edit_info.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class EditInfoActivityTest {
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    @Test
    fun g3_editProfileRefusesAnEmptyNicknameThenSavesAvatarAndNameShownOnMine() {
        val id = loginAsNewUser()
        val (main, mine) = screens.tab<MineFragment>(R.id.nav_mine)
        mine.requireView().findViewById<View>(R.id.ivAvatar).performClick()
        // Tapping the avatar starts the edit screen for a result. Its intent is reused to start
        // the activity here, and the same request is answered further down.
        val request = shadowOf(main).nextStartedActivityForResult
        val edit = screens.start(EditInfoActivity::class.java, request.intent)
        // The new user's nickname arrives from the server asynchronously, so the field is awaited
        // before it is cleared.
        waitUntil { edit.etName.text.toString() == "新用户" }
        edit.etName.setText("")
        edit.tvSave.performClick()
        assertEquals(edit.getString(R.string.input_user_name), ShadowToast.getTextOfLatestToast())
        // With an empty name the toast is shown and the activity stays open.
        assertFalse(edit.isFinishing)

        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        edit.ivAvatar.performClick()
        waitUntil { edit.supportFragmentManager.fragments.any { it is SelectPhotoDialog } }
        edit.child<SelectPhotoDialog>().requireView().findViewById<View>(R.id.tvAlbum).performClick()
        assertTrue(shadowOf(screens.app).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib"))
        val picked = File(screens.app.cacheDir, "face.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Calling the library's static result listener directly delivers the cropped file as the
        // chosen image. The 64 written bytes give the upload real content.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { cutPath = picked.path; fileName = picked.name }))
        waitUntil { edit.mViewModel.uploadData.value != null }

        edit.etName.setText("新昵称")
        edit.tvSave.performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("新昵称", screens.user(id).nickname)
        assertEquals(edit.mViewModel.uploadData.value!!.id, screens.user(id).imageId)
        // Returning RESULT_OK for the original request is followed by waiting for the Mine tab to
        // show the new name.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil { mine.requireView().findViewById<TextView>(R.id.tvName).text.toString() == "新昵称" }
    }

    @Test
    fun g3_aPickedImageWhoseReadingFailsPartwayIsNotUploaded() {
        loginAsNewUser()
        val edit = screens.start(EditInfoActivity::class.java)
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        edit.ivAvatar.performClick()
        waitUntil { edit.supportFragmentManager.fragments.any { it is SelectPhotoDialog } }
        edit.child<SelectPhotoDialog>().requireView().findViewById<View>(R.id.tvAlbum).performClick()
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(screens.app.contentResolver).registerInputStream(picked, object : InputStream() {
            // The stream yields 2048 bytes of value 1 and then throws, so reading fails midway
            // rather than when the stream is opened.
            var left = 2048
            override fun read() = if (left-- > 0) 1 else throw IOException("read failed")
        })
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { cutPath = picked.toString(); fileName = "face.png" }))
        waitUntil { edit.mViewModel.uploadStatus.value == LoadStatus.ERROR }
        // uploadData stays null, so no image id comes out of the failed read.
        assertNull(edit.mViewModel.uploadData.value)
    }
}
