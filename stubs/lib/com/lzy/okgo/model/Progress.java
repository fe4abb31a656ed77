// Stand-in for OkGo's Progress (com.lzy.okgo.model): how far a download is, handed to the
// DownloadListener callbacks. totalSize is -1 while the length is unknown.
package com.lzy.okgo.model;

/**
 * OkGo's Progress also tracks sizes, speed and status.
 */
public class Progress {

    /** From 0 to 1. */
    public float fraction;
    public long totalSize = -1;
}
