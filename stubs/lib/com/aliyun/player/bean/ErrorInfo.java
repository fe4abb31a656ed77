/*
 * Stand-in for the Aliyun player SDK's com.aliyun.player.bean.ErrorInfo (not served): an error
 * kind with its message, as the downloader's error listener hands it over.
 */
package com.aliyun.player.bean;

public class ErrorInfo {
    private final ErrorCode code;
    private final String msg;

    public ErrorInfo(ErrorCode code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
