/*
 * Helpers that open the home screen and reach into its pages and lists for the recommend-area
 * tests. startHome touches TestServer.server before building MainActivity, then waits until the
 * pager holds more than one page. The extension functions find views by id on an attached view,
 * and rows returns the data list of a BaseQuickAdapter.
 */
package com.quaderix.zytC.ui.recommend

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.R
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.recommend.fragment.recommend.RecommendFragment
import com.quaderix.zytC.ui.recommend.fragment.recommend.RecommendMainFragment
import com.quaderix.zytC.waitUntil
import org.robolectric.Robolectric

/** MainActivity as the app opens it, and its home tab once cate/list has filled the category tabs. */
fun startHome(): Pair<MainActivity, RecommendFragment> {
    TestServer.server
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val home = activity.supportFragmentManager.fragments.filterIsInstance<RecommendFragment>().single()
    // More than one page is taken as the category list having arrived; a missing adapter counts as
    // 0.
    waitUntil { (home.pager().adapter?.count ?: 0) > 1 }
    return activity to home
}

fun RecommendFragment.mainPage() = childFragmentManager.fragments.filterIsInstance<RecommendMainFragment>().single()

fun Fragment.pager(): ViewPager = requireView().findViewById(R.id.viewPager)

fun Fragment.list(id: Int = R.id.rv): RecyclerView = requireView().findViewById(id)

/**
 * The cast is unchecked, so the caller's T must match the adapter's item type.
 */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.rows(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

/** Lays [view] out at phone width so a list binds its rows (and its load-more row). */
fun layOut(view: View, height: Int = 4000) {
    // The width of 1080 and the given height are both EXACTLY, so the list measures with fixed
    // bounds and binds the rows that fit.
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, height)
}
