/*
 * Runs a service that shows a small video player in a system overlay window, driven by the shared
 * `PlayingInfo` LiveData singleton. `onCreate` sets up audio, the window parameters and the
 * observers, and `onStartCommand` builds and attaches the overlay once the app may draw over other
 * apps. The observers form a chain: a new course-hour index selects a course hour, which loads its
 * URL into the player, and `isPlaying` starts or pauses playback and toggles `showFloatView`,
 * which slides the window in or out. Player callbacks write back into the same LiveData, so
 * playback completion and position updates feed that chain again.
 */
package com.quaderix.zytC.custom.floatview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.PixelFormat
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.aliyun.player.alivcplayerexpand.theme.Theme
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.source.UrlSource
import com.aliyun.svideo.common.utils.FileUtils
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.CourseHour
import com.quaderix.zytC.model.VideoAuth
import com.quaderix.zytC.ui.recommend.activity.playdetail.CommonPlayActivity
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage
import kotlin.properties.Delegates

/**
 * Acts as its own `LifecycleOwner` so the `PlayingInfo` observers follow the service's lifecycle.
 * Observers are registered in `onCreate` but only receive values once `onStartCommand` moves the
 * registry to STARTED, and they are removed at ON_DESTROY.
 */
class FloatingWindowService : Service(), View.OnClickListener, LifecycleOwner {

    private lateinit var mLifecycleRegistry: LifecycleRegistry
    private lateinit var mSettingsContentObserver: SettingsContentObserver

    /**
     * Order matters here: `init()` must run before anything reads `audioManager`, `maxVolume` or
     * `windowManager`. The volume observer registered just before it only calls back after a later
     * settings change, by which time `init()` has finished.
     */
    override fun onCreate() {
        super.onCreate()
        startForegroundMyService()
        registerVolumeChangeReceiver();
        init()
        initLayoutParams()
        observe()
    }

    /**
     * On API 26 and above, builds a low-importance channel and notification and enters foreground
     * with id 10011, then immediately calls `stopForeground(true)`, which also removes that
     * notification. The method is called from both `onCreate` and `onStartCommand`.
     */
    private fun startForegroundMyService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "com.quaderix.zytC"
            val channelName = "视频播放名称"
            val importance = NotificationManager.IMPORTANCE_LOW
            createNotificationChannel(channelId, channelName, importance)

