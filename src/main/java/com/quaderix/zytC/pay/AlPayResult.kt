/*
 * Wraps the key-value map that Alipay's payV2 returns, copying its resultStatus, result and memo
 * entries into fields and leaving any missing one null. The companion holds the known status codes
 * and two helpers that classify a code. AlPay compares resultStatus against CODE_OK only.
 */
package com.quaderix.zytC.pay

import android.text.TextUtils

class AlPayResult(rawResult: Map<String, String>) {
  companion object {
    /**
     * 订单支付成功
     */
    const val CODE_OK = "9000"
  
    /**
     * 正在处理中，支付结果未知
     */
    const val CODE_IN_PROCESS = "8000"
  
    /**
     * 订单支付失败
     */
    const val CODE_FAILED = "4000"
  
    /**
     * 用户中途取消
     */
    const val CODE_CANCEL = "6001"
  
    /**
     * 网络连接出错
     */
    const val CODE_ERROR_NET = "6002"
  
    /**
     * 支付结果未知
     */
    const val CODE_UNKONW = "6004"
  
    /**
     * Counts 8000 (still processing) as success along with 9000, so a pending payment is not
     * treated as failed.
     */
    fun isSuccess(code: String): Boolean = CODE_OK == code || CODE_IN_PROCESS == code
  
    fun isCancel(code: String): Boolean = CODE_CANCEL == code
  
  }
  
  /**
   * 支付结果状态码
   */
  var resultStatus: String? = null
  
  /**
   * 订单信息
   */
  var result: String? = null
  
  /**
   * 失败提示
   */
  var memo: String? = null
  
  override fun toString(): String = ("resultStatus={" + resultStatus + "};memo={" + memo
      + "};result={" + result + "}")
  
  /**
   * Any other key is ignored. For example, {resultStatus=6001, memo=x} sets resultStatus to 6001
   * and memo to x, and leaves result null.
   */
  init {
    for (key in rawResult.keys) {
      when {
        TextUtils.equals(key, "resultStatus") -> resultStatus = rawResult[key]
        TextUtils.equals(key, "result") -> result = rawResult[key]
        TextUtils.equals(key, "memo") -> memo = rawResult[key]
      }
    }
  }
  
  private fun gatValue(content: String, key: String): String {
    val prefix = "$key={"
    return content.substring(content.indexOf(prefix) + prefix.length,
        content.lastIndexOf("}"))
  }
}
