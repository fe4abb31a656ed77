/*
 * Stand-in for the Aliyun player demo's com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
 * (not served; no media decoding here). A plain FrameLayout that draws no picture or controls: it
 * keeps the source and the player state, advances the position while playing (a Handler on the
 * main looper) and fires the events the app listens for: state changes, prepared, auto-play start,
 * current position, seek and completion. An empty source goes to the error state. The media's
 * length and picture size come from MediaMetadataRetriever; when the platform cannot tell the
 * length, UNKNOWN_DURATION_MS is used. Written from the app's callers.
 */
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;

import java.util.Collections;
import java.util.HashMap;

public class AliyunVodPlayerView extends FrameLayout {
    /** Length used when the platform cannot read the media's length. */
    private static final int UNKNOWN_DURATION_MS = 60_000;
    /** How often the position is advanced and reported while playing. */
    private static final long TICK_MS = 500;

    public interface OnScreenVolumeChangeListener {
        void onScreenVolumeChange(float volume);
    }

    public interface OnSeekStartListener {
        void onSeekStart(int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UrlSource source;
    private MediaInfo mediaInfo;
    private int playerState = IPlayer.idle;
    private long position;
    private long lastTickTime;
    private boolean autoPlay;
    private boolean resumeOnResume;
    private boolean onlyFullScreen;
    private float currentVolume = 1f;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;

    private IPlayer.OnCompletionListener onCompletionListener;
    private IPlayer.OnInfoListener onInfoListener;
    private IPlayer.OnPreparedListener onPreparedListener;
    private IPlayer.OnStateChangedListener onStateChangedListener;
    private IPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private OnSeekStartListener onSeekStartListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advancePosition();
            fireInfo(InfoCode.CurrentPosition, position);
            if (position >= getDuration()) {
                setState(IPlayer.completion);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public AliyunVodPlayerView(Context context) {
        super(context);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes a new source: it is prepared on the main looper, then started if auto-play is on. */
    public void setLocalSource(UrlSource source) {
        handler.removeCallbacksAndMessages(null);
        this.source = source;
        mediaInfo = null;
        position = 0;
        final String uri = source == null ? null : source.getUri();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(uri)) {
                    setState(IPlayer.error);
                    return;
                }
                mediaInfo = readMediaInfo(uri);
                setState(IPlayer.prepared);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                // A listener may have paused it in onPrepared; then it stays paused.
                if (autoPlay && playerState == IPlayer.prepared) {
                    play();
                    fireInfo(InfoCode.AutoPlayStart, 0);
                }
            }
        });
    }

    public void start() {
        if (playerState == IPlayer.prepared || playerState == IPlayer.paused) {
            play();
        }
    }

    public void pause() {
        if (playerState == IPlayer.prepared || playerState == IPlayer.started) {
            if (playerState == IPlayer.started) {
                advancePosition();
            }
            handler.removeCallbacks(tick);
            setState(IPlayer.paused);
        }
    }

    /** Plays the current source again from the start. */
    public void rePlay() {
        if (mediaInfo == null) {
            return;
        }
        position = 0;
        play();
    }

    public void seekTo(int positionMs) {
        if (mediaInfo == null) {
            return;
        }
        if (onSeekStartListener != null) {
            onSeekStartListener.onSeekStart(positionMs);
        }
        position = Math.max(0, Math.min(positionMs, getDuration()));
        lastTickTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    public void onResume() {
        if (resumeOnResume) {
            resumeOnResume = false;
            start();
        }
    }

    public void onStop() {
        if (playerState == IPlayer.started) {
            resumeOnResume = true;
            pause();
        }
    }

    /** Releases the player: no more events. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        mediaInfo = null;
        playerState = IPlayer.idle;
    }

    /**
     * Back in full screen leaves full screen and reports the key as taken (false), unless only
     * full-screen play is allowed. Every other key is left to the caller (true).
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && screenMode == AliyunScreenMode.Full && !onlyFullScreen) {
            changeScreenMode(AliyunScreenMode.Small, false);
            return false;
        }
        return true;
    }

    public long getDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getDuration();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaInfo getCurrentMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == IPlayer.started;
    }

    /** With View.setKeepScreenOn, the property isKeepScreenOn that FloatingWindowService sets. */
    public boolean isKeepScreenOn() {
        return getKeepScreenOn();
    }

    public AliyunScreenMode getScreenMode() {
        return screenMode;
    }

    public void changeScreenMode(AliyunScreenMode mode, boolean isReverse) {
        screenMode = mode;
    }

    public void needOnlyFullScreenPlay(boolean onlyFullScreen) {
        this.onlyFullScreen = onlyFullScreen;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public float getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(float currentVolume) {
        this.currentVolume = currentVolume;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnSeekStartListener(OnSeekStartListener listener) {
        onSeekStartListener = listener;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoPlayerStateChangedListener(IPlayer.OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    /** The volume changes by screen gestures, which this stand-in has none of: never fired. */
    public void setOnScreenVolumeChangeListener(OnScreenVolumeChangeListener listener) {
    }

    // Options of the real view's picture, controls, cover, danmaku, cache and network watch. This
    // stand-in draws and caches nothing, so they change nothing.

    public void setTitleBarCanShow(boolean canShow) {
    }

    public void setControlBarCanShow(boolean canShow) {
    }

    public void setShowMoreBtn(boolean show) {
    }

    public void setOperatorPlay(boolean operatorPlay) {
    }

    public void setShowQualityBtn(boolean show) {
    }

    public void setShowPlayStateBtn(boolean show) {
    }

    public void setShowSeekBar(boolean show) {
    }

    public void setCanGesture(boolean canGesture) {
    }

    public void canShowDanmuView(boolean canShow) {
    }

    public void hideDanmakuView() {
    }

    public void setmDanmaku(String danmaku) {
    }

    public void setEnableHardwareDecoder(boolean enable) {
    }

    public void setScaleMode(IPlayer.ScaleMode scaleMode) {
    }

    public void setRenderMirrorMode(IPlayer.MirrorMode mirrorMode) {
    }

    public void setRenderRotate(IPlayer.RotateMode rotateMode) {
    }

    public void setTheme(Theme theme) {
    }

    public void setCoverUri(String uri) {
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
    }

    public void startNetWatch() {
    }

    private void play() {
        lastTickTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        setState(IPlayer.started);
    }

    private void advancePosition() {
        long now = SystemClock.uptimeMillis();
        position = Math.min(position + (now - lastTickTime), getDuration());
        lastTickTime = now;
    }

    private void setState(int state) {
        playerState = state;
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(state);
        }
    }

    private void fireInfo(InfoCode code, long value) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(new InfoBean(code, value));
        }
    }

    private static MediaInfo readMediaInfo(String uri) {
        int duration = UNKNOWN_DURATION_MS;
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), duration);
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
        } catch (RuntimeException unreadable) {
            // the defaults stand
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        String path = uri.replaceAll("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        String format = dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
        return new MediaInfo(duration, Collections.singletonList(new TrackInfo(0, format, 0, width, height)));
    }

    private static int parseInt(String value, int fallback) {
        try {
            int parsed = Integer.parseInt(value);
            return parsed > 0 ? parsed : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
