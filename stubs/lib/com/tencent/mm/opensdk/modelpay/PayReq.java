/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelpay.PayReq (a billing stand-in:
 * no WeChat app here): the order to pay, as the app's server signed it.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return TYPE;
    }

    /** Every field of the order must be there. */
    @Override
    public boolean checkArgs() {
        for (String field : new String[]{appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}) {
            if (field == null || field.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
