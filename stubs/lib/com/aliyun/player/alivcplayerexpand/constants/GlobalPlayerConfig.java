// Stand-in for the Aliyun player demo module's GlobalPlayerConfig (alivcplayerexpand.constants):
// the sub-directories (under svideo FileUtils.getDir) for the play cache and for snapshots, the
// region given with STS credentials, and the play cache directory the app chose.
package com.aliyun.player.alivcplayerexpand.constants;

public final class GlobalPlayerConfig {

    public static final String CACHE_DIR_PATH = "player_cache/";
    public static final String SNAP_SHOT_PATH = "snapshot/";
    public static String mRegion = "cn-shanghai";

    private GlobalPlayerConfig() {
    }

    public static final class PlayCacheConfig {
        public static String mDir;

        private PlayCacheConfig() {
        }
    }
}
