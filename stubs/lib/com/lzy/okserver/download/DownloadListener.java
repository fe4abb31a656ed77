// Stand-in for OkServer's DownloadListener (com.lzy.okserver.download): what a DownloadTask
// reports, always on the main thread. A task keeps one listener per tag.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {

    final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    /** The server answered: the transfer begins, totalSize is known when the server gave it. */
    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
