/*
 * Hosts four bottom-navigation tabs and switches between them by hiding and showing fragments in
 * one container, so each tab keeps its state. initData builds the map from menu id to fragment,
 * and showFragment reads that map, so the map must exist before onCreate's first-launch selection
 * runs. Selecting a tab is gated on a stored login token, resizes the tab icons and posts a status
 * bar color to the shared view model, which observe applies to the window. A non-empty token
 * triggers user-data and message-count requests at startup, on resume, after login and on token
 * changes. Back must be pressed twice within 1.5 seconds to leave.
 */
package com.quaderix.zytC.ui.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.InflateException
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.google.android.material.animation.AnimationUtils
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.floatview.FloatingWindowService
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.fragment.mine.MineFragment
import com.quaderix.zytC.ui.recommend.fragment.recommend.RecommendFragment
import com.quaderix.zytC.ui.study.StudyFragment
import com.quaderix.zytC.ui.subscribe.SubscribeFragment
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.yariksoffice.lingver.Lingver
import kotlinx.android.synthetic.main.activity_main.*

import java.util.Locale

class MainActivity : BaseVmActivity<MainVM>() {

    companion object {
        /**
         * Request code passed to EnterActivity.start and matched again in onActivityResult.
         */
        private const val REQUEST_LOGIN = 1
        /**
         * The selected tab's icon uses the large size and every other tab uses the normal size.
         */
        private const val LargeIconSize = 32f
        private const val NormalIconSize = 20f
    }

