/*
 * Builds a WeChat Pay request from order fields supplied by the caller and sends it through the
 * WeChat Open SDK API object created at construction. The pay call registers the app id first,
 * then checks the request. A failed check only logs an error. Both query methods return false when
 * there is no API object.
 */
package com.quaderix.zytC.pay

import android.app.Activity
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatPay(mContext: Activity?) {
  private val mIwx: IWXAPI?
  
  /**
   * 微信支付
   *
   * @param data 微信支付信息
   */
  fun callWxPay(data: WXOrderData) {
    when {
      // When the API object is null, the call does nothing and logs nothing.
      mIwx != null -> {
        //获取具体微信订单信息
        mIwx.registerApp(data.appid)
        val request = PayReq()
        request.appId = data.appid
        request.partnerId = data.partnerid
        request.prepayId = data.prepayid
        request.nonceStr = data.noncestr
        request.timeStamp = data.timestamp
        request.packageValue = data.pack
        request.sign = data.sign
        //添加 sign 字段 签名
        if (request.checkArgs()) {
          //param check
          val result = mIwx.sendReq(request)
          Logger.d(TAG, "sendPayReq :$result")
        } else {
          Logger.e(TAG, "checkArgs fail ")
        }
      }
    }
  }
  
  fun isWXAppInstalled(): Boolean {
      return when {
        mIwx != null -> mIwx.isWXAppInstalled
        else -> false
      }
    }
  fun isWXAppSupportAPI(): Boolean = when {
      // Compares the API level the installed WeChat app supports against a fixed minimum, and is
      // true only at or above it.
      mIwx != null -> mIwx.getWXAppSupportAPI() >= 570425345
      else -> false
    }
  
  companion object {
    private val TAG = WeChatPay::class.java.simpleName
  }
  
  init {
    mIwx = WXAPIFactory.createWXAPI(mContext, null)
  }
}
