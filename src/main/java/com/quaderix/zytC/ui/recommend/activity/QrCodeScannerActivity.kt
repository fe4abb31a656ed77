/*
 * A camera screen that scans QR codes through its capture base class, and can also decode a code
 * from one image picked in the gallery. onCreate sets the status bar style first, wires the back
 * and album buttons, then tunes the capture helper for QR-only decoding with vibration and an
 * automatic torch. A gallery pick goes from goAlbum to parsePhoto, which decodes the image off the
 * main thread. It then returns the text under SCAN_RESULT with RESULT_OK and closes the screen.
 */
package com.quaderix.zytC.ui.recommend.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDelegate

import com.king.zxing.CaptureActivity
import com.king.zxing.DecodeFormatManager
import com.king.zxing.camera.FrontLightMode
import com.king.zxing.util.CodeUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.quaderix.zytC.R
import com.quaderix.zytC.custom.GlideEngine
import com.quaderix.zytC.util.FileUtils
import com.quaderix.zytC.util.StatusBarUtil
import com.yalantis.ucrop.util.SdkUtils

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class QrCodeScannerActivity : CaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, while the views looked up below exist only after
        // super.onCreate has inflated getLayoutId().
        initStatusBar()
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.ivAlbum).setOnClickListener {
            goAlbum()
        }


        //一些配置
        captureHelper
            .playBeep(false)//播放声音
            .vibrate(true)//是否震动
            .supportVerticalCode(true)//是否支持扫描垂直条码
            .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)//指当解析二维码时
            .frontLightMode(FrontLightMode.AUTO) //设置闪光灯模式 AUTO:自动模式，当光线暗时自动打开，否则自动关闭
            .tooDarkLux(45f)//光线暗的阈值，在AUTO模式时有效
            .brightEnoughLux(100f)//光线足够的阈值，在AUTO模式时有效
            .continuousScan(false) //是否连扫
            .supportLuminanceInvert(true)//是否解析暗色或反色二维码


    }

    private fun initStatusBar() {
        // Only MODE_NIGHT_YES picks dark mode; any other default night mode, including
        // follow-system, gets light mode.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            StatusBarUtil.setDarkMode(this)
        } else {
            StatusBarUtil.setLightMode(this)
        }
    }

    private fun goAlbum() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofAll())
            .isCompress(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isWeChatStyle(true)
            .isCamera(false)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>) {
                    // An empty result list is ignored, only the first item is used, and a null
                    // item is skipped.
                    if (result.isNotEmpty()) {
                        result[0]?.apply {
                            parsePhoto(path)
                        }
                    }
                }

                // Cancelling the picker does nothing, so the camera scan stays open.
                override fun onCancel() {

                }
            })


    }

    /**
     * On SdkUtils.isQ() the path is parsed as a URI and resolved to a file path, falling back to
     * an empty string; otherwise it is used as given.
     */
    fun getRealPath(path: String): String {
        return if (SdkUtils.isQ()) {
            Uri.parse(path)?.run {
                FileUtils.getFileAbsolutePath(this@QrCodeScannerActivity, this)
            } ?: ""
        } else {
            path
        }
    }

    private fun parsePhoto(path: String) {
        doAsync {
            // Decoding the file runs on a background thread; the result is delivered on the UI
            // thread, where setResult and finish are called.
            val resultText = CodeUtils.parseCode(getRealPath(path))
            uiThread {
                val intent = Intent()
                // Callers read the decoded text under the SCAN_RESULT key.
                intent.putExtra("SCAN_RESULT",resultText)
                setResult(RESULT_OK,intent)
                finish()
            }


        }


    }

    override fun getLayoutId(): Int = R.layout.activity_qr_code_scanner
}
