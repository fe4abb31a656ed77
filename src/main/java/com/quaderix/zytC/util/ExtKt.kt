/*
 * Extension helpers that render a View into a Bitmap and write images to shared storage and the
 * gallery. storeFile writes a JPEG into the app's own Pictures folder and hands the file to
 * saveFile. On Android 10 and later, saveFile copies it into a new MediaStore image row under
 * Pictures; on earlier versions it only asks the media scanner to index the existing path. The
 * two-argument saveBitmap delegates to saveSignImage on Android 10 and later, and otherwise writes
 * to a DCIM path chosen by brand, then registers and broadcasts it. The three-argument saveBitmap
 * does its file work on a worker thread and returns to the UI thread only to show the result
 * toast.
 */
package com.quaderix.zytC.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.aliyun.svideo.common.utils.FileUtils
import com.aliyun.svideo.common.utils.ThreadUtils
import com.quaderix.zytC.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLConnection

/**
 * 更新布局参数
 */
fun View.updateLayoutParams(w: Int, h: Int) {
    // When the view has no params yet, a base ViewGroup.LayoutParams is created; its MATCH_PARENT
    // sizes are replaced at once by w and h.
    var params: ViewGroup.LayoutParams? = layoutParams
    if (params == null) {
        params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
    params.height = h
    params.width = w
    // Assigning through the setter, rather than only mutating the object, is what makes the view
    // request a new layout.
    layoutParams = params
}


fun createBitmapFromView(view: View, width: Int, height: Int): Bitmap {
    Log.d("main", "====width $width height $height")
    // If either size is zero or negative, measuring and layout are skipped and the view's previous
    // measured size is used. createBitmap throws if that size is zero. Layout keeps the view where
    // it is, so a detached view gets its children's bounds too.
    if (width > 0 && height > 0) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        view.layout(view.left, view.top, view.left + view.measuredWidth, view.top + view.measuredHeight)
    }
    // The bitmap takes the measured size, for example width 300 and height 200 give 300x200 pixels
    // at 4 bytes each, 240000 bytes.
    val bitmap = Bitmap.createBitmap(
        view.measuredWidth, view.measuredHeight,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    view.background?.draw(canvas)
    view.draw(canvas)
    return bitmap
}

/**
 * 保存文件到本地
 */
fun Context.storeFile(bitmap: Bitmap, filename: String) {
    // getExternalFilesDir returns null when shared storage is unavailable, and the !! turns that
    // into a NullPointerException.
    val picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    if (!picturesDir.exists()) {
        picturesDir.mkdirs()
    }
    val file = File(picturesDir, filename)
    // use closes the stream even if compress throws; FileOutputStream truncates, so a file with
    // the same name is replaced.
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // On Android 10 and later the image then exists both in the app folder and as a separate copy
    // in the shared collection.
    saveFile(file)
}


/**
 * Gives the user feedback through ToastUtils; below Android 10 the file's bytes are not copied,
 * only its current path is scanned.
 */
fun Context.saveFile(file: File) {
    // Stays null for an unknown extension, and that null is then stored in the MIME_TYPE column.
    val fileMimeType = getMimeType(file)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val fileName: String = file.name
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, fileMimeType)
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        val resolver = contentResolver
        var uri =
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        // insert returns null when the provider rejects the row, so the user sees the failure
        // toast and nothing is copied.
        if (uri == null) {
            ToastUtils.show("图片保存失败")
            return
        }
        try {
            val os =
                resolver.openOutputStream(uri)
            // When openOutputStream returns null, nothing is copied and no toast appears.
            if (os != null) {
                val fis = FileInputStream(file)
                // android.os.FileUtils.copy exists only from API 29, which the surrounding Q check
                // guarantees.
                android.os.FileUtils.copy(fis, os)
                fis.close()
                os.close()
                ToastUtils.show("图片保存成功")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    } else {
        // The callback receives the scanned path, which the toast shows to the user.
        MediaScannerConnection.scanFile(
            this, arrayOf(file.path), arrayOf(fileMimeType)
        ) { path, _ -> ToastUtils.show("图片已成功保存到$path") }
    }
}

fun getMimeType(file: File): String? {
    // Extensions the platform map does not know give null.
    val fileNameMap = URLConnection.getFileNameMap()
    // A name such as photo.jpg gives image/jpeg; lookup depends only on the name, not the file
    // contents.
    return fileNameMap.getContentTypeFor(file.name)
}

/**
 * Returns false only when the pre-Android 10 path throws; the Android 10 path returns true without
 * any result from saveSignImage.
 */
fun Context.saveBitmap(bitmap: Bitmap, bitName: String): Boolean {
    val fileName: String
    //判断手机类型
    fileName = if (Build.BRAND == "xiaomi") { // 小米手机
        Environment.getExternalStorageDirectory().path.toString() + "/DCIM/Camera/" + bitName
    } else if (Build.BRAND.equals("Huawei", ignoreCase = true)) {  //华为手机
        Environment.getExternalStorageDirectory().path.toString() + "/DCIM/Camera/" + bitName
    } else {  // 其它手机
        Environment.getExternalStorageDirectory().path.toString() + "/DCIM/" + bitName
    }
    // On Android 10 and later the computed fileName is unused and the image goes to MediaStore
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        saveSignImage(bitName, bitmap)
        return true
    }
    Log.v("saveBitmap brand", "" + Build.BRAND)
    val file = File(fileName)
    // An existing file at the path is deleted so the new image replaces it.
    if (file.exists()) {
        file.delete()
    }
    try {
        val out = FileOutputStream(file)
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            out.flush()
            out.close()
            // 插入图库

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            } else {
                // Registers a gallery entry titled bitName from the image at this path.
                MediaStore.Images.Media.insertImage(
                    contentResolver,
                    file.absolutePath,
                    bitName,
                    null
                )
            }
        }
    } catch (e: FileNotFoundException) {
        // Listed before IOException because it is a subclass; in the other order the general
        // clause would catch it first.
        Log.e("FileNotFoundException", "FileNotFoundException:" + e.message)
        e.printStackTrace()
        return false
    } catch (e: IOException) {
        Log.e("IOException", "IOException:" + e.message)
        e.printStackTrace()
        return false
    } catch (e: Exception) {
        Log.e("IOException", "IOException:" + e.message)
        e.printStackTrace()
        return false
    }

    //发送广播，通知刷新图库的显示
    sendBroadcast(
        Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
            Uri.parse("file://$fileName")
        )
    )
    return true
}

