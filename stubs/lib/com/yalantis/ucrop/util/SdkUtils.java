// Stand-in for uCrop's SdkUtils (com.yalantis.ucrop.util): whether the device runs Android 10 (Q)
// or later.
package com.yalantis.ucrop.util;

import android.os.Build;

public final class SdkUtils {

    private SdkUtils() {
    }

    public static boolean isQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
