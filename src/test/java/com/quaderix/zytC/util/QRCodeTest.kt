/*
 * Robolectric tests of the QR and bitmap helpers. A QR code for a share URL is saved as a PNG in a
 * temporary folder and must decode back to the same text, and empty content must give null. A view
 * drawn into a bitmap must keep its colour and be stored as a non-empty file.
 */
package com.quaderix.zytC.util

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import com.king.zxing.util.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun appQrCodeIsReadBackByTheScanner() {
        val url = "http://127.0.0.1/share/course?id=7&uid=3"
        val file = folder.newFile("qr.png")
        // PNG is lossless, so the quality of 100 is ignored and the scanner reads exactly the
        // pixels that were drawn.
        file.outputStream().use { createQRCodeBitmap(url, 300, 300)!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(url, CodeUtils.parseCode(file.absolutePath))
    }

    @Test
    fun emptyContentGivesNoBitmap() {
        assertNull(createQRCodeBitmap("", 300, 300))
    }

    @Test
    fun aDetachedViewIsDrawnAndAStoredBitmapIsWritten() {
        val app = RuntimeEnvironment.getApplication()
        // The child gets FrameLayout's default match-parent size, so it fills the 20 by 20 bitmap
        // and its centre pixel at (10, 10) is red.
        val poster = FrameLayout(app).apply { addView(View(app).apply { setBackgroundColor(Color.RED) }) }
        val bitmap = createBitmapFromView(poster, 20, 20)
        assertEquals(Color.RED, bitmap.getPixel(10, 10))

        // the gallery copy after the write can't close its descriptor on this host (Java 17 module rules)
        runCatching { app.storeFile(bitmap, "poster.jpg") }
        assertTrue(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "poster.jpg").length() > 0)
        assertNull(getMimeType(File("notes.qzx"))) // an extension nobody maps
    }
}
