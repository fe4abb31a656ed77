/*
 * Resolves a Uri to a file path: directly for file uris, or by copying a content uri's bytes into
 * the app cache.
 */
package com.quaderix.zytC.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream

object FileUtils {
    /**
     * The file path behind [uri]. A file uri gives its path; a content uri is copied into the
     * app's cache (where direct paths are not readable from Q on) and that copy's path is given.
     */
    @JvmStatic
    fun getFileAbsolutePath(context: Context, uri: Uri?): String? {
        uri ?: return null
        // A uri without a scheme is treated like a file uri, and its path is returned as is.
        if (ContentResolver.SCHEME_FILE == uri.scheme || uri.scheme == null) {
            return uri.path
        }
        var name: String? = null
        // Only the first row's DISPLAY_NAME is read. A null cursor or an empty result leaves name
        // null.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) name = it.getString(0)
        }
        // The copy is named after the display name, so two uris with the same name share one cache
        // file and the later copy overwrites the earlier one. With no name, "file_" plus the
        // current milliseconds is used.
        val file = File(context.cacheDir, name ?: "file_${System.currentTimeMillis()}")
        return try {
            // If openInputStream gives null the method returns null, and any exception during the
            // copy also gives null.
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            } ?: return null
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