    override var layoutId = R.layout.activity_main
    /**
     * Position of the tab whose icon is currently enlarged; it starts at 0, matching the recommend
     * tab selected on first launch, and selectNavItem shrinks it back before recording the new
     * position.
     */
    private var lastIndex = 0
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private var lastExitTime: Long = 0
    /**
     * Top margin in pixels for unselected icons; the selected icon gets a margin of 0 so the
     * larger icon sits at the top.
     */
    private var topMargin = 0
    /**
     * Whether the navigation bar is currently shown; animateBottomNavigationView returns early
     * when asked for the state it already has.
     */
    private var currentBottomNavigationState = true
    /**
     * Holds the running show/hide animation, or null once it has ended.
     */
    private var bottomNavigationViewAnimator: ViewPropertyAnimator? = null
    /**
     * Keyed by menu item id; its values are also used to tell tab fragments apart from any other
     * fragment in the manager.
     */
    private lateinit var fragments :Map<Int,Fragment>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragments with
        // their shown or hidden state, so adding them again would duplicate them.
        if(savedInstanceState == null){
            nav.selectedItemId = R.id.nav_recommend
            showFragment(R.id.nav_recommend)
        }
    }

    override fun initData() {
        fragments = mapOf(
                R.id.nav_recommend to createFragment(RecommendFragment::class.java),
                R.id.nav_study to createFragment(StudyFragment::class.java),
                R.id.nav_subscribe to createFragment(SubscribeFragment::class.java),
                R.id.nav_mine to createFragment(MineFragment::class.java)
        )
        // A non-empty stored token is treated as being logged in.
        if (!TextUtils.isEmpty(getSpValue(key = "sp_key_token", default = ""))) {
            mViewModel.requestUserData()
            mViewModel.requestMsgCountData()
            mViewModel.requestGetScore()
        }
    }

    // Reuses a fragment already restored by the fragment manager, otherwise creates a new one
    private fun createFragment(clazz: Class<out Fragment>): Fragment {
        // Matches on the exact class, so after recreation the map points at the restored instances
        // instead of new, unattached ones.
        var fragment = supportFragmentManager.fragments.find {
            it.javaClass == clazz
        }
        if (fragment == null) {
            fragment = when (clazz) {
                RecommendFragment::class.java -> {
                    RecommendFragment.newInstance()
                }
                StudyFragment::class.java -> {
                    StudyFragment.newInstance()
                }
                SubscribeFragment::class.java -> {
                    SubscribeFragment.newInstance()
                }
                MineFragment::class.java -> {
                    MineFragment.newInstance()
                }
                else ->{
                    // Only the four tab classes are supported; any other class fails fast.
                    throw  IllegalArgumentException("argument ${clazz.simpleName} is illegal")
                }
            }
        }
        return fragment
    }

    private fun  showFragment(menuItemId:Int) {
        // Finds the tab fragment now on screen; only fragments in the map count, so other
        // fragments are left alone.
        val selectedFragment = supportFragmentManager.fragments.find {
            it.isVisible && fragments.values.contains(it)
        }

        // An unknown id gives null, and the transaction then only hides the current tab.
        val newFragment = fragments.entries.find {
            it.key == menuItemId
        }?.value

        val fragTra = supportFragmentManager.beginTransaction()

        if(selectedFragment != null && selectedFragment.isVisible){
            fragTra.hide(selectedFragment)
        }
        if (newFragment != null) {
            // The first visit adds the fragment to the container; later visits just unhide it,
            // keeping its view and state.
            if(newFragment.isAdded){
                fragTra.show(newFragment)
            }else{
                fragTra.add(R.id.container, newFragment)
                fragTra.setMaxLifecycle(newFragment, Lifecycle.State.RESUMED)
            }
        }

        // commit schedules the transaction on the main thread rather than running it immediately.
        fragTra.commit()
    }

    override fun initView() {
        // A null tint list keeps each icon's own colors instead of a single tint color.
        nav.itemIconTintList = null
        // Converts 10dp to pixels once, for reuse by selectNavItem.
        topMargin = dpToPx(10f).toInt()
        nav.setIconSize(NormalIconSize, NormalIconSize)
        nav.setIconsMarginTop(topMargin)
        nav.setIconSizeAt(lastIndex, LargeIconSize, LargeIconSize)
        nav.setIconMarginTop(lastIndex, 0)
        nav.setTextSize(10f)
        // Reselecting a tab reapplies the large size and zero margin to that tab's icon.
        nav.setOnNavigationItemReselectedListener {
            val i = getSelectPosition(it)
            nav.setIconSizeAt(i, LargeIconSize, LargeIconSize)
            nav.setIconMarginTop(i, 0)
        }
        nav.setOnNavigationItemSelectedListener {
            val i = getSelectPosition(it)
            val token = getSpValue(key = "sp_key_token", default = "")
            // Every tab except the first one requires a logged-in user
            return@setOnNavigationItemSelectedListener if (i != 0 && TextUtils.isEmpty(token)) {
                EnterActivity.start(this, REQUEST_LOGIN)
                false
            } else {
                showFragment(it.itemId)
                selectNavItem(i)
                // Publishes the new position for other components that observe the view model.
                mViewModel.navPosition.value = i
                true
            }
        }
        // The Tibetan font from assets is used when the app language is Tibetan; otherwise the
        // default typeface is used.
        nav.typeface = if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
            Typeface.createFromAsset(assets, "font/Jomolhari.ttf")
        } else {
            Typeface.DEFAULT
        }
    }

    /**
     * Must stay the inverse of getMenuItemId; any unrecognised id maps to the last tab.
     */
    private fun getSelectPosition(item: MenuItem): Int = when (item.itemId) {
        R.id.nav_recommend -> 0
        R.id.nav_study -> 1
        R.id.nav_subscribe -> 2
        else -> 3
    }

    /**
     * Example: moving from tab 0 to tab 2 enlarges icon 2 with margin 0, shrinks icon 0 with
     * margin topMargin, posts white and sets lastIndex to 2.
     */
    private fun  selectNavItem(index: Int) {
        nav.setIconSizeAt(index, LargeIconSize, LargeIconSize)
        nav.setIconMarginTop(index, 0)
        nav.setIconSizeAt(lastIndex, NormalIconSize, NormalIconSize)
        nav.setIconMarginTop(lastIndex, topMargin)
        when (index) {
            0 -> {
                // On the recommend tab the status bar is white unless its inner tab position is 0,
                // in which case it takes the banner color, or red if no banner color is set yet.
                if ((mViewModel.tabPosition.value == null || mViewModel.tabPosition.value != 0)) {
                    mViewModel.statusColor.postValue(color(R.color.colorWhite))
                } else {
                    mViewModel.statusColor.postValue(mViewModel.bannerColor.value
                            ?: color(R.color.colorRed))
                }
                if (!TextUtils.isEmpty(getSpValue(key = "sp_key_token", default = ""))) {
                    mViewModel.requestMsgCountData()
                }
            }
            3 -> {
                mViewModel.statusColor.postValue(color(R.color.colorRed))
                if (!TextUtils.isEmpty(getSpValue(key = "sp_key_token", default = ""))) {
                    mViewModel.requestMsgCountData()
                }
            }
            else -> mViewModel.statusColor.postValue(color(R.color.colorWhite))
        }
        // Recorded last, so the next call knows which icon to shrink.
        lastIndex = index
    }

    override fun onResume() {
        super.onResume()
        if (!TextUtils.isEmpty(getSpValue(key = "sp_key_token", default = ""))) {
            mViewModel.requestMsgCountData()
            mViewModel.requestUserData()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            val now = System.currentTimeMillis()
            // Example: a press at 10000 ms shows the hint; a press at 11200 ms (1200 ms later)
            // finishes the activity, while one at 12000 ms would show the hint again.
            if (now - lastExitTime > 1500) {
                ToastUtils.show(getString(R.string.exit_hint))
                lastExitTime = now
                // Consuming the event keeps the default back handling from closing the screen.
                return true
            }
            finish()
        }
        // Other keys, and the second back press after finish, go on to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    private fun animateBottomNavigationView(show: Boolean) {
        if (currentBottomNavigationState == show) {
            return
        }
        // Cancels any in-flight animation so the new one starts from the bar's current position.
        if (bottomNavigationViewAnimator != null) {
            bottomNavigationViewAnimator?.cancel()
            nav.clearAnimation()
        }
        currentBottomNavigationState = show
        // Hiding slides the bar down by its own measured height; showing returns it to 0. Hiding
        // is quicker (175 ms) than showing (225 ms).
        val targetTranslationY = if (show) 0f else nav.measuredHeight.toFloat()
        val duration = if (show) 225L else 175L
        bottomNavigationViewAnimator = nav.animate()
                .translationY(targetTranslationY)
                .setDuration(duration)
                .setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Clearing the reference marks that no animation is running.
                        bottomNavigationViewAnimator = null
                    }
                })
    }

    override fun onDestroy() {
        // The floating window service is stopped along with this activity.
        if (isServiceRunning(this, FloatingWindowService::class.java.simpleName)) {
            stopService(Intent(this, FloatingWindowService::class.java))
        }
        // Cancels any pending animation before the view goes away.
        bottomNavigationViewAnimator?.cancel()
        nav.clearAnimation()
        bottomNavigationViewAnimator = null
        super.onDestroy()
    }

    override fun viewModelClass(): Class<MainVM> = MainVM::class.java

    override fun observe() {
        super.observe()
        // Each posted color is applied to the status bar.
        mViewModel.statusColor.observe(this, Observer<Int> {
            StatusBarUtil.setColorNoTranslucent(this, it)
        })
        // Lets other components switch tabs by posting a position, which getMenuItemId maps back
        // to a menu id.
        mViewModel.navSelectPosition.observe(this, Observer<Int> {
            nav.selectedItemId = getMenuItemId(it)
        })
        // A new login token refreshes the message count and user data.
        mViewModel.loginToken.observe(this, Observer<String> {
            mViewModel.requestMsgCountData()
            mViewModel.requestUserData()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes only after a successful login started from the tab-selection gate.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
            mViewModel.requestUserData()
            mViewModel.requestMsgCountData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.run {
            // Centers menu item text and applies the Tibetan font when that language is active
            layoutInflater.factory = object : LayoutInflater.Factory {
                override fun onCreateView(name: String?, context: Context, attrs: AttributeSet?): View? {
                    try {
                        val view = this@MainActivity.layoutInflater.createView(name, null, attrs)
                        if (view is TextView) {
                            view.gravity = Gravity.CENTER
                            view.typeface = if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
                                Typeface.createFromAsset(context.assets, "font/Jomolhari.ttf")
                            } else {
                                Typeface.DEFAULT
                            }
                        }
                        return view
                    } catch (e: InflateException) {
                        e.printStackTrace()
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            inflate(R.menu.bottom_nav_menu, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The inverse of getSelectPosition; any index above 2 maps to the mine tab.
     */
    private fun getMenuItemId(index: Int) : Int = when(index){
        0 -> R.id.nav_recommend
        1 -> R.id.nav_study
        2 -> R.id.nav_subscribe
        else -> R.id.nav_mine
    }
}