/**
 * Writes the bitmap as a JPEG, quality 90, directly into a new MediaStore image row, under DCIM on
 * Android 10 and later. Any exception ends the save without notice, and the function returns
 * nothing either way.
 */
fun Context.saveSignImage(fileName: String?, bitmap: Bitmap) {
    try {
        val contentValues = ContentValues()
        // 设置文件名
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/")
        } else {
            val path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            // Below Android 10 the DATA column gets the public Pictures directory path.
            contentValues.put(MediaStore.MediaColumns.DATA, path.path)
        }
        // 设置文件类型为image/jpeg
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
        // 执行insert操作，向系统文件夹中添加文件
        // EXTERNAL_CONTENT_URI代表外部存储器，该值不变
        val uri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
        )
        // A null uri means the insert was refused and nothing is written.
        if (uri != null) {
            // 若生成了uri，则表示该文件添加成功
            // 使用流将内容写入该uri中即可
            val outputStream = contentResolver.openOutputStream(uri)
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                outputStream.flush()
                outputStream.close()
            }
        }
    } catch (e: Exception) {

    }
}

fun Context.saveBitmap(bitmap: Bitmap?, width: Int, height: Int) {
    ThreadUtils.runOnSubThread {
        // The directory comes from concatenating FileUtils.getDir with SNAP_SHOT_PATH; the
        // returned fileName is then used both for MediaStore and for the scanner with type
        // image/png.
        val path: String = FileUtils.getDir(this) + GlobalPlayerConfig.SNAP_SHOT_PATH
        val fileName = FileUtils.saveBitmap(bitmap, path)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FileUtils.saveImgToMediaStore(this, fileName, "image/png")
        } else {
            MediaScannerConnection.scanFile(
                this, arrayOf(fileName), arrayOf("image/png"), null
            )
        }
        Log.e("TAG", "snapShot has Saved $fileName")
        // The file work stays on the worker thread; only the toast is posted back to the main
        // thread.
        ThreadUtils.runOnUiThread {
            ToastUtils.show(getString(R.string.save_success))
        }
    }
}
