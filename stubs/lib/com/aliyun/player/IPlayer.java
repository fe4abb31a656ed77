/*
 * Stand-in for the Aliyun player SDK's com.aliyun.player.IPlayer (not served): the player state
 * values, the display option enums and the listener interfaces the app's player screens use.
 * Written from the app's callers; AliyunVodPlayerView (stand-in) fires the listeners.
 */
package com.aliyun.player;

import com.aliyun.player.bean.InfoBean;

public interface IPlayer {
    int idle = 0;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    /**
     * Each enum here has one value, but the SDK's also have others, such as ROTATE_90.
     */
    enum ScaleMode { SCALE_ASPECT_FIT }

    enum MirrorMode { MIRROR_MODE_NONE }

    enum RotateMode { ROTATE_0 }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnInfoListener {
        void onInfo(InfoBean bean);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }
}
