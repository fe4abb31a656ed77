/*
 * Stand-in for the Aliyun player SDK's com.aliyun.player.nativeclass.CacheConfig (not served):
 * the play cache settings the app fills in and hands to the player view.
 */
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public String mDir;
    public long mMaxDurationS;
    public int mMaxSizeMB;
}
