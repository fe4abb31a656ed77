// Stand-in for OkServer's OkDownload (com.lzy.okserver): the default download folder, the
// thread pool downloads run on, and the saved tasks by tag, so that request() with a tag
// already saved reaches the same task (to pause or remove it).
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor threadPool;
    /**
     * Null until set; OkDownload starts with a download folder on external storage.
     */
    private String folder;

    private OkDownload() {
        threadPool = new ThreadPoolExecutor(3, 16, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, "okdownload");
            thread.setDaemon(true);
            return thread;
        });
        threadPool.allowCoreThreadTimeOut(true);
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /** Downloads run here; its core size is how many run at once. */
    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    /** The saved task with this tag, or a new (unsaved) task for the request. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = INSTANCE.tasks.get(tag);
        // A new task stays out of the map until save(); OkDownload puts it there at once.
        return task != null ? task : new DownloadTask(tag, request);
    }

    /** Used by DownloadTask.save(). */
    public void addTask(DownloadTask task) {
        tasks.put(task.getTag(), task);
    }

    /** Used by DownloadTask.remove(). */
    public void removeTask(String tag) {
        tasks.remove(tag);
    }
}
