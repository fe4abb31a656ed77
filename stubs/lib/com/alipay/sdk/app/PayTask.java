/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing stand-in: no Alipay app or
 * server here). payV2 answers unpaid: resultStatus "6001" (the user left the payment), unless a
 * test set AlipayStandIn.answerPaidForTest(): then that one answer is "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * The arguments are ignored here, unlike the real payV2, which pays orderInfo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid = AlipayStandIn.takeAnswerPaid();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
