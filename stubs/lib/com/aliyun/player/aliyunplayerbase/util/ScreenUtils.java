// Stand-in for the Aliyun player demo module's ScreenUtils (aliyunplayerbase.util): the screen
// width in pixels, read from the display metrics.
package com.aliyun.player.aliyunplayerbase.util;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
