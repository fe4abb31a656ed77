/*
 * Converts DownloadStatus to and from the integer that Room stores in the status column.
 */
package com.quaderix.zytC.model

import androidx.room.TypeConverter

object DownloadStatusConverter {
    @TypeConverter
    @JvmStatic
    fun toDownloadStatus(status: Int): DownloadStatus {
        // Codes 0 to 7 map to their states, and any other integer, including negatives, becomes
        // File.
        return when (status) {
            0 -> DownloadStatus.Idle
            1 -> DownloadStatus.Prepare
            2 -> DownloadStatus.Wait
            3 -> DownloadStatus.Start
            4 -> DownloadStatus.Stop
            5 -> DownloadStatus.Complete
            6 -> DownloadStatus.Error
            7 -> DownloadStatus.Delete
            else -> DownloadStatus.File
        }
    }

    @TypeConverter
    @JvmStatic
    fun fromDownloadStatus(status: DownloadStatus): Int {
        // Stores the ordinal, which equals status only while the constants stay declared in code
        // order.
        return status.ordinal
    }
}
