/*
 * Stand-in for the Aliyun player SDK's com.aliyun.player.bean.ErrorCode (not served): the error
 * kinds the media downloader stand-in reports (the app passes them on to its download listeners).
 */
package com.aliyun.player.bean;

public enum ErrorCode {
    /** No media for the source (no vid, no server, or the server refused it). */
    ERROR_INVALID_SOURCE,
    /** The fetch or the save broke off. */
    ERROR_DOWNLOAD_FAILED
}
