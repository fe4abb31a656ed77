/*
 * One shared, stateless listener with an empty onClick. Setting it on the header makes the header
 * clickable, so taps on it stop there.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.view.View

/**
 * The hot-ranking header image only introduces the list below it; the rows open the courses, and
 * a tap on the header itself leads nowhere.
 */
internal object RankingHeadClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
