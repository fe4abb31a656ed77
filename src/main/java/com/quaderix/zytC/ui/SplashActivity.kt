/*
 * Shows the splash layout, then after a 2000 ms delay opens MainActivity and finishes itself, so
 * going back does not return to the splash screen.
 */
package com.quaderix.zytC.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.ui.main.MainActivity

//开屏页
class SplashActivity : BaseActivity() {

    /**
     * Always returns the splash layout; the setter ignores any value assigned to it.
     */
    override var layoutId: Int
        get() = R.layout.activity_splash
        set(value) {}

    /**
     * 初始化view
     */
    override fun initView() {
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.postDelayed({
            // The delayed task is posted on the first child of the content view, so if that child
            // is missing no navigation is ever scheduled.
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }, 2000)
    }

    /**
     * 初始化数据
     */
    override fun initData() {

    }
}
