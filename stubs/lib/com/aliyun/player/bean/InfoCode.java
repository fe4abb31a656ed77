/*
 * Stand-in for the Aliyun player SDK's com.aliyun.player.bean.InfoCode (not served): the info
 * kinds the app's OnInfoListener handles.
 */
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition,
    AutoPlayStart
}
