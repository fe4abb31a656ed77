/*
 * Test switch of the WeChat open SDK stand-in (no such class in the real SDK). WeChat pay answers
 * unpaid (ERR_USER_CANCEL) unless a test has called answerPaidForTest(): then the next pay request
 * alone is answered paid (ERR_OK). Only tests call it; the app and the launcher never do.
 */
package com.tencent.mm.opensdk.openapi;

public final class WXPayStandIn {
    private static boolean answerPaid;

    private WXPayStandIn() {
    }

    /** For tests only: the next WeChat pay request is answered as paid. */
    public static synchronized void answerPaidForTest() {
        answerPaid = true;
    }

    static synchronized boolean takeAnswerPaid() {
        boolean paid = answerPaid;
        answerPaid = false;
        return paid;
    }
}
