// Stand-in for the Aliyun player demo module's AliyunScreenMode (aliyunplayerbase.util): whether
// the player view is shown full screen or in its small (portrait) box.
package com.aliyun.player.aliyunplayerbase.util;

public enum AliyunScreenMode {
    Full,
    Small
}
