package com.quaderix.zytC.util

import android.graphics.Bitmap
import com.king.zxing.util.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        file.outputStream().use { createQRCodeBitmap(url, 300, 300)!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(url, CodeUtils.parseCode(file.absolutePath))
    }

    @Test
    fun emptyContentGivesNoBitmap() {
        assertNull(createQRCodeBitmap("", 300, 300))
    }
}
