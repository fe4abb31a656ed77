/*
 * Holds a fixed table from file extensions to mime types, exposed read-only through getMimeMap.
 */
package com.quaderix.zytC.util

/**
 * Mime types of the attachment files a course offers, keyed by the lower-case extension with its
 * dot.
 */
object MyMimeMap {
    /**
     * Lookups need the dot and lower case. ".pdf" finds application/pdf, while "pdf" or ".PDF"
     * find nothing. .jpg and .jpeg both give image/jpeg.
     */
    private val mimeMap = mapOf(
        ".pdf" to "application/pdf",
        ".doc" to "application/msword",
        ".docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        ".xls" to "application/vnd.ms-excel",
        ".xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        ".ppt" to "application/vnd.ms-powerpoint",
        ".pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        ".txt" to "text/plain",
        ".zip" to "application/zip",
        ".rar" to "application/x-rar-compressed",
        ".jpg" to "image/jpeg",
        ".jpeg" to "image/jpeg",
        ".png" to "image/png",
        ".gif" to "image/gif",
        ".mp3" to "audio/mpeg",
        ".mp4" to "video/mp4"
    )

    /**
     * Every call returns the same map instance.
     */
    @JvmStatic
    fun getMimeMap(): Map<String, String> = mimeMap
}
