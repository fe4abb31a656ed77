/*
 * Stand-in for the Aliyun player SDK's com.aliyun.downloader.AliDownloaderFactory (not served):
 * makes AliMediaDownloader stand-ins and deletes a file one of them saved. Written from the app's
 * callers.
 */
package com.aliyun.downloader;

import android.content.Context;

import java.io.File;

public class AliDownloaderFactory {
    public static AliMediaDownloader create(Context context) {
        return new AliMediaDownloader(context);
    }

    /** Deletes the file saved for this vid, format and track index: 0 when deleted, else -1. */
    public static int deleteFile(String dir, String vid, String format, int index) {
        if (dir == null || vid == null) {
            return -1;
        }
        return new File(dir, AliMediaDownloader.fileName(vid, format, index)).delete() ? 0 : -1;
    }
}
