/*
 * Stand-in for the Aliyun player SDK's com.aliyun.player.nativeclass.MediaInfo (not served): a
 * media's duration (ms) and its tracks.
 */
package com.aliyun.player.nativeclass;

import java.util.List;

public class MediaInfo {
    private final int duration;
    private final List<TrackInfo> trackInfos;

    public MediaInfo(int duration, List<TrackInfo> trackInfos) {
        this.duration = duration;
        this.trackInfos = trackInfos;
    }

    public int getDuration() {
        return duration;
    }

    public List<TrackInfo> getTrackInfos() {
        return trackInfos;
    }
}
