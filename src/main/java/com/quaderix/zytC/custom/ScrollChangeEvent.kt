/*
 * Hides or shows the floating playback window as a NestedScrollView scrolls. Reaching the very
 * bottom sends show=false, and any upward scroll sends show=true, each only while a running
 * service's class name contains FloatingWindowService's simple name; showFloatView then starts
 * FloatingWindowService with the current course hour, video auth and the flag from PlayingInfo.
 */
package com.quaderix.zytC.custom

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.core.widget.NestedScrollView

import com.quaderix.zytC.custom.floatview.FloatingWindowService
import com.quaderix.zytC.custom.floatview.PlayingInfo

abstract class ScrollChangeEvent(val context: Context) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(
        v: NestedScrollView?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Bottom is reached when scrollY equals child height minus viewport height, e.g. 2000 -
        // 800 = 1200; with a null view both sides become 0, so only scrollY 0 matches.
        if (scrollY == (v?.getChildAt(0)?.measuredHeight ?: 0) - (v?.measuredHeight ?: 0)
            && isServiceRunning(context, FloatingWindowService::class.simpleName)
        ) {
            showFloatView(false)
        }
        if (scrollY < oldScrollY && isServiceRunning(context, FloatingWindowService::class.simpleName)) {
            //向上滚动
            showFloatView(true)
        }
    }

    /**
     * Matches by case-sensitive substring, so a simple name finds the fully qualified service
     * name; a null or empty name gives false.
     */
    open fun isServiceRunning(mContext: Context, className: String?): Boolean {
        if (TextUtils.isEmpty(className)) return false
        val myManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningService = myManager.getRunningServices(Int.MAX_VALUE)
        if (runningService.size <= 0) {
            return false
        }
        Log.e("OnlineService：", className!!)
        for (i in 0 until runningService.size) {
            Log.e("serviceName：", runningService[i].service.className)
            if (runningService[i].service.className.contains(className, false)) {
                return true
            }
        }
        return false
    }

    private fun showFloatView(show: Boolean) {
        val mCourseHour = PlayingInfo.getInstance().currentPlayCourseHour.value
        // Nothing is sent while no course hour is set; the auth extra may still be null.
        mCourseHour?.let {
            context.startService(
                Intent(context, FloatingWindowService::class.java).apply {
                    putExtra("intent_float_data", it)
                    putExtra(
                        "intent_float_auth",
                        PlayingInfo.getInstance().currentVideoAuth.value
                    )
                    putExtra(
                        "intent_float_show", show
                    )
                }
            )
        }
    }
}
