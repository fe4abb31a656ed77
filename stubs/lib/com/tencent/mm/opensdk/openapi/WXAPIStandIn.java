/*
 * Stand-in for the WeChat open SDK's IWXAPI implementation (a plain stand-in for sign-in, share
 * and billing: no WeChat app here). It answers each request by starting the app's own callback
 * activity (<package>.wxapi.WXEntryActivity, or WXPayEntryActivity for pay) with the answer in the
 * intent; handleIntent there hands it to the activity's onResp.
 *  - sign-in (SendAuth.Req): ERR_OK with a fresh code "wx-code-<random>" and the request's state;
 *  - share (SendMessageToWX.Req): ERR_OK (delivered);
 *  - pay (PayReq): ERR_USER_CANCEL (unpaid), unless a test set WXPayStandIn.answerPaidForTest().
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

class WXAPIStandIn implements IWXAPI {
    /** The API level reported: one at which pay is supported. */
    private static final int SUPPORTED_API = 570425345;
    private static final String EXTRA_TYPE = "wx_stand_in_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";
    private static final String EXTRA_CODE = "wx_stand_in_code";
    private static final String EXTRA_STATE = "wx_stand_in_state";
    private static final String EXTRA_PREPAY_ID = "wx_stand_in_prepay_id";

    private final Context context;

    WXAPIStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORTED_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        Intent answer = new Intent()
                .putExtra(EXTRA_TYPE, req.getType())
                .putExtra(EXTRA_TRANSACTION, req.transaction);
        String callback = "WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                    .putExtra(EXTRA_CODE, "wx-code-" + UUID.randomUUID().toString().replace("-", ""))
                    .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof PayReq) {
            callback = "WXPayEntryActivity";
            answer.putExtra(EXTRA_ERR_CODE,
                    WXPayStandIn.takeAnswerPaid() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                    .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        } else if (req instanceof SendMessageToWX.Req) {
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        } else {
            return false;
        }
        String packageName = context.getPackageName();
        answer.setClassName(packageName, packageName + ".wxapi." + callback);
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case SendAuth.TYPE:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            case PayReq.TYPE:
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = pay;
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
