// Stand-in for the Aliyun svideo demo module's ThreadUtils (com.aliyun.svideo.common.utils): work
// run on a background thread pool, or on the main thread (at once when already there).
package com.aliyun.svideo.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {

    private static final ExecutorService SUB_THREADS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "svideo-sub-thread");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    public static void runOnSubThread(Runnable runnable) {
        SUB_THREADS.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
