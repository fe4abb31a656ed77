// Stand-in for the Aliyun player SDK's VcPlayerLog (com.aliyun.utils): error lines go to logcat.
package com.aliyun.utils;

import android.util.Log;

public final class VcPlayerLog {

    private VcPlayerLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
