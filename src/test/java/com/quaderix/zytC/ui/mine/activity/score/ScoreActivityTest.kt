/*
 * Drives the score screen under Robolectric against the test server's store. Each test logs in a
 * new user, writes score records straight into the store, starts the activity through Screens, and
 * then reads the history fragment's RecyclerView and view model. The first test checks the total
 * passed as an intent extra, paging of 20 rows followed by the remaining 5, and the rules tab. The
 * second checks that a failed load-more is retried. Screens holds the started activities and is
 * closed after every test.
 */
package com.quaderix.zytC.ui.mine.activity.score

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.idle
import com.quaderix.zytC.loginAsNewUser
import com.quaderix.zytC.model.Score
import com.quaderix.zytC.ui.mine.Screens
import com.quaderix.zytC.ui.mine.child
import com.quaderix.zytC.ui.mine.failLoadMoreThenRetry
import com.quaderix.zytC.ui.mine.fragment.score.ScoreDetailListFragment
import com.quaderix.zytC.ui.mine.fragment.score.ScoreRuleFragment
import com.quaderix.zytC.ui.mine.row
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_score.*
import kotlinx.android.synthetic.main.fragment_score_detail_list.*
import kotlinx.android.synthetic.main.fragment_score_rule.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoreActivityTest {
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    @Test
    fun g2_scoreScreenShowsTheTotalPagesTheHistoryAndShowsTheRules() {
        val id = loginAsNewUser()
        val user = screens.user(id)
        // The store is shared with the server, so records are seeded under its lock. 25 records of
        // 5.0 each add up to the 125.0 extra passed below.
        synchronized(screens.store) { repeat(25) { screens.store.addScore(user, 5.0, "每日签到$it") } }
        val screen = screens.start(ScoreActivity::class.java, Intent(screens.app, ScoreActivity::class.java).putExtra("score", 125.0))
        assertEquals("125", screen.tvScore.text.toString())

        val history = screen.child<ScoreDetailListFragment>()
        // The first page holds 20 rows, and the last-added record, index 24, is listed first.
        waitUntil { history.rv.rows<Score>().size == 20 }
        assertEquals("每日签到24", history.rv.rows<Score>().first().data_desc)
        // Asking for row 20, past the first page, pulls in the second page. 20 + 5 = 25 and
        // nothing remains, so load-more ends with LOAD_MORE_END.
        history.rv.row(20)
        waitUntil { history.rv.rows<Score>().size == 25 }
        assertEquals(LoadStatus.LOAD_MORE_END, history.mViewModel.loadMoreStatus.value)

        screen.tab.getTabAt(1)!!.select()
        // Gives the tab switch half a second to attach the rules fragment before it is looked up.
        idle(500)
        val rules = screen.child<ScoreRuleFragment>()
        waitUntil { rules.tvContent.text.contains("每日签到得5积分") }
    }

    @Test
    fun g2_aFailedLoadMoreOfTheHistoryIsRetriedWithTheSamePage() {
        val user = screens.user(loginAsNewUser())
        // 21 records are one more than a page of 20, so there is exactly one load-more request to
        // fail and retry.
        synchronized(screens.store) { repeat(21) { screens.store.addScore(user, 5.0, "每日签到$it") } }
        val history = screens.start(ScoreActivity::class.java).child<ScoreDetailListFragment>()
        failLoadMoreThenRetry(history.rv.adapter as BaseQuickAdapter<*, *> to history.mViewModel.loadMoreStatus)
    }
}
