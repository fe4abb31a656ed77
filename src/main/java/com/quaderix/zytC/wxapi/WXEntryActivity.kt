/*
 * Receives WeChat open SDK callbacks for login authorization and sharing, and passes successful
 * results on as LiveEventBus posts. The IWXAPI is created in onCreate, and every incoming intent,
 * including one delivered later through onNewIntent, goes to handleIntent. handleIntent then calls
 * onReq or onResp on this activity. Every non-null response ends with finish, so the activity
 * lives only long enough to relay one result.
 */
package com.quaderix.zytC.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quaderix.zytC.Constant
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so getIntent returns the newest one.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Incoming requests are not handled; the activity just closes.
     */
    override fun onReq(req: BaseReq?) {
        this.finish()
    }

    override fun onResp(resp: BaseResp?) {
        println("#######微信请求######${resp?.errCode}")
        if (resp != null) {

            when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    when (resp.type) {
                        1 -> {
                        }
                    }
                    // A denied authorization posts no event; subscribers hear nothing.
                    finish()
                }
                BaseResp.ErrCode.ERR_OK -> {
                    when (resp.type) {
                        1 ->                            //拿到微信返回的code，通过事件发送出去
                            {
                                // The cast to SendAuth.Resp is made only for type 1 responses. The
                                // code string is what subscribers of event_wechat_login receive.
                                val code = (resp as SendAuth.Resp).code
                                LiveEventBus.get("event_wechat_login", String::class.java).post(code)
                            }
                        2 -> {
                            // Subscribers of event_wechat_share get only a true value, with no
                            // further detail.
                            LiveEventBus.get("event_wechat_share", Boolean::class.java).post(true)
                        }
                    }
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    when (resp.type) {
                        1 -> {
                        }
                        2 -> {
                        }
                    }
                    // Cancelling, like denial, posts nothing before the activity closes.
                    finish()
                }
                else -> finish()
            }
        }
    }

}
