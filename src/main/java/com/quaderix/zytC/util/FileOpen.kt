package com.quaderix.zytC.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale

object FileOpen {

    /**
     * 打开文件
     * @param file 文件
     */
    fun openFile(context: Context, file: File) {
        // 构造intent
        val intent = Intent(Intent.ACTION_VIEW)
        var contentUri: Uri

        // The FileProvider authority must match one declared for the app, otherwise getUriForFile
        // throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            contentUri = FileProvider.getUriForFile(context, "com.quaderix.zytC.fileProvider", file)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            contentUri = Uri.fromFile(file)
        }

        // 设置data和type
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(contentUri, getMimeTypeFromFile(file))
        // 跳转
        context.startActivity(intent)
    }

    /**
     * 根据文件类型获取mime-type
     */
    private fun getMimeTypeFromFile(file: File): String {
        val name = file.name
        val dotPos = name.lastIndexOf(".")
        // dotPos > 0 skips names without a dot (-1) and names that only start with one, such as
        // ".nomedia". The extension keeps its dot and is lowercased, so "Report.PDF" looks up
        // ".pdf".
        if (dotPos > 0) {
            val extension = name.substring(dotPos, name.length).lowercase(Locale.getDefault())
            val mimeMap = MyMimeMap.getMimeMap()

            if (!TextUtils.isEmpty(extension) && mimeMap.keys.contains(extension)) {
                return mimeMap[extension].toString()
            }
        }
        return "*/*"
    }
}
