/*
 * Receives WeChat open SDK callbacks and reports a successful payment by posting true on
 * event_wechat_pay. Intents arriving through onCreate or onNewIntent go to handleIntent, which
 * calls onReq or onResp. Each non-null response finishes the activity. Denial, cancellation and
 * other errors post nothing, so listeners only ever hear of success.
 */
package com.quaderix.zytC.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so getIntent matches the intent just handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        println("#######111微信请求######${resp?.errCode}")
        if (resp != null) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    finish()
                }
                BaseResp.ErrCode.ERR_OK -> {
                    // 5 为微信支付的返回类型
                    if (resp!!.type == 5) {
                        println("###11微信请求###支付#######${resp}")
                        // Only the ERR_OK branch with type 5 posts the event. An ERR_OK response
                        // of any other type just closes the activity.
                        LiveEventBus.get("event_wechat_pay", Boolean::class.java).post(true)
                    }
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    finish()
                }
                else -> finish()

            }
        }


    }
}
