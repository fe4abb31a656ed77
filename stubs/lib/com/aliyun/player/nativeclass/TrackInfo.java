/*
 * Stand-in for the Aliyun player SDK's com.aliyun.player.nativeclass.TrackInfo (not served): one
 * track of a media (index, file format and size, picture size), as the player view and the media
 * downloader stand-ins report it.
 */
package com.aliyun.player.nativeclass;

public class TrackInfo {
    private final int index;
    private final String vodFormat;
    private final int vodFileSize;
    private final int videoWidth;
    private final int videoHeight;

    public TrackInfo(int index, String vodFormat, int vodFileSize, int videoWidth, int videoHeight) {
        this.index = index;
        this.vodFormat = vodFormat;
        this.vodFileSize = vodFileSize;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public int getIndex() {
        return index;
    }

    public String getVodFormat() {
        return vodFormat;
    }

    public int getVodFileSize() {
        return vodFileSize;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
