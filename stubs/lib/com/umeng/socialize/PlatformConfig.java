/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.PlatformConfig (not served): keeps the
 * WeChat app id ShareAction hands on to the WeChat SDK stand-in.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    /** The provider WeChat would read shared files through; this stand-in passes no files. */
    public static void setWXFileProvider(String authority) {
    }
}
