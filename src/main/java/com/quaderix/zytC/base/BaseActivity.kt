/*
 * An abstract activity base that sets the status bar style, inflates the subclass layout, runs
 * initData then initView, and can wrap a subclass view in a StateLayout that starts in its loading
 * state until showLayoutState switches it. It also offers a reusable progress dialog, a runtime
 * permission flow, night-mode helpers and an empty-state view builder. checkPermissions stores the
 * listener and denied map that onRequestPermissionsResult later reads, and a boolean flag between
 * them decides which side shows the explanation dialog. On resume and pause it starts the floating
 * window service and posts bottom-margin and playing/visibility values to the shared PlayingInfo
 * singleton, which scroll callbacks also update through showFloatView.
 */
package com.quaderix.zytC.base

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.utils.VcPlayerLog
import com.quaderix.zytC.Constant
import com.quaderix.zytC.R
import com.quaderix.zytC.custom.floatview.FloatingWindowService
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.custom.stateLayout.StateLayout
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.SplashActivity
import com.quaderix.zytC.ui.dialog.ProgressDialogFragment
import com.quaderix.zytC.ui.login.PhoneActivity
import com.quaderix.zytC.ui.login.code.CodeActivity
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.recommend.activity.playdetail.CommonPlayActivity
import com.quaderix.zytC.ui.recommend.activity.playdetail.LivePlayActivity
import com.quaderix.zytC.ui.recommend.activity.share.ShareActivity
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.getSpValue
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Layout ids handed to StateLayout.config; they are read only once, inside initStateLayout
     * during onCreate, so a subclass must have its overrides in place by then and later changes
     * have no effect.
     */
    open var loadingLayoutId = 0
    open var emptyLayoutId = 0
    open var errorLayoutId = 0
    open var noNetworkLayoutId = 0
    /**
     * Null until initStateLayout wraps a view; all state switches go through safe calls, so they
     * are silently skipped while it is null.
     */
    protected var layoutState: StateLayout? = null

    /**
     * 加载中背景是否与内容背景保持一致
     */
    open var useContentBgWhenLoading = true

    /**
     * 加载中背景是否有阴影
     */
    open var enableLoadingShadow = true

    /**
     * The status bar is set up before super.onCreate. initStateLayout runs after initView, so
     * getStateView() may return a view that initView prepared.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initStatusBar()
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // initData always runs before initView, so initView can read whatever initData set up.
        initData()
        initView()
        initStateLayout()
    }

    /**
     * 设置布局状态，默认不使用，使用时需要重写 getStateView()
     */
    private fun initStateLayout() {
        // Without an overridden getStateView(), layoutState stays null and every showLayoutState
        // call does nothing.
        if (getStateView() == null) {
            return
        }
        // getStateView() is called twice here, so it must return the same non-null view both
        // times, or the !! throws. The wrapped view starts behind the loading layout and stays
        // hidden until showLayoutState(SUCCESS) calls showContent.
        layoutState = StateLayout(this).config(
            loadingLayoutId,
            emptyLayoutId,
            errorLayoutId,
            noNetworkLayoutId,
            true,
            defaultIsLoading =  true,
            onRetry = {
                onRetry()
            },
            onReturnHome = {
                onReturnHome()
            }).wrap(getStateView()!!).showLoading()//布局状态


    }


    private fun initStatusBar() {
        //状态栏
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            StatusBarUtil.setDarkMode(this)
        } else {
            StatusBarUtil.setLightMode(this)
        }
    }

    /**
     * Read once in onCreate by setContentView, so it must hold a valid layout resource before
     * super.onCreate returns.
     */
    protected abstract var layoutId: Int
    open fun getStateView(): View? = null

    protected abstract fun initData()
    protected abstract fun initView()

    /**
     * Empty hook that the StateLayout retry callback routes to; subclasses reload here.
     */
    @CallSuper
    open fun onRetry() {

    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward with every
     * activity above it finished, instead of stacking a new copy.
     */
    @CallSuper
    open fun onReturnHome() {
        var intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }


    /**
     * A null status does nothing, and any status other than NO_NETWORK, ERROR or SUCCESS falls
     * into the empty branch. ERROR shows the empty layout with the given day/night icons and text.
     */
    @CallSuper
    open fun showLayoutState(
        status: LoadStatus?,
        dayIcon: Int = R.mipmap.img_empty_msg,
        nightIcon: Int = R.mipmap.img_empty_msg_night,
        desc: String = ""
    ) {
        status?.let {
            when (it) {
                LoadStatus.NO_NETWORK -> {
                    layoutState?.showNoNetWork()
                }

                LoadStatus.ERROR -> {
                    layoutState?.showEmpty(dayIcon, nightIcon, desc)
                }

                LoadStatus.SUCCESS -> {
                    layoutState?.showContent()
                }

                else -> {

                }
            }

        }
    }


    open fun getDefaultListEmptyView(
        dayIcon: Int = R.mipmap.img_empty_video,
        nightIcon: Int = R.mipmap.img_empty_video_night,
        iconWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        desc: String? = getString(R.string.empty_data),
        showButton: Boolean = true,
        verticalPaddingWhenShowButton: Int = dpToPx(20f).toInt(),
        layoutWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        layoutHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT
    ): View {
        // Inflated with a null parent, so the view has no layoutParams yet; the fallback further
        // down creates them.
        val view = layoutInflater.inflate(R.layout.layout_state_empty, null)
        view.findViewById<ConstraintLayout>(R.id.cl_parent).apply {
            setPadding(
                paddingLeft,
                verticalPaddingWhenShowButton,
                paddingRight,
                verticalPaddingWhenShowButton
            )
        }
        view.findViewById<TextView>(R.id.tv_msg).text = desc ?: ""
        view.findViewById<ImageView>(R.id.ib_icon).apply {
            // The icon's height, not its width, is set from iconWidth; WRAP_CONTENT by default.
            updateLayoutParams<ConstraintLayout.LayoutParams> { height = iconWidth }
            setImageResource(
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    nightIcon
                } else {
                    dayIcon
                }
            )
        }
        // The button calls onReturnHome, not onRetry, so tapping it goes back to MainActivity.
        view.findViewById<TextView>(R.id.bt_retry).apply {
            visibility = if (showButton) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setOnClickListener {
                onReturnHome()
            }
        }
        // Existing params are reused if present; otherwise MATCH_PARENT params are created and
        // then overwritten with layoutWidth and layoutHeight.
        view.layoutParams = (view.layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )).apply {
            height = layoutHeight
            width = layoutWidth
        }
        return view
    }


    private lateinit var progressDialogFragment: ProgressDialogFragment
    /**
     * A single ProgressDialogFragment instance is created on first use and reused for every later
     * show in this activity.
     */
    fun showProgressDialog(message: Int = R.string.loading) {
        if (!this::progressDialogFragment.isInitialized) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment.show(
            supportFragmentManager,
            message,
            false
        )
    }

    fun hideProgressDialog() {
        // Safe to call before any show: nothing is dismissed until the fragment exists and has
        // been added (a dialog shown moments ago is added before it is visible).
        if (this::progressDialogFragment.isInitialized && progressDialogFragment.isAdded) {
            progressDialogFragment.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up button behaves like back; super is still called and its result
            // returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Shared between checkPermissions and onRequestPermissionsResult; a second checkPermissions
     * before a result arrives replaces both the listener and the denied map.
     */
    private lateinit var permissionListener: Listeners.PermissionListener
    private lateinit var deniedPermissions: HashMap<String, Array<String>>
    /**
     * True means the result handler shows its own dialog on denial; it is set false once a
     * rationale dialog has already explained the request.
     */
    private var showPermissionDialogOnDenied = true
    fun checkPermissions(
        permissions: Array<String>,
        permissionsCN: Array<String>,
        reasons: Array<String>,
        listener: Listeners.PermissionListener
    ) {
        permissionListener = listener
        // Below API 23 permissions are granted at install, so the listener is told they are
        // granted without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionListener.onGranted()
            return
        }
        deniedPermissions = HashMap()
        var index = 0
        permissions.forEach {
            //筛选拒绝的权限
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                // Each denied permission maps to its display name and reason at the same index, so
                // permissionsCN and reasons must be at least as long as permissions or this throws
                // an index exception.
                deniedPermissions[it] = arrayOf(permissionsCN[index], reasons[index])
            }
            index++
        }

        //权限都通过
        if (deniedPermissions.isEmpty()) {
            permissionListener.onGranted()
            return
        }

        //拥有弹出框权限提示
        val allPermissions = StringBuilder()
        val allPermissionsReasons = StringBuilder()
        deniedPermissions.forEach {
            // The platform answers true here only for permissions the user denied before without
            // choosing not to be asked again, so only those are listed in the rationale dialog.
            if (shouldShowRequestPermissionRationale(it.key)) {
                allPermissions.append(it.value[0]).append(",")
                allPermissionsReasons.append(it.value[1]).append("\n")
            }
        }
        if (allPermissions.isNotBlank() && allPermissionsReasons.isNotBlank()) {
            //有权限被点了拒绝
            showPermissionDialogOnDenied = false
            // Drops the trailing separator, e.g. "Camera,Storage," becomes "Camera,Storage".
            allPermissions.deleteCharAt(allPermissions.length - 1)
            allPermissionsReasons.deleteCharAt(allPermissionsReasons.length - 1)
            // The request is delayed until the user taps the dialog button, because the dialog
            // cannot be cancelled.
            showPermissionDeniedDialog(allPermissions.toString(), allPermissionsReasons.toString()) {
                //点击提示后再次申请
                val keys = deniedPermissions.keys.toTypedArray()
                // PERMISSION_CODE is the request code onRequestPermissionsResult filters on.
                // onShowReason fires right after the request is sent, before any result arrives.
                requestPermissions(keys, Constant.PERMISSION_CODE)
                permissionListener.onShowReason()
            }
            return
        }

        //无需展示理由时，直接弹出系统申请
        val keys = deniedPermissions.keys.toTypedArray()
        // No permission needs a rationale (first request, or all marked never ask again), so the
        // system request is made directly.
        requestPermissions(keys, Constant.PERMISSION_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty grantResults means the request was interrupted, and nothing is reported to the
        // listener in that case.
        if (requestCode == Constant.PERMISSION_CODE && grantResults.isNotEmpty()) {
            // Example: a request for CAMERA and RECORD_AUDIO that returns granted, denied yields a
            // list holding only RECORD_AUDIO.
            val deniedPermissionsOnList = ArrayList<String>()
            grantResults.forEachIndexed { index, grantResult ->
                val permission = permissions[index]
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionsOnList.add(permission)
                }
            }
            if (deniedPermissionsOnList.isEmpty()) {
                // Resets the flag so the next denial again shows the result-side dialog.
                showPermissionDialogOnDenied = true
                permissionListener.onGranted()
            } else {
                // deniedPermissions holds the set from the latest checkPermissions call; only
                // denied results that match one of its keys count, and together they get one
                // dialog or one onDenied.
                //处理选中不再提示的情况
                val denied = deniedPermissionsOnList.mapNotNull { deniedPermissions[it] }
                if (denied.isNotEmpty()) {
                    // With no rationale dialog shown before this request, the denial shows one
                    // dialog naming those permissions, and onDenied runs only after the user
                    // taps the button. Otherwise the flag is reset so the next check starts over.
                    if (showPermissionDialogOnDenied) {
                        showPermissionDeniedDialog(
                            denied.joinToString(",") { it[0] },
                            denied.joinToString("\n") { it[1] }
                        ) {
                            permissionListener.onDenied(deniedPermissionsOnList)
                        }
                    } else {
                        showPermissionDialogOnDenied = true
                        permissionListener.onDenied(deniedPermissionsOnList)
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the positive button is the only way out and action runs
     * whenever the dialog is dismissed.
     */
    private fun showPermissionDeniedDialog(permissionNames: String, reason: String, action: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(String.format(getString(R.string.lack_permission), permissionNames))
            .setMessage(reason)
            .setCancelable(false)
            .setPositiveButton(
                R.string.i_know
            ) { _, _ -> action() }
            .show()
    }


    /**
     * 获取返回图标
     */
    protected fun getBackIconResource(): Int {
        // White back icon only when the default night mode is explicitly MODE_NIGHT_YES, black
        // otherwise.
        return if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            R.mipmap.ic_back_white
        else
            R.mipmap.ic_back_black
    }


    /**
     * 当前是否为夜间模式
     */
    protected fun isNightMode(): Boolean {
        // Checks only the app-wide default mode; MODE_NIGHT_FOLLOW_SYSTEM returns false even when
        // the system is dark.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
    }

    /**
     * 是否为特殊机型
     */
    protected open fun isStrangePhone(): Boolean {
        // Case-insensitive match of Build.DEVICE against a fixed list, where two entries also
        // require a specific Build.MANUFACTURER; the result is logged before being returned.
        val isStrange = ("mx5".equals(android.os.Build.DEVICE, true)
                || "Redmi Note2".equals(android.os.Build.DEVICE, true)
                || "Z00A_1".equals(android.os.Build.DEVICE, true)
                || "hwH60-L02".equals(android.os.Build.DEVICE, true)
                || "hermes".equals(android.os.Build.DEVICE, true)
                || ("V4".equals(android.os.Build.DEVICE, true) && "Meitu".equals(
            android.os.Build.MANUFACTURER, true
        ))
                || ("m1metal".equals(android.os.Build.DEVICE, true) && "Meizu".equals(
            android.os.Build.MANUFACTURER, true
        ))
                )
        VcPlayerLog.e(
            "dev1115 ",
            " Build.Device = " + android.os.Build.DEVICE + " , isStrange = " + isStrange
        )
        return isStrange
    }


    /**
     * 查看某个Service是否启动
     */
    open fun isServiceRunning(mContext: Context, className: String?): Boolean {
        var isRunning = false
        // Null or empty names return false before any system call.
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE as the limit asks for every running service the system reports.
        val serviceList = activityManager
            .getRunningServices(Integer.MAX_VALUE)

        if (serviceList.size <= 0) {
            return false
        }
        Log.e("OnlineService：", className!!);

        for (i in serviceList.indices) {
            Log.e("serviceName：", serviceList.get(i).service.className);
            // Substring match on the full class name, so a simple name such as
            // FloatingWindowService matches its fully qualified name.
            if (serviceList.get(i).service.className.contains(className)) {
                isRunning = true
                break
            }
        }
        return isRunning
    }

    fun isLogin(): Boolean {
        // Logged in means a non-empty token is stored under this key; a missing token reads as the
        // empty default.
        val token = getSpValue(key = "sp_key_token", default = "")
        return !TextUtils.isEmpty(token)
    }

    fun isFloatServiceRunning(): Boolean {
        // Passes only the simple class name, which works because isServiceRunning matches by
        // substring.
        return isServiceRunning(
            this,
            FloatingWindowService::class.simpleName
        )
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        //检测悬浮窗权限
        val canDrawOverlays =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(this) else true

        // Starts the service only when overlays can be drawn and it is not already running, so
        // repeated resumes do not start it twice.
        if (canDrawOverlays && !isFloatServiceRunning()) {
            startFloatService(this)
        }
        //底边距
        if (javaClass.simpleName==MainActivity::class.java.simpleName){
            // MainActivity gets a larger bottom margin value than other screens for the floating
            // view.
            PlayingInfo.getInstance().bottomMargin.postValue(80f)
        }else{
            PlayingInfo.getInstance().bottomMargin.postValue(60f)
        }
        //显示时 播放中要隐藏修改数据
        if (isFloatServiceRunning() && PlayingInfo.getInstance().isPlaying.value == true) {
            if (javaClass.simpleName == CommonPlayActivity::class.java.simpleName
                || javaClass.simpleName == LivePlayActivity::class.java.simpleName
                || javaClass.simpleName==SplashActivity::class.java.simpleName
                || javaClass.simpleName==ShareActivity::class.java.simpleName
                || javaClass.simpleName==EnterActivity::class.java.simpleName
                || javaClass.simpleName==PhoneActivity::class.java.simpleName
                || javaClass.simpleName==CodeActivity::class.java.simpleName) {
                //是当前界面 还在播放中 隐藏悬浮
                PlayingInfo.getInstance().isPlaying.postValue(false)
            } else {
                showFloatView(true)
            }

        }

    }

    private fun startFloatService(activity: Activity) {
        // From API 26 a background-capable service must be started with startForegroundService,
        // and the platform then requires the service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(Intent(activity, FloatingWindowService::class.java))
        } else {
            activity.startService(Intent(activity, FloatingWindowService::class.java))
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        //离开时 显示悬浮窗
        if (javaClass.simpleName == CommonPlayActivity::class.java.simpleName
            && isFloatServiceRunning()
            && PlayingInfo.getInstance().isPlaying.value != true
            && findViewById<AliyunVodPlayerView>(R.id.playerView)?.isPlaying == true
        ) {
            //是当前界面 上一状态是播放中 就显播放中状态
            PlayingInfo.getInstance().isPlaying.postValue(true)
        }
    }

    private fun showFloatView(show: Boolean) {
        // Posts only when the requested state differs from the current one and playback is active;
        // postValue delivers later on the main thread, so reading the value right after still sees
        // the old state.
        if (PlayingInfo.getInstance().showFloatView.value != show) {
            if (PlayingInfo.getInstance().isPlaying.value == true) {
                PlayingInfo.getInstance().showFloatView.postValue(show)
            }

        }

    }

    /**
     * As custom.ScrollChangeEvent: the floating player shows while the content scrolls up and hides
     * at the bottom.
     */
    fun onShowFloatChange(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Scrolling down to the very end of the list hides the floating view; any upward scroll
        // shows it. Scrolling down elsewhere changes nothing.
        if (dy > 0 && !recyclerView.canScrollVertically(1)) showFloatView(false) else if (dy < 0) showFloatView(true)
    }




    fun onShowFloatChange(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Bottom is reached when scrollY equals child height minus viewport height, e.g. 2000 -
        // 800 = 1200; at that point the view hides, and any upward move shows it.
        if (scrollY == (v.getChildAt(0)?.measuredHeight ?: 0) - v.measuredHeight) showFloatView(false)
        else if (scrollY < oldScrollY) showFloatView(true)
    }


}
