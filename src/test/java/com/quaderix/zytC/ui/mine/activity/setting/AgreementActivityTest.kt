/*
 * Opens the agreement screen by its agreement_type extra and checks both outcomes. Id 3 loads a
 * titled protocol and leaves pull-to-refresh disabled. Id 99 ends in ERROR and leaves refresh
 * enabled.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import android.content.Intent
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_about.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgreementActivityTest {
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    private fun open(id: Int) = screens.start(AgreementActivity::class.java,
        Intent(screens.app, AgreementActivity::class.java).putExtra("agreement_type", id))

    @Test
    fun g7_agreementShowsTheProtocolOfItsIdAndKeepsRefreshOnlyAfterAFailure() {
        val rules = open(3)
        // SUCCESS can be reported before the title is bound, so the non-empty title is awaited as
        // well.
        waitUntil { rules.mViewModel.loadStatus.value == LoadStatus.SUCCESS && rules.tvTitle.text.isNotEmpty() }
        assertEquals("积分规则", rules.tvTitle.text.toString())
        assertTrue(rules.tvContent.text.startsWith("每日签到得5积分"))
        assertEquals(false, rules.swipe.isEnabled)

        val missing = open(99)
        waitUntil { missing.mViewModel.loadStatus.value == LoadStatus.ERROR }
        assertTrue(missing.swipe.isEnabled)
    }
}
