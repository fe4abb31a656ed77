// Stand-in for OkServer's DownloadTask (com.lzy.okserver.download): downloads one URL with
// OkHttp into its folder (named after the URL's last path segment) on OkDownload's thread pool,
// reporting to its listeners on the main thread. pause() stops the transfer (start() begins it
// again from the start); remove() stops it, forgets the task and deletes its file.
package com.lzy.okserver.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    private final String tag;
    private final GetRequest<File> request;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String folder;
    /** The transfer now running, null when none; a new start() or a pause() replaces it. */
    private volatile Call call;

    public DownloadTask(String tag, GetRequest<File> request) {
        this.tag = tag;
        this.request = request;
        folder = OkDownload.getInstance().getFolder();
    }

    public String getTag() {
        return tag;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    /** Keeps the task in OkDownload, where request() with the same tag finds it again. */
    public DownloadTask save() {
        // Memory only; OkServer also writes the task to its database, so it outlives the process.
        OkDownload.getInstance().addTask(this);
        return this;
    }

    /** Adds the listener, in place of one registered before with the same tag. */
    public DownloadTask register(DownloadListener listener) {
        for (DownloadListener registered : listeners) {
            if (Objects.equals(registered.tag, listener.tag)) {
                listeners.remove(registered);
            }
        }
        listeners.add(listener);
        return this;
    }

    public synchronized void start() {
        // A finished task downloads again here; OkServer instead reports onFinish for the file it
        // has.
        if (call != null) {
            return;
        }
        Call newCall = request.newCall();
        call = newCall;
        OkDownload.getInstance().getThreadPool().execute(() -> download(newCall));
    }

    /**
     * No listener hears of the pause, unlike OkServer, which reports it through onProgress.
     */
    public synchronized void pause() {
        Call running = call;
        call = null;
        if (running != null) {
            running.cancel();
        }
    }

    public void remove() {
        pause();
        OkDownload.getInstance().removeTask(tag);
        // Deleted on every remove here; OkServer's remove() keeps the file unless remove(true) is
        // called.
        File file = file();
        if (file != null) {
            file.delete();
        }
        Progress progress = new Progress();
        for (DownloadListener listener : listeners) {
            mainHandler.post(() -> listener.onRemove(progress));
        }
    }

    private File file() {
        if (folder == null) {
            return null;
        }
        // Only the URL names the file; OkServer first tries the response's Content-Disposition
        // header.
        String name = Uri.parse(request.getUrl()).getLastPathSegment();
        return new File(folder, name == null || name.isEmpty() ? "download" : name);
    }

    private void download(Call transfer) {
        File file = file();
        try (Response response = transfer.execute()) {
            ResponseBody body = response.body();
            if (file == null || !response.isSuccessful() || body == null) {
                throw new IOException("download of " + request.getUrl() + " failed: HTTP " + response.code());
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long total = body.contentLength();
            // onStart waits for the server's answer here; OkServer calls it as soon as start()
            // runs.
            report(transfer, Event.START, total, 0f, null);
            long done = 0;
            int shownPercent = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shownPercent) {
                        shownPercent = percent;
                        report(transfer, Event.PROGRESS, total, Math.min(1f, (float) done / total), null);
                    }
                }
            }
            if (finished(transfer)) {
                report(transfer, Event.FINISH, done, 1f, file);
            }
        } catch (IOException e) {
            // a paused or removed transfer fails too, but that is no error
            if (finished(transfer)) {
                report(transfer, Event.ERROR, -1, 0f, null);
            }
        }
    }

    /** Marks the transfer as over; false when it was paused or replaced meanwhile. */
    private synchronized boolean finished(Call transfer) {
        if (call != transfer) {
            return false;
        }
        call = null;
        return true;
    }

    private enum Event { START, PROGRESS, FINISH, ERROR }

    private void report(Call transfer, Event event, long totalSize, float fraction, File file) {
        Progress progress = new Progress();
        progress.totalSize = totalSize;
        progress.fraction = fraction;
        mainHandler.post(() -> {
            if ((event == Event.START || event == Event.PROGRESS) && transfer.isCanceled()) {
                return;
            }
            for (DownloadListener listener : listeners) {
                switch (event) {
                    case START:
                        listener.onStart(progress);
                        break;
                    case PROGRESS:
                        listener.onProgress(progress);
                        break;
                    case FINISH:
                        listener.onFinish(file, progress);
                        break;
                    default:
                        listener.onError(progress);
                        break;
                }
            }
        });
    }
}
