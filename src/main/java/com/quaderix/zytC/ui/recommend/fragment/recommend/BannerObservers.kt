/*
 * Three LiveData observers share one check that starts or stops the home banner. Each observer
 * ignores its own value and rereads all three current MainVM values, so whichever changes last
 * decides.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import androidx.lifecycle.Observer
import com.quaderix.zytC.R
import com.quaderix.zytC.ui.main.MainVM
import com.youth.banner.Banner

/**
 * The home banner turns only while it can be seen: home page resumed and scrolled to the top
 * (bannerStatus), bottom tab 0 (navPosition) and category tab 0 (tabPosition). Each of the three
 * observers checks all of them when its own value changes.
 */
private fun playBanner(mainVM: MainVM, f: RecommendMainFragment) {
    // With no fragment view, before it is created or after it is destroyed, nothing is done.
    val banner = f.view?.findViewById<Banner<Any, RecommendBannerAdapter>>(R.id.banner) ?: return
    // A null value fails its check. For example, navPosition 1 stops the banner even when the page
    // is at the top.
    if (mainVM.bannerStatus.value == true && mainVM.navPosition.value == 0 && mainVM.tabPosition.value == 0) {
        banner.start()
    } else {
        banner.stop()
    }
}

internal class BannerStatusObserver(private val mainVM: MainVM, private val f: RecommendMainFragment) :
    Observer<Boolean> {
    /**
     * The received value is unused; playBanner reads the current values from mainVM.
     */
    override fun onChanged(t: Boolean?) = playBanner(mainVM, f)
}

internal class NavPositionObserver(private val mainVM: MainVM, private val f: RecommendMainFragment) :
    Observer<Int> {
    /**
     * Ignores t and rechecks all three conditions.
     */
    override fun onChanged(t: Int?) = playBanner(mainVM, f)
}

internal class TabPositionObserver(private val mainVM: MainVM, private val f: RecommendMainFragment) :
    Observer<Int> {
    /**
     * Ignores t and rechecks all three conditions.
     */
    override fun onChanged(t: Int?) = playBanner(mainVM, f)
}
