/*
 * Configures libraries at startup, applies the saved language and night mode, and counts started
 * activities to show or hide a floating view. Activity start and stop callbacks move
 * activityCount, and only its 0→1 and 1→0 transitions call showFloat. showFloat changes
 * PlayingInfo's showFloatView only while FloatingWindowService runs, something is playing and the
 * value would change.
 */
package com.quaderix.zytC

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.lzy.okgo.OkGo
import com.lzy.okserver.OkDownload
import com.quaderix.zytC.custom.floatview.FloatingWindowService
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.http.CommonLoadMoreView
import com.quaderix.zytC.util.LocalManageUtil
import com.quaderix.zytC.util.getSpValue
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.yariksoffice.lingver.Lingver
import com.zzhoujay.richtext.RichText
import io.rong.imkit.RongIM
import java.util.Locale

class MyApp : MultiDexApplication(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Assigned first in onCreate; reading it earlier throws because it is lateinit.
         */
        lateinit var instance: Application
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        RichText.initCacheDir(this)
        // Initializes language handling with Locale("bo") as the default locale.
        Lingver.init(this, Locale("bo"))
        //初始化加载更多适配器
        LoadMoreModuleConfig.defLoadMoreView = CommonLoadMoreView()
        RongIM.init(this, "YOUR_RONGCLOUD_APP_KEY")
        OkGo.getInstance().init(this)
        // Downloads go to the app-specific external Downloads directory; if that directory is
        // unavailable, the folder is assigned null.
        OkDownload.getInstance().folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        OkDownload.getInstance().threadPool.corePoolSize = 3
        // Night mode defaults to off when no preference is stored.
        if (getSpValue(key = Constant.SP_KEY_NIGHT_MODE, default = false))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        registerActivityLifecycleCallbacks(this)
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "umeng")
        UMConfigure.init(
            this, "YOUR_UMENG_APP_KEY", "umeng",
            UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        PlatformConfig.setWeixin(Constant.WX_APP_ID, Constant.WX_APP_SECRET)
        PlatformConfig.setWXFileProvider("com.quaderix.zytC.fileprovider")
    }

    /**
     * Applies the app language here because attachBaseContext runs before onCreate.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        LocalManageUtil.setApplicationLanguage(base)
    }

    /**
     * Reapplies the language each time the configuration changes, such as a system locale change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocalManageUtil.setApplicationLanguage(applicationContext)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * Example: with no started activities the count goes from 0 to 1, requesting the float to
     * show; later starts only increment.
     */
    override fun onActivityStarted(activity: Activity) {
        activityCount++
        if (activityCount == 1) {
            showFloat(true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * The count reaches 0 only when the last activity stops; switching activities keeps it above 0
     * because the next one starts before the previous stops.
     */
    override fun onActivityStopped(activity: Activity) {
        activityCount--
        if (activityCount == 0) {
            showFloat(false)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    private var activityCount = 0

    private fun startFloatService(activity: Activity) {
        if (!isServiceRunning(activity, FloatingWindowService::class.java.simpleName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                activity.startForegroundService(Intent(activity, FloatingWindowService::class.java))
            else
                activity.startService(Intent(activity, FloatingWindowService::class.java))
        }
    }

    /**
     * postValue lets this run from any thread; equal values are skipped to avoid redundant
     * observer updates.
     */
    private fun showFloat(show: Boolean) {
        if (isServiceRunning(this, FloatingWindowService::class.java.simpleName)
            && PlayingInfo.getInstance().isPlaying.value == true
            && PlayingInfo.getInstance().showFloatView.value != show
        ) {
            PlayingInfo.getInstance().showFloatView.postValue(show)
        }
    }

    /**
     * Matches running service class names by substring against the given simple name, so any
     * running service whose name contains it counts.
     */
    private fun isServiceRunning(mContext: Context, className: String): Boolean {
        // An empty name returns false, since every class name would contain it.
        if (TextUtils.isEmpty(className)) return false;

        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager;
        val serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.isNullOrEmpty()) return false;

        Log.e("OnlineService：",className)

        for (i in 0 until serviceList.size) {
            Log.e("serviceName：",serviceList[i].service.className)
            if (serviceList[i].service.className.contains(className)) {
                return true;
            }
        }
        return false;
    }

}
