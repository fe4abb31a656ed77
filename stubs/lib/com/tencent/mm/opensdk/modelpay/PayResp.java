/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelpay.PayResp (a billing stand-in:
 * no WeChat app here): the answer to a PayReq, handed to the app's WXPayEntryActivity.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
