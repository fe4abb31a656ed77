/*
 * Each call edits the activity's window directly. Clearing FLAG_TRANSLUCENT_STATUS and adding
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets statusBarColor take effect. systemUiVisibility flags are
 * OR-ed in or masked out, so other flags already set are kept.
 */
package com.quaderix.zytC.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorInt

/**
 * Status bar colour, translucency and icon mode of an activity's window.
 */
object StatusBarUtil {

    /**
     * Paints the status bar in [color], with no translucent shade over it.
     */
    @JvmStatic
    fun setColorNoTranslucent(activity: Activity, @ColorInt color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    /**
     * Makes the status bar transparent over the content, with a black shade of [statusBarAlpha]
     * (0-255), and moves [needOffsetView] down by the status bar height so it is not covered.
     */
    @JvmStatic
    fun setTranslucentForImageView(activity: Activity, statusBarAlpha: Int, needOffsetView: View?) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Only the alpha varies: 0 leaves the bar fully clear, and 128 gives half-opaque black.
        window.statusBarColor = Color.argb(statusBarAlpha, 0, 0, 0)
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps the
        // insets from changing as bars hide and show.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        needOffsetView?.let {
            // Tagged once, so a second call does not push the view down again.
            if (it.getTag(it.id) == true) return
            // Only views with margin layout params are moved. Others stay where they are and are
            // not tagged.
            val params = it.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            // A 24dp status bar on a 3x screen adds 72px to the top margin.
            params.topMargin += getStatusBarHeight(activity)
            it.layoutParams = params
            // The marker is stored under the view's own id as its tag key.
            it.setTag(it.id, true)
        }
    }

    /**
     * Dark status bar icons, for light backgrounds.
     */
    @JvmStatic
    fun setLightMode(activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * Light status bar icons, for dark backgrounds.
     */
    @JvmStatic
    fun setDarkMode(activity: Activity) {
        val decorView = activity.window.decorView
        // Clears only the light-status-bar bit and leaves every other visibility flag as it was.
        decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the platform has no status_bar_height dimension.
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
