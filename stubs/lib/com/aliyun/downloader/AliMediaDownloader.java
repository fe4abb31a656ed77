/*
 * Stand-in for the Aliyun player SDK's com.aliyun.downloader.AliMediaDownloader (not served).
 * Fetches a vid's media over HTTP with OkHttp: a vid that is a http(s) URL is fetched as it is,
 * any other vid from the stand-in API server as <api.base.url>/vod/<vid> (the Java system
 * property the app's API base URL comes from). prepare() reports the one track (format, size);
 * start() saves the media to the save dir as <vid>_<index>.<format>, reporting progress and
 * completion through the listeners, on the main looper. Written from the app's callers.
 */
package com.aliyun.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidSts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AliMediaDownloader {
    public interface OnPreparedListener {
        void onPrepared(MediaInfo mediaInfo);
    }

    public interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnProgressListener {
        void onDownloadingProgress(int percent);

        void onProcessingProgress(int percent);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnProgressListener onProgressListener;
    private String vid;
    private String saveDir;
    private int trackIndex;
    private volatile String filePath;
    private volatile Call call;

    AliMediaDownloader(Context context) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    /**
     * Here the index only goes into the saved file name, and every index fetches the same media;
     * in the real SDK it selects which prepared track to download.
     */
    public void selectItem(int index) {
        trackIndex = index;
    }

    /**
     * Only the vid is kept, here and in prepare; the STS credentials, which the real downloader
     * needs to reach the VOD service, are ignored.
     */
    public void updateSource(VidSts source) {
        vid = source.getVid();
    }

    public String getFilePath() {
        return filePath;
    }

    /** Asks the server for the vid's media and reports its one track (format and size). */
    public void prepare(VidSts source) {
        vid = source.getVid();
        final String url = mediaUrl(vid);
        if (url == null) {
            postError(ErrorCode.ERROR_INVALID_SOURCE, "no media for vid " + vid);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call prepareCall = CLIENT.newCall(new Request.Builder().url(url).build());
                try (Response response = prepareCall.execute()) {
                    if (!response.isSuccessful()) {
                        postError(ErrorCode.ERROR_INVALID_SOURCE, "HTTP " + response.code() + " for " + url);
                        return;
                    }
                    long size = response.body() == null ? 0 : Math.max(0, response.body().contentLength());
                    // Always exactly one track, at index 0, unlike the real SDK, which lists the
                    // video's tracks.
                    final MediaInfo mediaInfo = new MediaInfo(0, Collections.singletonList(
                            new TrackInfo(0, formatOf(url, response.header("Content-Type")), (int) size, 0, 0)));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onPreparedListener != null) {
                                onPreparedListener.onPrepared(mediaInfo);
                            }
                        }
                    });
                } catch (IOException e) {
                    postError(ErrorCode.ERROR_DOWNLOAD_FAILED, e.getMessage());
                }
            }
        }, "media-downloader-prepare").start();
    }

    /** Fetches the media into the save dir; stop() cancels it without an error. */
    public void start() {
        final String url = mediaUrl(vid);
        if (url == null || saveDir == null) {
            postError(ErrorCode.ERROR_INVALID_SOURCE, "no media for vid " + vid);
            return;
        }
        final Call downloadCall = CLIENT.newCall(new Request.Builder().url(url).build());
        call = downloadCall;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = downloadCall.execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        postError(ErrorCode.ERROR_INVALID_SOURCE, "HTTP " + response.code() + " for " + url);
                        return;
                    }
                    File dir = new File(saveDir);
                    dir.mkdirs();
                    File file = new File(dir, fileName(vid, formatOf(url, response.header("Content-Type")), trackIndex));
                    filePath = file.getAbsolutePath();
                    save(body, file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onCompletionListener != null) {
                                onCompletionListener.onCompletion();
                            }
                        }
                    });
                } catch (IOException e) {
                    if (!downloadCall.isCanceled()) {
                        postError(ErrorCode.ERROR_DOWNLOAD_FAILED, e.getMessage());
                    }
                }
            }
        }, "media-downloader").start();
    }

    public void stop() {
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    private void save(ResponseBody body, File file) throws IOException {
        long total = body.contentLength();
        long done = 0;
        int reported = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != reported) {
                    reported = percent;
                    postProgress(percent);
                }
            }
        }
        if (reported != 100) {
            postProgress(100);
        }
    }

    private void postProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) {
                    onProgressListener.onDownloadingProgress(percent);
                }
            }
        });
    }

    private void postError(final ErrorCode code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(new ErrorInfo(code, msg));
                }
            }
        });
    }

    /** The vid itself when it is a http(s) URL, else the stand-in server's media path; null if neither. */
    static String mediaUrl(String vid) {
        if (vid == null || vid.isEmpty()) {
            return null;
        }
        if (vid.startsWith("http://") || vid.startsWith("https://")) {
            return vid;
        }
        String base = System.getProperty("api.base.url");
        if (base == null || base.isEmpty()) {
            return null;
        }
        return base.replaceAll("/+$", "") + "/vod/" + Uri.encode(vid);
    }

    /** The URL path's extension, else the subtype of the content type (e.g. "mp4"). */
    static String formatOf(String url, String contentType) {
        String path = Uri.parse(url).getPath();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/') && dot < path.length() - 1) {
                return path.substring(dot + 1).toLowerCase();
            }
        }
        if (contentType != null && contentType.contains("/")) {
            return contentType.substring(contentType.indexOf('/') + 1).replaceAll(";.*$", "").trim();
        }
        return "";
    }

    static String fileName(String vid, String format, int index) {
        String name = vid.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + index;
        return format == null || format.isEmpty() ? name : name + "." + format;
    }
}
