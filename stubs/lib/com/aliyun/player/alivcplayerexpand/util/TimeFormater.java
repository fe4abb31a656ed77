// Stand-in for the Aliyun player demo module's TimeFormater (alivcplayerexpand.util): a play
// position in milliseconds as "mm:ss", or "hh:mm:ss" from one hour on.
package com.aliyun.player.alivcplayerexpand.util;

import java.util.Locale;

public final class TimeFormater {

    private TimeFormater() {
    }

    public static String formatMs(long milliseconds) {
        long totalSeconds = Math.max(milliseconds, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
