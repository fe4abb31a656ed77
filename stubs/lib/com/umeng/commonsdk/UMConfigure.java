// Stand-in for Umeng's analytics SDK set-up (com.umeng.umsdk:common), whose jar Robolectric cannot
// load (no stack map frames). A plain stand-in: it keeps the settings and reports nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appKey;

    public static void preInit(Context context, String appkey, String channel) {
        appKey = appkey;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey;
    }
}
