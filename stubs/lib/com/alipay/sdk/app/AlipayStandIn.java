/*
 * Test switch of the Alipay PayTask stand-in (no such class in the real SDK). payV2 answers unpaid
 * unless a test has called answerPaidForTest(): then the next payV2 alone answers paid ("9000").
 * Only tests call it; the app and the launcher never do.
 */
package com.alipay.sdk.app;

public final class AlipayStandIn {
    private static boolean answerPaid;

    private AlipayStandIn() {
    }

    /** For tests only: the next Alipay payV2 answers paid. */
    public static synchronized void answerPaidForTest() {
        answerPaid = true;
    }

    static synchronized boolean takeAnswerPaid() {
        boolean paid = answerPaid;
        answerPaid = false;
        return paid;
    }
}
