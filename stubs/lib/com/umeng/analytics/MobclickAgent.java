// Stand-in for Umeng's page statistics (com.umeng.umsdk:common), whose jar Robolectric cannot load
// (no stack map frames). A plain stand-in: page visits are counted here and sent nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode { AUTO }

    private static int resumed;

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }
}
