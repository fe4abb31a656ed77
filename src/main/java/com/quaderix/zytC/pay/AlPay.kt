/*
 * Runs an Alipay payment with PayTask.payV2 on a new background thread, then sends the raw result
 * map as a Message to a Handler bound to the Looper of the thread that created AlPay. The handler
 * wraps the map in AlPayResult and calls the registered listener on the UI thread, but only while
 * the activity is still alive and not finishing. The listener should be set before the result
 * arrives, or the result is dropped without notice.
 */
package com.quaderix.zytC.pay

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import java.lang.ref.SoftReference

/**
 * 支付宝支付
 */
class AlPay(private val mActivity: Activity) {
  
  private val mAlPayHandler: AlPayHandler = AlPayHandler(mActivity)
  
  companion object {
    private const val SDK_AL_PAY_FLAG = 1
  }
  
  fun setOnAlPayResultListener(onAlPayResultListener: OnAlPayResultListener?) {
    mAlPayHandler.setOnAlPayResultListener(onAlPayResultListener)
  }
  
  
  /**
   * 支付宝支付业务
   */
   fun pay(orderInfo: String?) {
    val payRunnable = Runnable {
      val alipay = PayTask(mActivity)
      // payV2 blocks until the payment flow ends, so it must not run on the main thread.
      val result: Map<String, String> = alipay.payV2(orderInfo, true)
      val msg = Message()
      msg.what = SDK_AL_PAY_FLAG
      msg.obj = result
      mAlPayHandler.sendMessage(msg)
    }
// 必须异步调用
    val payThread = Thread(payRunnable)
    payThread.start()
  }
  
  /**
   * 支付结果回调
   */
  private class AlPayHandler(activity: Activity) : Handler() {
    /**
     * The soft reference means a pending message does not keep the activity reachable. If the
     * reference is cleared, or the activity is finishing, the result is ignored.
     */
    private val reference: SoftReference<Activity> = SoftReference(activity)
    private var onAlPayResultListener: OnAlPayResultListener? = null
    
    fun setOnAlPayResultListener(onAlPayResultListener: OnAlPayResultListener?) {
      this.onAlPayResultListener = onAlPayResultListener
    }
    
    override fun handleMessage(msg: Message) {
      println("###########支付------------结果############$msg")
      when (msg.what) {
        SDK_AL_PAY_FLAG -> {
          val activityReference: Activity? = reference.get()
          if (activityReference != null) {
            if (activityReference.isFinishing) {
              return
            } else {
              println("###########支付结果############${msg.obj}")
              val obj: Map<String, String> = msg.obj as Map<String, String>
              val alPayResult = AlPayResult(obj)
              if (onAlPayResultListener != null) {
                activityReference.runOnUiThread {
                  // Only status 9000 counts as success here. Status 8000, which
                  // AlPayResult.isSuccess also accepts, goes to onAlPayFailed.
                  if (TextUtils.equals(alPayResult.resultStatus, AlPayResult.CODE_OK)) { //支付成功
                    onAlPayResultListener!!.onAlPaySuccess()
                  } else {  //支付失败
                    onAlPayResultListener!!.onAlPayFailed(alPayResult)
                  }
                }
              }
            }
          }
        }
        else -> super.handleMessage(msg)
      }
    }
    
  }
  
  interface OnAlPayResultListener {
    fun onAlPaySuccess()
    fun onAlPayFailed(payResult: AlPayResult?)
  }
}
