/*
 * Tests the sale-income screens for a seeded account and a new one. The income total and record
 * list must match the store's distribution records. A withdrawal sent from the cash screen must
 * reach the store and appear in the withdrawal records. Failed load-mores on both lists must be
 * retried, and the cash form checks its fields one at a time before it submits. Every read of the
 * store is done under its lock.
 */
package com.quaderix.zytC.ui.mine.activity.saleIncome

import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAs
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.model.CashRecord
import com.quaderix.zytC.ui.mine.activity.setting.AgreementActivity
import com.quaderix.zytC.ui.mine.failLoadMoreThenRetry
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_cash.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class SaleIncomeActivityTest {
    /**
     * A getter, so each use calls TestServer.server.store() again.
     */
    private val store get() = TestServer.server.store()

    /**
     * Builds the cash screen and waits until the balance line starts with the store's balance for
     * user 1001. Both callers log in as that account first.
     */
    private fun openCash() = buildActivity(CashActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CashActivity::class.java)).setup().get()
        .also { cash -> waitUntil { cash.tvBalance.text.startsWith("可提现余额¥${store.balance(1001)}") } }

    @Test
    fun h4_saleIncomeWithdrawalAndItsRecords() {
        loginAs("13800000001")
        val sales = buildActivity(SaleIncomeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SaleIncomeActivity::class.java)).setup().get()
        val earned = synchronized(store) { store.distRecords.filter { it.user == 1001 } }
        // The expected total is this user's record amounts summed and formatted with two decimals;
        // for example, 1.0 and 2.5 give 3.50.
        waitUntil { sales.findViewById<TextView>(R.id.tvIncome).text.toString() == "%.2f".format(earned.sumOf { it.money }) }
        waitUntil { (sales.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>).data.size == earned.size }

        sales.findViewById<View>(R.id.tvCash).performClick()
        // The cash button must start CashActivity. The screen used next is built by openCash
        // rather than from that intent.
        assertEquals(CashActivity::class.java.name, shadowOf(sales).nextStartedActivity.component?.className)
        val cash = openCash()
        cash.etMoney.setText("5")
        cash.etAccountName.setText("央金")
        cash.etAccountNum.setText("13800000001")
        cash.tvCommit.performClick()
        // The commit must store a 5.0 withdrawal for user 1001 with accountType 0, as no type was
        // picked in this test.
        waitUntil { synchronized(store) { store.withdrawals.any { it.userId == 1001 && it.money == 5.0 && it.name == "央金" && it.accountType == 0 } } }
        // The fragment tagged CashActivity-commit is the visible result the test waits for after
        // the commit.
        waitUntil { cash.supportFragmentManager.findFragmentByTag("CashActivity-commit") != null }

        sales.findViewById<View>(R.id.tvCashRecord).performClick()
        val records = buildActivity(CashRecordActivity::class.java, shadowOf(sales).nextStartedActivity).setup().get()
        val adapter = records.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>
        // The record's money is compared as the string 5.0, the form in which the 5 entered above
        // comes back.
        waitUntil { adapter.data.any { (it as CashRecord).money == "5.0" } }
    }

    @Test
    fun h4_aFailedLoadMoreOfIncomeOrWithdrawalRecordsIsRetriedWithTheSamePage() {
        val id = loginAsNewUser()
        synchronized(store) {
            // Each pass adds one income record and one withdrawal, so both lists get 21 items for
            // this user, with record ids 9000 to 9020.
            repeat(21) { n ->
                store.distRecords.add(Store.DistRecord().apply { this.id = 9000 + n; user = id; course = 5; buyer = "买家$n"; payMoney = 10.0; money = 1.0; time = Store.now() })
                store.withdrawals.add(Store.Withdrawal().apply { userId = id; money = 0.5; account = "13800000001"; name = "央金"; time = Store.now() })
            }
        }
        val app = RuntimeEnvironment.getApplication()
        val sales = buildActivity(SaleIncomeActivity::class.java, Intent(app, SaleIncomeActivity::class.java)).setup().get()
        val records = buildActivity(CashRecordActivity::class.java, Intent(app, CashRecordActivity::class.java)).setup().get()
        // Both adapters and their load-more statuses go to the one retry check.
        failLoadMoreThenRetry(sales.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *> to sales.mViewModel.loadMoreStatus,
            records.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *> to records.mViewModel.loadMoreStatus)
    }

    @Test
    fun h4_withdrawalChecksAmountThenNameThenAccountAndAccountType() {
        loginAs("13800000001")
        val cash = openCash()
        // Presses commit and returns the latest toast text, so each step reads the message of the
        // check it fails.
        val commitToast = { cash.tvCommit.performClick(); ShadowToast.getTextOfLatestToast() }
        // The checks run in a fixed order: empty amount, amount below the minimum, amount over the
        // balance, then name, then account. Each field filled in moves the failure to the next
        // check.
        assertEquals("请输入提现金额", commitToast())
        cash.etMoney.setText("0")
        assertEquals("提现金额不能低于最低提现额度", commitToast())
        cash.etMoney.setText("1000")
        // An amount over the balance also replaces the balance line's text, before any commit.
        assertEquals("输入金额超过可提现余额", cash.tvBalance.text.toString())
        assertEquals("输入金额超过可提现余额", commitToast())
        cash.etMoney.setText("1")
        assertEquals("请输入收款人姓名", commitToast())
        cash.etAccountName.setText("央金")
        assertEquals("请输入收款账号", commitToast())

        cash.tvType.performClick()
        idle()
        val dialog = (cash.supportFragmentManager.findFragmentByTag("CashActivity-cashType") as DialogFragment).requireView()
        // Picking rbZfb must change the type label and make the next withdrawal store accountType
        // 1.
        dialog.findViewById<RadioGroup>(R.id.rg).check(R.id.rbZfb)
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("提现到支付宝", cash.tvType.text.toString())
        // Counting first lets the wait spot the new withdrawal whatever entries the store already
        // holds.
        val before = synchronized(store) { store.withdrawals.size }
        cash.etAccountNum.setText("zfb@example.com")
        cash.tvCommit.performClick()
        waitUntil { synchronized(store) { store.withdrawals.size > before } }
        assertEquals(1, synchronized(store) { store.withdrawals.last().accountType })

        cash.tvExplain.performClick()
        val explain = shadowOf(cash).nextStartedActivity
        assertEquals(AgreementActivity::class.java.name, explain.component?.className)
        // The explanation link must open the agreement screen with agreement_type 8.
        assertEquals(8, explain.getIntExtra("agreement_type", 0))
    }
}