            val builder = Notification.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_logo).setContentTitle("云学苑视频播放服务")
                .setContentText("视频播放").setAutoCancel(true).setShowWhen(true)
            val notification = builder.build()

            startForeground(10011, notification)
            stopForeground(true)
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(CHANNEL_ID: String,
                                          CHANNEL_NAME: String, importance: Int) {
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    /**
     * Moves the lifecycle to CREATED and caches the system services; `maxVolume` is a `notNull`
     * delegate, so reading it before this runs throws.
     */
    private fun init() {
        mLifecycleRegistry = LifecycleRegistry(this)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }


    /**
     * Builds the single `LayoutParams` shared by `addView`, drag updates and bottom-margin
     * updates. NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
     * NOT_FOCUSABLE keeps key input away from the overlay. With BOTTOM gravity, the y value is
     * measured upward from the screen's bottom edge, starting at 80 dp.
     */
    private fun initLayoutParams() {
        layoutParams = WindowManager.LayoutParams()
        layoutParams.format = PixelFormat.RGB_565
        Log.i("悬浮窗", "Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams.gravity = Gravity.BOTTOM
        // 设置flags
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.y = (80f).dpToPx().toInt()
    }

    private lateinit var layoutParams: WindowManager.LayoutParams
    private lateinit var windowManager: WindowManager
    private var qiehuan = 0
    /**
     * Builds the overlay once. Without overlay permission it does nothing and leaves `isInit`
     * false, so the next `onStartCommand` or `onRebind` tries again. The view is attached hidden,
     * and only a `showFloatView` change reveals it.
     */
    private fun initFloatingWindow() {
        if (Settings.canDrawOverlays(this)) { // 检查应用是否具有悬浮窗权限
            //LayoutInflater将view_float布局转换成view
            val inflater = LayoutInflater.from(this)
            floatView = inflater.inflate(R.layout.view_float, null)
            floatView?.apply {
                viewContainer = findViewById<FrameLayout>(R.id.fl)
                cardView = findViewById<CardView>(R.id.cv)
                playerView = findViewById<AliyunVodPlayerView>(R.id.playerView)
                ivCover = findViewById<ImageView>(R.id.ivCover)
                tvCourseName = findViewById<MyFontTextView>(R.id.tvCourseName)
                tvTeacherName = findViewById<MyFontTextView>(R.id.tvTeacherName)
                ivClose = findViewById<ImageView>(R.id.ivClose)
                ivPlay = findViewById<ImageView>(R.id.ivPlay)
            }

            playerView?.apply {
                //初始化缓存设置
                initCacheConfig()
                //设置音量
                setPlayerVolume()
                setTitleBarCanShow(false)
                setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT)
                setAutoPlay(true)
                //隐藏标题栏
                setTitleBarCanShow(false)
                //隐藏更多按钮
                setShowMoreBtn(false)
                setOperatorPlay(true)
                //关闭清晰度显示
                setShowQualityBtn(false)
                //关闭弹幕显示
                canShowDanmuView(false)
                //保持屏幕常亮
                isKeepScreenOn = true
                //设置主题
                setTheme(Theme.Blue)
                //自动播放
                setAutoPlay(true)
                setControlBarCanShow(false)

                // On completion, flattens every chapter's `items` into one list and treats the
                // current index as a position in it. For example, at index 2 of 5 items it checks
                // item 3. If the course is free, the course has `buy_type` 1, or the next item is
                // free, it posts index 3; that reaches the index observer and then the course-hour
                // observer, which loads the new URL. Otherwise it posts `isPlaying` false, which
                // pauses and hides the window. At the last item nothing is posted.
                setOnCompletionListener {
                    PlayingInfo.getInstance().currentCourseHourIndex.value?.let {
                        val courseHourList = arrayListOf<CourseHour>()
                        PlayingInfo.getInstance().currentCourseHourList.value?.forEach {
                            if (!it.items.isNullOrEmpty()) {
                                courseHourList.addAll(it.items!!)
                            }
                        }

                        if (it < courseHourList.size - 1) {
                            val courseHour = courseHourList[it + 1]
                            val course = PlayingInfo.getInstance().currentCourse.value
                            if (course?.is_free == 1 || course?.buy_type == 1 || courseHour.is_free == 1) {
                                PlayingInfo.getInstance().currentCourseHourIndex.postValue(it + 1)
                            } else {
                                PlayingInfo.getInstance().isPlaying.postValue(false)
                            }
                        }
                    }
                }
                setOnInfoListener(object : IPlayer.OnInfoListener {
                    override fun onInfo(bean: InfoBean) {
                        when (bean.code) {
                            // Each position report is mirrored into `currentPlayerPosition`, so
                            // other screens can resume from it.
                            InfoCode.CurrentPosition -> {
                                playerPosition = bean.extraValue.toInt()
                                PlayingInfo.getInstance().currentPlayerPosition.postValue(playerPosition)
                            }
                            else -> {}
                        }
                    }
                })
                // Any state other than started, including prepared and paused, shows the play
                // icon.
                setOnVideoPlayerStateChangedListener {
                    when (it) {
                        IPlayer.started -> {
                            ivPlay?.setImageResource(R.mipmap.ic_pause_gray)
                        }
                        else -> {
                            ivPlay?.setImageResource(R.mipmap.ic_play_gray)
                        }

                    }
                }
                // Auto-play is on, so a newly prepared source would start by itself; this pauses
                // it again unless `isPlaying` is already true.
                setOnPreparedListener {
                    if (PlayingInfo.getInstance().isPlaying.value != true) {
                        pause()
                    }
                }
            }
            ivPlay?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // States not listed here, such as idle or prepared, are ignored when the
                    // button is tapped.
                    when (playerView?.playerState) {

                        IPlayer.started -> playerView?.pause()

                        IPlayer.completion, IPlayer.error -> playerView?.rePlay()

                        IPlayer.paused -> playerView?.start()

                    }
                }
            })
            ivClose?.setOnClickListener {
                PlayingInfo.getInstance().isPlaying.postValue(false)
            }

            // Tapping the window body stops the overlay playback, which also hides the window, and
            // opens the full player screen.
            floatView?.setOnClickListener {
                PlayingInfo.getInstance().isPlaying.postValue(false)
                CommonPlayActivity.start(this, null)
            }
            // Dragging moves the window; a quick tap still reaches the click listener above.
            floatView?.setOnTouchListener(FloatingOnTouchListener())

            floatView?.apply {

                windowManager.addView(this, this@FloatingWindowService.layoutParams)

                setVisibility(View.GONE)
            }

            isInit = true
        }
    }

    /**
     * Set only after the overlay has been added to the window manager; `observe` and the start
     * callbacks use it to avoid touching an unbuilt player or adding the view twice.
     */
    internal var isInit = false
    internal var tvCourseName: MyFontTextView? = null
    internal var ivCover: ImageView? = null
    internal var tvTeacherName: MyFontTextView? = null
    private var playerPosition = 0
    internal var playerView: AliyunVodPlayerView? = null
    private var isDragging: Boolean = false
    private var cardView: CardView? = null
    private var viewContainer: FrameLayout? = null
    private var floatView: View? = null

    private var startTime: Long = 0
    private var endTime: Long = 0
    private var isShow = false

    /**
     * 浮窗点击监听。
     */
    private inner class FloatingOnClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            qiehuan++
        }
    }

    /**
     * 浮窗触摸监听。
     */
    private inner class FloatingOnTouchListener : View.OnTouchListener {
        private var x: Int = 0
        private var y: Int = 0

        /**
         * Tracks raw screen coordinates and applies only the delta since the last event to the
         * shared `LayoutParams`. The drag-or-tap decision uses press duration, not distance. For
         * example, a press from t=0 to t=80 ms gives 80, not above 100, so it returns false and
         * the tap reaches the view's click listener. A press held for 150 ms returns true, which
         * consumes the release.
         */
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    x = event.rawX.toInt()
                    y = event.rawY.toInt()
                    isDragging = false
                    startTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_MOVE -> {
                    isDragging = true
                    val nowX = event.rawX.toInt()
                    val nowY = event.rawY.toInt()
                    val movedX = nowX - x
                    val movedY = nowY - y
                    Log.d("悬浮窗", "movedX = $movedX, movedY =$movedY")
                    x = nowX
                    y = nowY
                    // The deltas are added to the outer `layoutParams` property, the same object
                    // passed to `updateViewLayout` below.
                    layoutParams.apply {
                        layoutParams.x += movedX
                        layoutParams.y += movedY
                    }
                    windowManager.updateViewLayout(view, layoutParams)
                }
                MotionEvent.ACTION_UP -> {
                    endTime = System.currentTimeMillis()
                    //点击事件
                    if (endTime - startTime > 100) {
                        isDragging = true //移动
                        Log.e("tag", "拖动")
                    } else {
                        isDragging = false //点击
                        Log.e("tag", "点击")
                    }
                    println("执行顺序up")
                }
            }
            return isDragging
        }
    }

    private lateinit var audioManager: AudioManager
    private var maxVolume by Delegates.notNull<Int>()

    /**
     * Also writes the cache directory into the global `GlobalPlayerConfig`, so other users of that
     * config see the same path. The cache is limited to 300 seconds of media and 500 MB.
     */
    private fun initCacheConfig() {
        //开启缓存
        val cacheConfig = CacheConfig()
        //设置缓存目录
        GlobalPlayerConfig.PlayCacheConfig.mDir =
            FileUtils.getDir(this) + GlobalPlayerConfig.CACHE_DIR_PATH
        cacheConfig.mEnable = true
        cacheConfig.mDir = GlobalPlayerConfig.PlayCacheConfig.mDir

        //最大时长s
        cacheConfig.mMaxDurationS = 300
        //文件大小M
        cacheConfig.mMaxSizeMB = 500
        playerView?.setCacheConfig(cacheConfig)

    }

    internal var ivClose: ImageView? = null
    internal var ivPlay: ImageView? = null
    private var auth: VideoAuth? = null

    /**
     * 课节
     */
    private var courseHour: CourseHour? = null

    /**
     * All observers are bound to this service's lifecycle. Values posted with `postValue` arrive
     * on a later main-thread pass, so chained updates run in sequence rather than reentrantly.
     */
    private fun observe() {
        val playingInfo = PlayingInfo.getInstance()

        // Text and cover update even before the overlay exists, but with null views that does
        // nothing. A source is set only after init, and an empty or null URL keeps the current
        // source.
        playingInfo.currentPlayCourseHour.observe(this, Observer {
            tvCourseName?.text = it?.name
            tvTeacherName?.text = playingInfo.currentCourse.value?.nickname
            ivCover?.visibility = if (it?.type == 1) View.VISIBLE else View.GONE
            ivCover?.loadImage(it?.play_img)
            if (isInit) {
                if (TextUtils.isEmpty(it?.play_url)) {
                    return@Observer
                }
                val urlSource = UrlSource()
                urlSource.uri = it?.play_url
                playerView?.setLocalSource(urlSource)
            }
        })
        // A null index is treated as 0. An index outside the flattened list, for example 5 in a
        // list of 5, is ignored, and the current course hour stays.
        playingInfo.currentCourseHourIndex.observe(this, Observer {
            val courseHourList = arrayListOf<CourseHour>()
            PlayingInfo.getInstance().currentCourseHourList.value?.forEach {
                if (!it.items.isNullOrEmpty()) {
                    courseHourList.addAll(it.items!!)
                }
            }
            val index = it ?: 0
            if (0 <= index && courseHourList.size > index) {
                playingInfo.currentPlayCourseHour.postValue(courseHourList[index])
            }
        })
        // The only place that maps `isPlaying` to player commands and visibility. Before the
        // overlay is built, `playerView` is null, but `showFloatView` is still posted.
        playingInfo.isPlaying.observe(this, Observer {
            println("######isPlaying######:${playingInfo.isPlaying}")
            if (it) {
                playerView?.start()
                playingInfo.showFloatView.postValue(true)
            } else {
                playerView?.pause()
                playingInfo.showFloatView.postValue(false)
            }
        })

        // Showing animates `translationY` from its current value to 0. Hiding animates from 0 to
        // the view's height, sliding it below its own frame; with a 200 px view, that is 0 to 200
        // over 300 ms. Visibility is switched to VISIBLE at the start of a show and to GONE at the
        // end of a hide, so the slide is seen both ways.
        playingInfo.showFloatView.observe(this, object : Observer<Boolean> {
            override fun onChanged(show: Boolean?) {

                floatView?.let { view ->

                    val transition = ObjectAnimator.ofFloat(
                        view,
                        "translationY",
                        if (show == true) view.translationY else 0f,
                        if (show != true) view.height.toFloat() else 0f
                    )

                    transition?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator?) {
                        }

                        override fun onAnimationEnd(animator: Animator?) {
                        }

                        override fun onAnimationCancel(animator: Animator?) {
                        }

                        override fun onAnimationStart(animator: Animator?) {
                            if (show == true) {
                                view.visibility = View.VISIBLE
                            }
                        }
                    })
                    transition?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator?) {
                        }

                        override fun onAnimationEnd(animator: Animator?) {
                            if (show != true) {
                                view.visibility = View.GONE
                            }
                        }

                        override fun onAnimationCancel(animator: Animator?) {
                        }

                        override fun onAnimationStart(animator: Animator?) {
                        }
                    })

                    transition?.duration = 300

                    transition?.start()

                }
            }
        })

        // Converts the incoming dp value to pixels for the shared params' y offset before asking
        // the window manager to relayout the overlay.
        playingInfo.bottomMargin.observe(this, object : Observer<Float> {
            override fun onChanged(bottomMarginDp: Float) {
                layoutParams.y = bottomMarginDp.dpToPx().toInt()
                floatView?.let { view -> windowManager.updateViewLayout(view, view.layoutParams) }
            }
        })

        // Seeks only while the window is hidden. While it is shown, this player's own info
        // listener posts the positions, and seeking on them would loop back into the player.
        playingInfo.currentPlayerPosition.observe(this, Observer {
            if (playingInfo.showFloatView.value != true) {
                playerView?.seekTo(it)
            }
        })
    }

    /**
     * Moving to STARTED here is what activates the LiveData observers registered in `onCreate`, so
     * pending values are delivered after the overlay has been built.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundMyService()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        if (!isInit) {
            initFloatingWindow()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Binding moves the lifecycle to RESUMED, and unbinding moves it back to CREATED via ON_STOP.
     * Observers stay active only between STARTED and STOP.
     */
    override fun onBind(intent: Intent): IBinder? {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        return super.onUnbind(intent)
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)
        if (!isInit) {
            initFloatingWindow()
        }
    }

    /**
     * Clears the shared course hour so other observers stop seeing the overlay's item. The player
     * is released before the view is removed; `floatView` is set only after `addView`, so the
     * removal pairs with that call.
     */
    override fun onDestroy() {
        unregisterVolumeChangeReceiver();
        PlayingInfo.getInstance().currentPlayCourseHour.postValue(null)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        playerView?.onDestroy()
        floatView?.let {
            windowManager.removeView(it)
        }
        super.onDestroy()
    }

    /**
     * Forwards every settings change as message 0; the callback rereads the stream volume rather
     * than inspecting which setting changed.
     */
    class SettingsContentObserver(private val handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            handler?.sendEmptyMessage(0)
        }
    }

    /**
     * 注册音量变化监听
     */
    private fun registerVolumeChangeReceiver() {
        // Created on the thread running `onCreate`, so volume updates run on that thread's looper.
        // Messages other than 0 are still reported as handled.
        val handler = Handler { msg: Message ->
            when (msg.what) {
                0 -> setPlayerVolume()
            }
            true
        }
        mSettingsContentObserver = SettingsContentObserver(handler)
        // Observes all of `Settings.System`, including descendant URIs, since volume changes are
        // reported there.
        applicationContext.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            mSettingsContentObserver
        )
    }
    /**
     * 取消音量变化监听
     */
    private fun unregisterVolumeChangeReceiver() {
        applicationContext.contentResolver.unregisterContentObserver(mSettingsContentObserver)
    }

    /**
     * Maps the music stream's volume to the player's 0–1 scale; for example, volume 7 of a maximum
     * of 15 gives about 0.467.
     */
    private fun setPlayerVolume() {
        val CurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        //设置音量为播放器的currentVolume
        val Volume = CurrentVolume * 1f / maxVolume
        playerView?.setCurrentVolume(Volume)
    }

    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    override fun onClick(v: View?) {
    }
}
