// Stand-in for the Aliyun player demo module's Theme (alivcplayerexpand.theme): the player skin
// colours the app names when it sets up AliyunVodPlayerView.
package com.aliyun.player.alivcplayerexpand.theme;

public enum Theme {
    Red,
    Blue
}
