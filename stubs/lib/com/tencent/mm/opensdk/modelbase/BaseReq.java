/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseReq (a plain stand-in:
 * no WeChat app here): a request sent through IWXAPI.sendReq. Written from the app's callers.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** 1 sign-in, 2 share, 5 pay: the types the app's WXEntryActivity/WXPayEntryActivity check. */
    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}
