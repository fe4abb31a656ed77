/*
 * Shows a score passed in through the launching intent, and pairs a two-tab TabLayout with a
 * ViewPager2 that holds a detail list page and a rule page. The score is stored by initData and
 * shown by initView, so initData must run first. Tapping a tab moves the pager, and swiping the
 * pager selects the matching tab. The selected tab's label turns bold, and the tab left behind
 * goes back to normal weight.
 */
package com.quaderix.zytC.ui.mine.activity.score

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.widget.TextView

import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.ui.mine.fragment.score.ScoreDetailListFragment
import com.quaderix.zytC.ui.mine.fragment.score.ScoreRuleFragment
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_score.*

class ScoreActivity : BaseActivity() {
    // Holds the score from the intent, and stays 0.0 when that extra is absent.
    private var score = 0.0

    override var layoutId: Int
        get() = R.layout.activity_score
        set(value) {}

    override fun initData() {
        score = intent.getDoubleExtra(SCORE, 0.0)
    }

    override fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, ivStatus)


        tvScore.text = BigDecimalUtils.decimalFormatMoney(score.toString(), "0")
        ivBack.setOnClickListener { onBackPressed() }

        // Both tabs use the same custom layout, so the listener below finds each label through
        // R.id.tvText; the order of tabs here must match the order of fragments in the list
        // further down.
        tab.addTab(tab.newTab().apply {
            customView = layoutInflater.inflate(R.layout.layout_tablayout_tab, null).apply {
                findViewById<TextView>(R.id.tvText).apply {
                    text = getString(R.string.score_detail)
                    setTextColor(this@ScoreActivity.color(R.color.textColorBlackDark))
                    textSize = 14f
                }
            }
        })
        tab.addTab(tab.newTab().apply {
            customView = layoutInflater.inflate(R.layout.layout_tablayout_tab, null).apply {
                findViewById<TextView>(R.id.tvText).apply {
                    text = getString(R.string.score_rule)
                    setTextColor(this@ScoreActivity.color(R.color.textColorBlackDark))
                    textSize = 14f
                }
            }
        })

        // Only the font weight changes on selection; the color set when each tab was created stays
        // the same.
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tvText)?.apply {
                    typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                vp.currentItem = tab?.position ?: 0
                tab?.customView?.findViewById<TextView>(R.id.tvText)?.apply {
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            }
        })

        // Position 0 is the detail list and position 1 is the rule page, matching the tab indexes
        // added above.
        val fragments = listOf(
            ScoreDetailListFragment.newInstance(),
            ScoreRuleFragment.newInstance()
        )
        // The adapter hands out the two instances built above instead of creating new ones on each
        // call.
        vp.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = fragments.size
            override fun createFragment(position: Int) = fragments[position]
        }
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Selecting a tab that is already selected reaches onTabReselected, which does
                // nothing, so this call and the currentItem change in onTabSelected do not keep
                // feeding each other.
                tab.getTabAt(position)?.select()
            }
        })
    }


    companion object {
        private const val SCORE = "score"

        /**
         * Stores the score under the SCORE key, which initData reads back.
         */
        fun start(context: Context, score: Double) {
            context.startActivity(Intent(context, ScoreActivity::class.java).apply {
                putExtra(SCORE, score)
            })
        }
    }
}
