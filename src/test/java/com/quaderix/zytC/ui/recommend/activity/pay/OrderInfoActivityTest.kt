/*
 * Tests OrderInfoActivity from the order page through to the result of payment. open waits for
 * tvBuy's tag, which marks a loaded order, and pickCoupon goes through CouponActivity by result.
 * pay ticks the agreement, taps buy and picks a pay method in the dialog tagged OrderInfoActivity.
 * For Alipay the order starts PaySuccessActivity for a result; for WeChat it starts
 * WXPayEntryActivity, which then leads to PaySuccessActivity. Server state is changed only under
 * the store lock and read back through newestOrder.
 */
package com.quaderix.zytC.ui.recommend.activity.pay

import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alipay.sdk.app.AlipayStandIn
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.offline
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.mine.activity.coupon.CouponActivity
import com.quaderix.zytC.ui.mine.activity.order.OrderActivity
import com.quaderix.zytC.waitUntil
import com.quaderix.zytC.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WXPayStandIn
import kotlinx.android.synthetic.main.activity_coupon.*
import kotlinx.android.synthetic.main.activity_order_info.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class OrderInfoActivityTest {
    /**
     * A getter, so every read asks TestServer for its current store.
     */
    private val store: Store get() = TestServer.server.store()

    private fun open(courseId: Int) = buildActivity(OrderInfoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity::class.java).putExtra("order_course_id", courseId))
        .setup().get().also { a -> waitUntil { a.tvBuy.tag != null } }

    private fun giveCoupon(userId: Int, couponId: Int) = synchronized(store) {
        // Gives the user the coupon in the store before the order page asks for coupons.
        store.userCoupons.add(Store.UserCoupon().also { it.userId = userId; it.couponId = couponId })
    }

    /** Opens the coupon picker from the coupon row and hands its answer back; [pick] acts on the picker. */
    private fun pickCoupon(order: OrderInfoActivity, pick: (CouponActivity) -> Unit) {
        order.clCoupon.performClick()
        // Consumes the start request so that receiveResult can match the answer to it.
        val request = shadowOf(order).nextStartedActivityForResult.intent
        assertEquals(CouponActivity::class.java.name, request.component?.className)
        val picker = buildActivity(CouponActivity::class.java, request).setup().get()
        // Lets the picker's coupon list load before pick acts on it.
        idle()
        pick(picker)
        shadowOf(order).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun pay(order: OrderInfoActivity, button: Int) {
        // Ticks the agreement only when it is unchecked, because a second tap would untick it.
        if (!order.cbAgreement.isChecked) order.cbAgreement.performClick()
        order.tvBuy.performClick()
        idle()
        // The pay dialog is found by its tag, and requireView throws if it did not open.
        val dialog = (order.supportFragmentManager.findFragmentByTag("OrderInfoActivity") as DialogFragment).requireView()
        dialog.findViewById<RadioGroup>(R.id.rgPayChoice).check(button)
        dialog.findViewById<View>(R.id.tvRight).performClick()
    }

    /**
     * Takes the last order of this user in the iteration order of the map's values.
     */
    private fun newestOrder(userId: Int) = synchronized(store) { store.orders.values.last { it.userId == userId } }

    @Test
    fun e1_orderShowsPriceScoreDiscountAndPickedCoupon() {
        val userId = loginAsNewUser(800.0)
        giveCoupon(userId, 1)
        val order = open(2)
        // Course 2 comes to 99.00 with no score discount or coupon applied.
        assertEquals("合计：¥99.00", order.tvPayMoney.text.toString())
        assertEquals(View.GONE, order.clActivityPrice.visibility)
        assertEquals("有可用优惠券", order.tvCoupon.text.toString())
        order.ctvDiscount.performClick()
        // The score discount takes 8.00 off: 99 - 8 = 91.
        assertEquals("合计：¥91.00", order.tvPayMoney.text.toString())
        pickCoupon(order) { it.rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        assertEquals("当前优惠券:10.00", order.tvCoupon.text.toString())
        // Coupon 1 takes a further 10.00 off: 91 - 10 = 81.
        assertEquals("合计：¥81.00", order.tvPayMoney.text.toString())
    }

    @Test
    fun e1_totalNeverBelowZeroNotUsingCouponClearsItAndAgreementMustBeTicked() {
        val userId = loginAsNewUser(800.0)
        giveCoupon(userId, 3)
        val order = open(25)
        order.ctvDiscount.performClick()
        pickCoupon(order) { it.rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        // Coupon 3 is worth more than what is left, so the total stops at 0.00 instead of going
        // negative.
        assertEquals("合计：¥0.00", order.tvPayMoney.text.toString())
        pickCoupon(order) { assertEquals(View.VISIBLE, it.tvNotUse.visibility); it.tvNotUse.performClick() }
        assertEquals("有可用优惠券", order.tvCoupon.text.toString())
        // Choosing not to use a coupon restores 11.00, which is the total after the score discount
        // alone.
        assertEquals("合计：¥11.00", order.tvPayMoney.text.toString())
        order.tvBuy.performClick()
        idle()
        // With the agreement unticked, buy only shows a toast and no pay dialog is added.
        assertEquals("请先阅读并同意服务协议", ShadowToast.getTextOfLatestToast())
        assertNull(order.supportFragmentManager.findFragmentByTag("OrderInfoActivity"))
    }

    @Test
    fun e1_buyTapBeforeTheOrderHasLoadedOpensNoPayDialog() {
        loginAsNewUser()
        // Run offline, so the order never loads and tvBuy has no order behind it when tapped.
        offline {
            val order = buildActivity(OrderInfoActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity::class.java)
                .putExtra("order_course_id", 2)).setup().get()
            idle()
            order.cbAgreement.performClick()
            order.tvBuy.performClick()
            idle()
            assertNull(order.supportFragmentManager.findFragmentByTag("OrderInfoActivity"))
        }
    }

    @Test
    fun e2_paidByAlipayReachesPaySuccessThenOrdersAndHome() {
        val userId = loginAsNewUser()
        val order = open(4)
        AlipayStandIn.answerPaidForTest()
        pay(order, R.id.rbZfb)
        waitUntil { shadowOf(order).peekNextStartedActivityForResult() != null }
        val request = shadowOf(order).nextStartedActivityForResult.intent
        assertEquals(PaySuccessActivity::class.java.name, request.component?.className)
        // Marks the order paid in the server so that PaySuccessActivity reads a paid order.
        TestServer.server.markOrderPaid(newestOrder(userId).orderNo)
        val success = buildActivity(PaySuccessActivity::class.java, request).setup().get()
        val text = { id: Int -> success.findViewById<TextView>(id).text.toString() }
        // Course 4 costs 59.0, and the same 59.0 comes back as points.
        waitUntil { text(R.id.tvPayMoney) == "支付成功 ¥59.0" }
        assertEquals("恭喜获得59.0积分", text(R.id.tvScore))
        success.findViewById<View>(R.id.tvReturnHome).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(success).nextStartedActivity.component?.className)
        success.findViewById<View>(R.id.tvViewOrder).performClick()
        assertEquals(OrderActivity::class.java.name, shadowOf(success).nextStartedActivity.component?.className)
    }

    @Test
    fun e2_paidByWeChatOpensPaySuccess() {
        val userId = loginAsNewUser()
        val order = open(8)
        WXPayStandIn.answerPaidForTest()
        pay(order, R.id.rbWx)
        waitUntil { shadowOf(order).peekNextStartedActivity() != null }
        val answer = shadowOf(order).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, answer.component?.className)
        TestServer.server.markOrderPaid(newestOrder(userId).orderNo)
        buildActivity(WXPayEntryActivity::class.java, answer).setup()
        idle()
        // Started activities are recorded for the whole app, so the entry activity's start shows
        // up through the order's shadow.
        assertEquals(PaySuccessActivity::class.java.name, shadowOf(order).nextStartedActivity.component?.className)
    }

    @Test
    fun e2_unpaidAlipayToastsFailureAndUnpaidWeChatOpensNothing() {
        val userId = loginAsNewUser()
        val order = open(3)
        pay(order, R.id.rbZfb)
        // answerPaidForTest is not called here, so Alipay ends in the failure toast and nothing is
        // started.
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertNull(shadowOf(order).nextStartedActivity)
        assertFalse(newestOrder(userId).paid)

        pay(order, R.id.rbWx)
        waitUntil { shadowOf(order).peekNextStartedActivity() != null }
        val entry = buildActivity(WXPayEntryActivity::class.java, shadowOf(order).nextStartedActivity).setup().get()
        idle()
        // With an unpaid answer, the entry activity finishes itself without starting
        // PaySuccessActivity.
        assertEquals(true, entry.isFinishing)
        assertNull(shadowOf(order).nextStartedActivity)
        // Each pay tap created an order, and both of them remain unpaid.
        assertEquals(2, synchronized(store) { store.orders.values.count { it.userId == userId && !it.paid } })
    }
}
