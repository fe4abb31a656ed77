/*
 * Plays the hours of one course, as video or audio, either streamed after a course-detail load or
 * from a downloaded local file. Around the player it shows the hour strip, comments, subscription,
 * purchase and download actions. The intent extras read in initData pick the mode: a course id
 * loads details through the view model, no course id restores the shared PlayingInfo state, and a
 * DownloadInfo switches to local playback. Observers of detailData and courseHourData fill the
 * views, pick the hour and call play, while player listeners feed the seek bar, PlayingInfo and
 * throttled study history. playCourseHourIndex, playerPosition and resumePosition are shared
 * between click handlers, player callbacks and observers.
 */
package com.quaderix.zytC.ui.recommend.activity.playdetail

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.aliyun.player.alivcplayerexpand.theme.Theme
import com.aliyun.player.alivcplayerexpand.util.TimeFormater
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode
import com.aliyun.player.bean.ErrorCode
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.source.UrlSource
import com.aliyun.svideo.common.utils.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CommentMsgAdapter
import com.quaderix.zytC.adapter.CourseListAdapter
import com.quaderix.zytC.adapter.PlayDetailCourseListAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.SeekBarAndText
import com.quaderix.zytC.custom.download.DownloadInfoListener
import com.quaderix.zytC.custom.download.DownloadManage
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.CourseHour
import com.quaderix.zytC.model.CourseHourCategory
import com.quaderix.zytC.model.DownloadFile
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.model.VideoAuth
import com.quaderix.zytC.ui.dialog.AttentionCancelDialog
import com.quaderix.zytC.ui.dialog.AuditionHintDialog
import com.quaderix.zytC.ui.dialog.CommentDialog
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.dialog.ConfirmHintDialog
import com.quaderix.zytC.ui.dialog.CourseListDialog
import com.quaderix.zytC.ui.dialog.OnAttentionCancelListener
import com.quaderix.zytC.ui.dialog.OnAuditionHintListener
import com.quaderix.zytC.ui.dialog.OnConfirmHintListener
import com.quaderix.zytC.ui.dialog.ShareDialog
import com.quaderix.zytC.ui.dialog.SubscribeHintDialog
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherDetailActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.EmptyShareListener
import com.quaderix.zytC.ui.recommend.activity.pay.OrderInfoActivity
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.loadImage
import java.util.ArrayList
import java.util.Date
import kotlin.properties.Delegates

/**
 * Acts as the pull-to-refresh listener, so a pull reloads course detail through onRefresh. It also
 * receives DownloadManage callbacks, which re-enable the two download buttons and show hints;
 * those callbacks arrive only between onStart and onPause.
 */
class CommonPlayActivity : BaseVmActivity<CommonPlayVM>(), SwipeRefreshLayout.OnRefreshListener,
    DownloadInfoListener {

    /**
     * Course used for detail, comments and study history. initData sets it to -1 when the extra is
     * absent. In the floating-view restore it is replaced by the restored course's id.
     */
    private var courseId: Int? = null
    /**
     * Hour the launcher asked for, or -1 when absent. In that case the courseHourData observer
     * picks the first hour, or the first free hour for a trial.
     */
    private var cHourId: Int? = null
    /**
     * Position last reported by the player's CurrentPosition event, in the unit
     * TimeFormater.formatMs formats. It is -1 until known, and the hour-list observer turns -1
     * into 0.
     */
    private var playerPosition = -1
    /**
     * When true, completion always shows the trial-end dialog. Without a requested hour, the first
     * hour with is_free == 1 is picked.
     */
    private var isFreeTry = false
    /**
     * Index into the flat hour list held by the rvCourse adapter, or -1 before any hour is chosen.
     * While it is -1, the previous, next and download clicks do nothing.
     */
    private var playCourseHourIndex = -1
    /**
     * Wall-clock time of the last started state. On pause, stop or completion the time elapsed
     * since then goes to updatePlayDuration.
     */
    private var lastTime: Long = 0
    /**
     * Highest step of the music stream, used to convert between the player's 0..1 volume and the
     * stream's integer steps. The notNull delegate throws if it is read before initData assigns
     * it.
     */
    private var maxVolume: Int by Delegates.notNull()
    /**
     * Set in initData. setPlayerVolume and the screen-volume listener read it, so it must be
     * assigned before either of them runs.
     */
    private lateinit var audioManager: AudioManager
    /**
     * When true, the detail and hour-list observers do not write back to PlayingInfo and onRefresh
     * requests nothing.
     */
    private var isFloatViewData //true是否从悬浮窗启动
            = false
    /**
     * Set before this screen posts its own subscribe event, so its own bus observer skips the
     * reload. Cleared in onPause, so events posted elsewhere later do reload.
     */
    private var isSelf = false // 是否是自己处理的订阅状态改变
    /**
     * Study history is written only when more than 2000 ms have passed since this time.
     */
    private var lastUpdateTime = 0L // 播放进度最新更新时间
    private var resumePosition = 0 // 课时列表加载后首次播放时跳转到的进度

    /**
     * The REQUEST_ codes tell results apart in onActivityResult. The extra keys are written by
     * start; initData reads the same strings as literals, so both places must change together.
     */
    companion object {
        private const val REQUEST_FLOAT_SETTING = 4
        private const val REQUEST_LOGIN_COMMENT = 2
        private const val REQUEST_LOGIN_ORDER = 3
        private const val REQUEST_PAY = 1
        private const val COURSE_ID = "course_id"
        private const val COURSE_HOUR_ID = "course_hour_id"
        private const val IS_FREE_TRY = "is_free_try"
        private const val PLAYER_POSITION = "player_position"
        private const val LOCAL_PLAY_DATA = "locale_play_data"


        /**
         * @param isFreeTry 是否是试听，true就是试听
         * @param playerPosition 播放进度
         * @param downloadInfo 本地播放参数，如果不为空，就是本地离线播放
         */
        fun start(
            context: Context,
            courseId: Int? = null,
            courseHourId: Int? = null,
            isFreeTry: Boolean = false,
            playerPosition: Int = 0,
            downloadInfo: DownloadInfo? = null
        ) {
            // Every argument is stored, nulls included. A null id is stored as an empty extra, and
            // getIntExtra later returns its default of -1 for it, which selects the restore path
            // for the course.
            val intent = Intent(context, CommonPlayActivity::class.java)
            intent.putExtra(COURSE_ID, courseId)
                .putExtra(COURSE_HOUR_ID, courseHourId)
                .putExtra(IS_FREE_TRY, isFreeTry)
                .putExtra(PLAYER_POSITION, playerPosition)
                .putExtra(LOCAL_PLAY_DATA, downloadInfo)
            // Needed when start is called with a context that is not an activity, because such a
            // context can only start an activity in a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }
    }

    private var downloadInfo: DownloadInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // initLocalePlay below uses views and the downloadInfo field. If downloadInfo is still
        // null at this point, no offline setup happens.
        super.onCreate(savedInstanceState)
        initLocalePlay()//如果是本地播放就加载本地
    }

    /**
     * Puts the screen into offline mode: course info, bottom bar, share and hour download are
     * hidden, then the player is set for the media type and given the saved file path.
     */
    private fun initLocalePlay() {
        downloadInfo?.let { info ->
            findViewById<ConstraintLayout>(R.id.clView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            findViewById<ImageView>(R.id.ivCourseDownload).visibility = View.GONE

            // Video, type 2, is forced into full-screen-only play with pull-to-refresh disabled.
            // Audio, type 1, shows the audio panel with the hour's name and cover in small mode.
            // Any other type changes no views but still gets its source set.
            when (info.type) {
                2 -> {//视频
                    findViewById<AliyunVodPlayerView>(R.id.playerView).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.clAudio).visibility = View.GONE
                    findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = false
                    findViewById<AliyunVodPlayerView>(R.id.playerView).setTitleBarCanShow(true)
                    findViewById<AliyunVodPlayerView>(R.id.playerView).needOnlyFullScreenPlay(true)
                    findViewById<AliyunVodPlayerView>(R.id.playerView)
                        .changeScreenMode(AliyunScreenMode.Full, false)
                }
                1 -> {//音频
                    findViewById<MyFontTextView>(R.id.tvAudioName).text = info.courseHourName
                    findViewById<RoundedImageView>(R.id.ivAudio).loadImage(info.courseHourUrl)
                    findViewById<AliyunVodPlayerView>(R.id.playerView).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.clAudio).visibility = View.VISIBLE
                    findViewById<AliyunVodPlayerView>(R.id.playerView).needOnlyFullScreenPlay(false)
                    findViewById<AliyunVodPlayerView>(R.id.playerView)
                        .changeScreenMode(AliyunScreenMode.Small, false)
                }
                else -> {
                }
            }
            // The local path becomes the player's source. No start call follows, so playback
            // begins through the player's autoplay, which initPlayerView turns on.
            findViewById<AliyunVodPlayerView>(R.id.playerView).setLocalSource(
                UrlSource().apply {
                    uri = downloadInfo!!.localPath
                }
            )
        }

    }

    /**
     * 重试时重新加载数据
     */
    override fun onRetry() {
        // Reloads through onRefresh. That requests nothing in floating or offline launches, where
        // there is no course id.
        super.onRetry()
        onRefresh()
    }

    override fun initData() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Literal keys matching the companion constants. Missing ints read as -1 and a missing
        // boolean reads as false.
        courseId = intent.getIntExtra("course_id", -1)
        cHourId = intent.getIntExtra("course_hour_id", -1)
        isFreeTry = intent.getBooleanExtra("is_free_try", false)
        playerPosition = intent.getIntExtra("player_position", -1)
        // Non-null only when start was given a DownloadInfo. Later checks of its type switch the
        // offline behaviour in completion, in updatePlayerViewMode and in the layout.
        downloadInfo = intent.getParcelableExtra("locale_play_data")
        // getIntExtra yields -1 when the extra is absent, so a course id of -1 marks a launch
        // without a course, which is treated as a return from the floating view. A local play has
        // no course either: it loads nothing and restores nothing from PlayingInfo.
        isFloatViewData = courseId == null || courseId == -1
        // Restore branch. The LiveData values are posted, so their observers run later. The hour
        // index and position are set at once, so the courseHourData observer, which skips its
        // selection logic in this mode, plays the stored hour from the stored point.
        if (isFloatViewData && downloadInfo == null) {//不是从主页进入
            mViewModel.detailData.postValue(PlayingInfo.getInstance().currentCourse.value)
            mViewModel.videoAuth.postValue(PlayingInfo.getInstance().currentVideoAuth.value)
            mViewModel.courseHourData.postValue(PlayingInfo.getInstance().currentCourseHourList.value)
            playCourseHourIndex = PlayingInfo.getInstance().currentCourseHourIndex.value ?: 0
            playerPosition = PlayingInfo.getInstance().currentPlayerPosition.value ?: 0
            // The restored course's id stands for the missing extra, so study history and comments
            // go to that course.
            courseId = PlayingInfo.getInstance().currentCourse.value?.id ?: courseId
            // Marks loading as finished without a network request, so the layout leaves its
            // loading state and the swipe observer disables refresh.
            mViewModel.loadStatus.postValue(LoadStatus.SUCCESS)
        }
    }

    /**
     * Converts a length in seconds to minutes and seconds without wrapping into hours, so 3725
     * gives "62:05".
     */
    private fun getLength(length: Int): String {
        val min = length / 60
        val second = length - 60 * min

        // Seconds are padded to two digits, so 125 gives "2:05".
        return min.toString() + ":" + second.toString().padStart(2, '0')
    }

    /**
     * Wires every player callback that drives the screen (completion, progress, prepare, state and
     * volume), then sets the fixed player options. initView calls it after initCacheConfig.
     */
    private fun initPlayerView() {
        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnCompletionListener(object :
            IPlayer.OnCompletionListener {
            // Decides what follows the end of an hour: a local video finishes the screen, a trial
            // shows the trial-end dialog, and otherwise the purchase state of the course decides.
            override fun onCompletion() {
                /**
                 * 1.试听就弹出提示框
                 * 2.已购买或免费，就播放下一节，最后一节就暂停；否则弹出购买提示框
                 */
                //本地离线视频播放完成就直接finish
                if (downloadInfo != null && downloadInfo?.type == 2) {//视频
                    finish()
                    return
                }
                if (isFreeTry) {//试听
                    showFreeTryDialog()
                    return
                }
                // Without course detail nothing happens. When the course is bought or free, the
                // next hour plays; otherwise the trial-end dialog appears.
                mViewModel.detailData.value?.let { detail ->
                    if (detail.buy_type == 1 || detail.is_free == 1) {
                        val adapter =
                            findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter
                        if (adapter != null) {
                            // Example with 5 hours: index 3 moves to index 4 through setPlayInfo,
                            // which checks access again; index 4 is the last hour and pauses. An
                            // index of -1 or one past the list also just pauses.
                            if (playCourseHourIndex != -1 && playCourseHourIndex < adapter.data.size) {
                                if (playCourseHourIndex == adapter.data.size - 1) {//最后一节
                                    findViewById<AliyunVodPlayerView>(R.id.playerView).pause()
                                } else {
                                    setPlayInfo(playCourseHourIndex + 1)
                                }
                            } else {
                                findViewById<AliyunVodPlayerView>(R.id.playerView).pause()
                            }
                        }
                    } else {
                        showFreeTryDialog()
                    }
                }
            }
        })

        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnInfoListener(object :
            IPlayer.OnInfoListener {
            override fun onInfo(bean: InfoBean) {
                when (bean.code) {
                    // Each progress event moves the seek bar and its text, stores the position
                    // here and in PlayingInfo, and may write study history.
                    InfoCode.CurrentPosition -> {
                        val currentTime = bean.extraValue
                        val duration = findViewById<AliyunVodPlayerView>(R.id.playerView).duration
                        val currentTimeStr = TimeFormater.formatMs(currentTime)
                        val durationStr = TimeFormater.formatMs(duration)
                        findViewById<SeekBarAndText>(R.id.sb).progress = currentTime.toInt()
                        findViewById<SeekBarAndText>(R.id.sb).setProgressText(
                            "$currentTimeStr/$durationStr"
                        )
                        playerPosition = currentTime.toInt()
                        PlayingInfo.getInstance().currentPlayerPosition.postValue(playerPosition)
                        val now = Date().time
                        // Example: after a write at 10000 ms, events at 11000 and 12000 are
                        // skipped because the gap must exceed 2000, and one at 12001 writes and
                        // becomes the new mark.
                        if (now - lastUpdateTime > 2 * 1000) {//两秒更新一次
                            val adapter =
                                findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter
                            if (adapter != null && playCourseHourIndex != -1 && playCourseHourIndex < adapter.data.size) {
                                val courseHour = adapter.getItem(playCourseHourIndex)
                                // History needs the adapter and a valid index. Progress is a whole
                                // percent computed in Long arithmetic, so position 45000 of
                                // duration 180000 gives 25.
                                updateDB(
                                    courseHour,
                                    bean.extraValue.toInt(),
                                    ((bean.extraValue * 100) / findViewById<AliyunVodPlayerView>(R.id.playerView).mediaInfo.duration).toInt()
                                )
                                lastUpdateTime = now
                            }
                        }
                    }
                    // Autoplay start runs the same setup as onPrepared, so the seek bar gets its
                    // maximum on either path.
                    InfoCode.AutoPlayStart -> {
                        playPrepare()
                    }
                    else -> {
                    }
                }
            }
        })

        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnPreparedListener(object :
            IPlayer.OnPreparedListener {
            override fun onPrepared() {
                // The first point where the media duration is known, so the seek bar maximum and
                // the player layout are set here.
                playPrepare()
            }
        })

        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnSeekStartListener { position ->
            //seek开始回调
        }
        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnSeekCompleteListener {
            //seek结束回调
        }

        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnVideoPlayerStateChangedListener(
            object :
                IPlayer.OnStateChangedListener {
                // Keeps the play button icon in step with the player state, performs the one-time
                // resume seek and times the listening for updatePlayDuration.
                override fun onStateChanged(state: Int) {
                    /**
                     * int idle = 0; /**闲置状态*/
                     * int initalized = 1; /**初始化状态*/
                     * int prepared = 2;/**准备就绪*/
                     * int started = 3; /**播放中*/
                     * int paused = 4; /**暂停播放*/
                     * int stopped = 5; /**停止播放*/
                     * int completion = 6; /**播放完成*/
                     * int error = 7;
                     */
                    when (state) {
                        IPlayer.prepared -> {
                            findViewById<ImageView>(R.id.ivPlay).setImageResource(R.mipmap.ic_audio_play_red)
                        }
                        IPlayer.started -> {
                            // Only the first start after the hour list loads seeks, to the
                            // saved point of a restored session or the intent's position; a newly
                            // selected hour, a resume after pause and a replay keep their own.
                            if (resumePosition > 0) {
                                findViewById<AliyunVodPlayerView>(R.id.playerView).seekTo(resumePosition)
                            }
                            resumePosition = 0
                            findViewById<ImageView>(R.id.ivPlay).setImageResource(R.mipmap.ic_audio_pause_red)
                            lastTime = System.currentTimeMillis()
                        }
                        // Every one of these states reports the time since the last start.
                        // lastTime changes only on start, so it keeps its old value until playback
                        // starts again.
                        IPlayer.paused, IPlayer.stopped, IPlayer.completion -> {
                            findViewById<ImageView>(R.id.ivPlay).setImageResource(R.mipmap.ic_audio_play_red)
                            mViewModel.updatePlayDuration(System.currentTimeMillis() - lastTime)
                        }
                        else -> {
                            findViewById<ImageView>(R.id.ivPlay).setImageResource(R.mipmap.ic_audio_play_red)
                        }
                    }
                }
            })

        // Maps the player's 0..1 slider value to a stream step, for example 0.5 with a maximum of
        // 15 gives step 7. The system volume UI is shown as it changes.
        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnScreenVolumeChangeListener(object :
            AliyunVodPlayerView.OnScreenVolumeChangeListener {
            override fun onScreenVolumeChange(volume: Float) {
                /**
                 * 手动滑动，调整声音大小
                 */
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, (volume * maxVolume).toInt(), AudioManager.FLAG_SHOW_UI
                )
            }
        })
        // Pushes the current stream level into the player once, so its volume indicator starts in
        // step with the system.
        setPlayerVolume()

        // Gestures, the more and quality buttons and the danmu view are turned off. The title bar
        // stays hidden until landscape, where updatePlayerViewMode shows it.
        findViewById<AliyunVodPlayerView>(R.id.playerView).setCanGesture(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setTitleBarCanShow(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setShowMoreBtn(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setOperatorPlay(true)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setShowQualityBtn(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).canShowDanmuView(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setEnableHardwareDecoder(true)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT)
        //常亮
        findViewById<AliyunVodPlayerView>(R.id.playerView).keepScreenOn = true
        findViewById<AliyunVodPlayerView>(R.id.playerView).setTheme(Theme.Red)
        // With autoplay on, play and initLocalePlay only set a source and never call start
        // themselves.
        findViewById<AliyunVodPlayerView>(R.id.playerView).setAutoPlay(true)
        // startNetWatch is called last, after all listeners and options are set.
        findViewById<AliyunVodPlayerView>(R.id.playerView).startNetWatch()
    }

    /**
     * 更新播放器的长宽比(宽度铺满)
     */
    private fun updatePlayerViewLayout() {
        // Makes the player as wide as the screen and derives the height from the first track with
        // a positive size. For example, a width of 1080 px with a 1920x1080 track gives a height
        // of 607. With no media info or tracks the layout is left as it is.
        if (findViewById<AliyunVodPlayerView>(R.id.playerView) == null) {
            return
        }
        val currentMediaInfo = findViewById<AliyunVodPlayerView>(R.id.playerView).currentMediaInfo
            ?: return
        if (currentMediaInfo.trackInfos == null || currentMediaInfo.trackInfos.isEmpty()) {
            return
        }

        for (mediaInfo in currentMediaInfo.trackInfos) {
            if (mediaInfo.videoWidth > 0 && mediaInfo.videoHeight > 0) {
                val screenWidth = resources.displayMetrics.widthPixels
                val params =
                    findViewById<AliyunVodPlayerView>(R.id.playerView).layoutParams as ConstraintLayout.LayoutParams
                params.width = screenWidth
                params.height =
                    (screenWidth * mediaInfo.videoHeight * 1.0f / mediaInfo.videoWidth).toInt()
                findViewById<AliyunVodPlayerView>(R.id.playerView).layoutParams = params
                break
            }
        }
    }

    /**
     * 显示购买弹窗
     */
    private fun showBuyDialog() {
        // Only the right button acts: it opens the order screen with REQUEST_PAY, so a successful
        // payment reloads the page through onActivityResult.
        val dialog =
            ConfirmHintDialog.newInstance(
                getString(R.string.buy_course_hint),
                null,
                getString(R.string.buy_now), object : OnConfirmHintListener {
                    override fun dismiss() {
                    }

                    override fun onLeftClick() {
                    }

                    override fun onRightClick() {
                        mViewModel.detailData.value?.let {
                            OrderInfoActivity.start(this@CommonPlayActivity, it.id, REQUEST_PAY)
                        }
                    }
                })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        dialog.show(supportFragmentManager, this::class.java.simpleName)
    }

    /**
     * 显示试听结束弹窗
     */
    private fun showFreeTryDialog() {
        // Shown on trial end, on a locked hour and on a locked download. Choosing to study opens
        // the order screen with REQUEST_PAY, whose result triggers a refresh.
        val dialog = AuditionHintDialog.newInstance(object : OnAuditionHintListener {
            override fun onDismiss() {

            }

            override fun onStudy() {
                mViewModel.detailData.value?.let {
                    OrderInfoActivity.start(this@CommonPlayActivity, it.id, REQUEST_PAY)
                }
            }
        })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        dialog.show(supportFragmentManager, this::class.simpleName)
    }

    /**
     * Sets the seek bar maximum from the media duration and resets its text to zero over the
     * total. It then reapplies the orientation layout, so in portrait the player height follows
     * the video's size once that is known.
     */
    private fun playPrepare() {
        val duration = findViewById<AliyunVodPlayerView>(R.id.playerView).mediaInfo.duration
        val durationStr = TimeFormater.formatMs(findViewById<AliyunVodPlayerView>(R.id.playerView).duration)
        val currentTimeStr = TimeFormater.formatMs(0)
        findViewById<SeekBarAndText>(R.id.sb).max = duration
        findViewById<SeekBarAndText>(R.id.sb).setProgressText("$currentTimeStr/$durationStr")
        updatePlayerViewMode()
    }

    /**
     * 更新播放记录
     */
    private fun updateDB(courseHour: CourseHour, playerPosition: Int, progress: Int) {
        // Builds one StudyHistory entry for the hour with the given position and percent and hands
        // it to the view model. Nothing is written while course detail is still missing, and an
        // unknown course id is saved as 0.
        val course = mViewModel.detailData.value
        findViewById<AliyunVodPlayerView>(R.id.playerView).mediaInfo.duration
        if (null == course) return
        val courseHistory = StudyHistory().apply {
            courseHourId = courseHour.id
            courseId = this@CommonPlayActivity.courseId ?: 0
            courseName = course.name
            courseHourName = courseHour.name
            play_img = courseHour.play_img.orEmpty()
            type = courseHour.type.toInt()
            process = progress
            this.playPosition = playerPosition
            studyDate = Date().time
        }
        mViewModel.updateHistory(courseHistory)
    }

    /**
     * Caches played media under the app's directory, storing the same path in
     * GlobalPlayerConfig.PlayCacheConfig.mDir. Limits are 300 seconds of duration and 500 MB.
     * initView runs this before initPlayerView.
     */
    private fun initCacheConfig() {
        val cacheConfig = CacheConfig()
        //启用缓存功能
        GlobalPlayerConfig.PlayCacheConfig.mDir =
            FileUtils.getDir(this) + GlobalPlayerConfig.CACHE_DIR_PATH
        cacheConfig.mEnable = true
        //缓存目录
        cacheConfig.mDir =
            GlobalPlayerConfig.PlayCacheConfig.mDir
        //最长缓存时长(秒)和缓存大小上限(MB)
        cacheConfig.mMaxDurationS = 300L
        cacheConfig.mMaxSizeMB = 500
        findViewById<AliyunVodPlayerView>(R.id.playerView).setCacheConfig(cacheConfig)
    }

    /**
     * Order matters: the permission prompts come first, the cache config is set before the player
     * is configured, and click handlers and adapters are set before the first refresh is posted.
     */
    override fun initView() {
        //检查权限
        val permissions =
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val permissionInfos =
            arrayOf(getString(R.string.starage_permission), getString(R.string.starage_permission))
        val permissionDescs = arrayOf(
            getString(R.string.upload_avatar_need_starage_permission),
            getString(R.string.upload_avatar_need_starage_permission)
        )
        // All three callbacks are empty, so the screen goes on the same way whether storage
        // permission is granted or denied.
        checkPermissions(permissions, permissionInfos, permissionDescs, object : Listeners.PermissionListener {
            override fun onShowReason() {}
            override fun onGranted() {}
            override fun onDenied(permissions: List<String>) {}
        })
        // If overlay permission is missing, this shows a dialog whose cancel button finishes the
        // activity.
        checkFloatPermissions()
        initCacheConfig()
        initPlayerView()
        initDownloadManager()

        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // In full screen the back icon reapplies the orientation layout instead of leaving the
            // screen, matching onBackPressed.
            if (findViewById<AliyunVodPlayerView>(R.id.playerView).screenMode == AliyunScreenMode.Full) {
                updatePlayerViewMode()
            } else {
                finish()
            }
        }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            mViewModel.detailData.value?.let { course ->
                ShareDialog.newInstance(course, EmptyShareListener()).apply {
                    setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
                    show(supportFragmentManager, course::class.java.simpleName)
                }
            }
        }
        // Downloads the course's attached file for the current hour. It needs a non-empty strip, a
        // chosen hour and video auth. A bought or free course, or a free hour, may download; any
        // other case shows the trial-end dialog.
        findViewById<ImageView>(R.id.ivDownload).setOnClickListener {
            val adapter = findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter
            var downloadFile: DownloadFile? = null
            if (adapter != null && adapter.itemCount > 0 && playCourseHourIndex != -1) {
                mViewModel.detailData.value?.let {
                    downloadFile = it.down_file
                }
                val videoAuth = mViewModel.videoAuth.value
                val course = mViewModel.detailData.value
                videoAuth?.let {
                    val courseHour = adapter.getItem(playCourseHourIndex)
                    if ((course != null && course.buy_type == 1) || (course != null && course.is_free == 1)) {
                        downloadFile(courseHour, course, downloadFile)
                    } else {
                        if (courseHour.is_free == 1) {
                            downloadFile(courseHour, course, downloadFile)
                        } else {
                            showFreeTryDialog()
                        }
                    }
                }
            }
        }
        // Downloads the current hour's media and passes the first hour's name along. It uses the
        // same access rule as the file download and also requires video auth.
        findViewById<ImageView>(R.id.ivCourseDownload).setOnClickListener {
            val adapter = findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter
            if (adapter != null && playCourseHourIndex != -1 && adapter.itemCount > 0) {
                val videoAuth = mViewModel.videoAuth.value
                val course = mViewModel.detailData.value
                videoAuth?.let {
                    val courseHour = adapter.getItem(playCourseHourIndex)
                    val firstCourseHour = adapter.getItem(0)
                    if ((course != null && course.buy_type == 1) || (course != null && course.is_free == 1)) {
                        downloadVideo(it, courseHour, firstCourseHour, course)
                    } else {
                        if (courseHour.is_free == 1) {
                            downloadVideo(it, courseHour, firstCourseHour, course)
                        } else {
                            showFreeTryDialog()
                        }
                    }
                }
            }
        }
        findViewById<SeekBarAndText>(R.id.sb).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Only drags by the user seek. Progress set from the CurrentPosition event also fires
            // this callback with fromUser false and is ignored, so it does not seek back into the
            // player.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    findViewById<AliyunVodPlayerView>(R.id.playerView).seekTo(progress)
                    val currentTimeStr = TimeFormater.formatMs(progress.toLong())
                    val durationStr = TimeFormater.formatMs(findViewById<AliyunVodPlayerView>(R.id.playerView).duration)
                    findViewById<SeekBarAndText>(R.id.sb).setProgressText("$currentTimeStr/$durationStr")
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            // Idle, prepared, stopped and error states are ignored, so the button acts only while
            // paused, playing or completed.
            when (findViewById<AliyunVodPlayerView>(R.id.playerView).playerState) {
                IPlayer.paused -> {
                    findViewById<AliyunVodPlayerView>(R.id.playerView).start()
                }
                IPlayer.started -> {
                    findViewById<AliyunVodPlayerView>(R.id.playerView).pause()
                }
                IPlayer.completion -> {
                    findViewById<AliyunVodPlayerView>(R.id.playerView).rePlay()
                }
            }
        }
        findViewById<ImageView>(R.id.ivLast).setOnClickListener {
            // With no chosen hour the click is ignored. At index 0 the icon greys and a toast
            // appears. Otherwise setPlayInfo is asked for the previous hour and the next icon
            // turns red again.
            if (playCourseHourIndex == -1) return@setOnClickListener
            val adapter = findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter
            if (adapter != null) {
                if (playCourseHourIndex <= 0) {
                    findViewById<ImageView>(R.id.ivLast).setImageResource(R.mipmap.ic_audio_last_gray)
                    ToastUtils.show(getString(R.string.first_course))
                } else {
                    setPlayInfo(playCourseHourIndex - 1)
                    findViewById<ImageView>(R.id.ivNext).setImageResource(R.mipmap.ic_audio_next_red)
                }
            }
        }
        findViewById<ImageView>(R.id.ivNext).setOnClickListener {
            // Moves forward only while an hour remains after the current one. On the last hour the
            // icon greys and a toast appears.
            if (playCourseHourIndex == -1) return@setOnClickListener
            val adapter = findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter
            if (adapter != null) {
                if (playCourseHourIndex < adapter.data.size - 1) {
                    setPlayInfo(playCourseHourIndex + 1)
                    findViewById<ImageView>(R.id.ivLast).setImageResource(R.mipmap.ic_audio_last_red)
                } else {
                    findViewById<ImageView>(R.id.ivNext).setImageResource(R.mipmap.ic_audio_next_gray)
                    ToastUtils.show(getString(R.string.last_course))
                }
            }
        }
        findViewById<MyFontTextView>(R.id.tvEnterLive).setOnClickListener {
            showLiveHintDialog()
        }
        findViewById<MyFontTextView>(R.id.tvBottom).setOnClickListener {
            //购买或评论
            mViewModel.detailData.value?.let {
                if (it.buy_type == 1 || it.is_free == 1) {
                    if (isLogin()) {
                        showCommentDialog(it.id)
                    } else {
                        EnterActivity.start(this, REQUEST_LOGIN_COMMENT)
                    }
                } else {
                    if (isLogin()) {
                        OrderInfoActivity.start(this, it.id, REQUEST_PAY)
                    } else {
                        EnterActivity.start(this, REQUEST_LOGIN_ORDER)
                    }
                }
            }
        }
        findViewById<MyFontTextView>(R.id.tvMoreCourse).setOnClickListener {
            showMoreCourseDialog()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe).apply {
            setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
            setOnRefreshListener(this@CommonPlayActivity)
            // Posted so the first load starts after the view is attached. It is skipped when
            // detailData already has a value; in floating or offline launches onRefresh would
            // request nothing anyway.
            post {
                if (mViewModel.detailData.value == null) {
                    onRefresh()
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.clTeacher).setOnClickListener {//作者
            mViewModel.detailData.value?.let {
                TeacherDetailActivity.start(this@CommonPlayActivity, it.teacher_id)
            }
        }
        // A subscribed course asks for confirmation before cancelling; otherwise it subscribes at
        // once. The success observers then update the label.
        findViewById<MyFontTextView>(R.id.tvSubscribe).setOnClickListener {//订阅
            mViewModel.detailData.value?.let {
                if (it.subscription == 1) {
                    showCancelHint(it.teacher_id)
                } else {
                    mViewModel.requestSubscribe(it.teacher_id)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvCourse).apply {
            // Horizontal strip of every hour, flattened across categories. A tap goes through
            // setPlayInfo, so locked hours show the trial dialog instead of playing.
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                this@CommonPlayActivity,
                RecyclerView.HORIZONTAL,
                false
            )
            addItemDecoration(object : RecyclerView.ItemDecoration() {})
            val courseListAdapter = PlayDetailCourseListAdapter()
            courseListAdapter.setOnItemClickListener { adapter, view, position ->
                if (adapter is PlayDetailCourseListAdapter) {
                    setPlayInfo(position)
                }
            }
            this.adapter = courseListAdapter
        }
        findViewById<RecyclerView>(R.id.rvComment).apply {
            layoutManager = LinearLayoutManager(this@CommonPlayActivity)
            // Comments page in with the current course id, or 0 when unknown. More pages load
            // automatically, even when the first page does not fill the screen.
            val adapter = CommentMsgAdapter(R.color.colorBackground)
            adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true//不满一页时也可加载更多
            adapter.loadMoreModule.isAutoLoadMore = true//自动加载下一页
            //设置监听
            adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    mViewModel.loadMoreList(courseId ?: 0)
                }
            })
            adapter.setOnItemClickListener { _, _, _ -> }
            this.adapter = adapter
        }
        //初始化播放进度数据
        val durationStr = TimeFormater.formatMs(0)
        val currentTimeStr = TimeFormater.formatMs(0)
        findViewById<SeekBarAndText>(R.id.sb).setProgressText("$currentTimeStr/$durationStr")
    }

    /**
     * 检查悬浮窗权限是否开启
     */
    private fun checkFloatPermissions(): Boolean {
        // Below API 23 overlay drawing needs no runtime grant, so the flag stays true. A missing
        // grant shows the prompt dialog.
        var flag = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = Settings.canDrawOverlays(this)
        }
        if (!flag) {//如果权限没有开启，就提示
            showFloatPermissionDialog()
        }
        return flag
    }

    /**
     * 显示悬浮窗权限提示弹窗
     */
    private fun showFloatPermissionDialog() {
        // The right button opens the overlay settings for this package with REQUEST_FLOAT_SETTING.
        // The left button finishes the activity, so declining leaves the screen.
        val dialog = ConfirmHintDialog.newInstance(
            getString(R.string.float_permission_desc), getString(R.string.cancel),
            getString(R.string.go_open), object : OnConfirmHintListener {
                override fun onRightClick() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startActivityForResult(
                            Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:$packageName")
                            ), REQUEST_FLOAT_SETTING
                        )
                    }
                }

                override fun onLeftClick() {
                    finish()
                }

                override fun dismiss() {
                }
            })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        dialog.show(supportFragmentManager, this::class.java.simpleName)
    }

    /**
     * Does nothing unless the course has live info. Otherwise it opens the live room with the live
     * id and the whole course.
     */
    private fun enterLive() {
        mViewModel.detailData.value?.let { course ->
            course.live_info?.let {
                LivePlayActivity.start(this@CommonPlayActivity, it.id, course, null)
            }
        }
    }

    /**
     * Only the yes button acts, calling enterLive.
     */
    private fun showLiveHintDialog() {
        val dialog = ConfirmHintDialog.newInstance(
            getString(R.string.is_enter_live_room),
            getString(R.string.no),
            getString(R.string.yes),
            object : OnConfirmHintListener {
                override fun dismiss() {
                }

                override fun onRightClick() {
                    enterLive()
                }

                override fun onLeftClick() {
                }

            })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        dialog.show(supportFragmentManager, this::class.java.simpleName)
    }

    /**
     * Fills a DownloadInfo from the hour, the course and the video auth credentials, using empty
     * strings for missing values. It disables the hour download button, which onStart or onError
     * re-enables.
     */
    private fun downloadVideo(
        videoAuth: VideoAuth,
        courseHour: CourseHour,
        firstCourseHour: CourseHour,
        course: Course?
    ) {
        val downloadInfo = DownloadInfo()
        downloadInfo.courseId = courseHour.course_id
        downloadInfo.courseHourId = courseHour.id
        downloadInfo.firstCourseHourName = firstCourseHour.name

        downloadInfo.courseName = course?.name ?: ""
        downloadInfo.courseHourName = courseHour.name

        downloadInfo.courseUrl = course?.url ?: ""
        downloadInfo.courseHourUrl = courseHour.play_img ?: ""

        // The hour's own type is kept, so a later local play can tell video from audio.
        downloadInfo.type = courseHour.type
        downloadInfo.vid = courseHour.play_code ?: ""
        downloadInfo.securityToken = videoAuth.securityToken
        downloadInfo.accessKeyId = videoAuth.accessKeyId
        downloadInfo.accessKeySecret = videoAuth.accessKeySecret
        downloadInfo.region = GlobalPlayerConfig.mRegion

        findViewById<ImageView>(R.id.ivCourseDownload).isEnabled = false
        DownloadManage.getInstance().prepareDownload(downloadInfo)
    }

    /**
     * Same as downloadVideo but for the course attachment, with type 3 and the file's URL and name
     * (empty when absent). It disables the file download button until a callback re-enables it.
     */
    private fun downloadFile(courseHour: CourseHour, course: Course?, downloadFile: DownloadFile?) {
        val downloadInfo = DownloadInfo()
        downloadInfo.courseId = courseHour.course_id
        downloadInfo.courseHourId = courseHour.id

        downloadInfo.courseName = course?.name ?: ""
        downloadInfo.courseHourName = courseHour.name

        downloadInfo.courseUrl = course?.url ?: ""
        downloadInfo.courseHourUrl = courseHour.play_img ?: ""

        downloadInfo.type = 3
        downloadInfo.downloadUrl = downloadFile?.url ?: ""
        downloadInfo.downloadFileName = downloadFile?.name ?: ""

        findViewById<ImageView>(R.id.ivDownload).isEnabled = false
        DownloadManage.getInstance().prepareDownload(downloadInfo)
    }

    /**
     * 显示订阅提示
     *
     * @param icon     提示图标
     * @param title    提示标题
     * @param describe 提示文字
     */
    private fun showSubScribeDialog(@DrawableRes icon: Int, title: String, describe: String) {
        // Also sets the activity's finish-on-touch-outside flag to true before showing the dialog.
        val dialog = SubscribeHintDialog.newInstance(icon, title, describe)
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        setFinishOnTouchOutside(true)
        dialog.show(supportFragmentManager, this::class.java.simpleName)
    }

    /**
     * 显示取消订阅对话框
     *
     * @param teacherId 老师id
     */
    private fun showCancelHint(teacherId: Int) {
        // Cancelling closes the dialog only. Confirming asks the view model to unsubscribe, and
        // the result arrives through loadCancelSubscribeStatus.
        val dialog = AttentionCancelDialog.newInstance(object : OnAttentionCancelListener {
            override fun onCancel() {

            }

            override fun onConfirm() {
                mViewModel.requestCancelSubscribe(teacherId)
            }

        })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        dialog.show(supportFragmentManager, CommonPlayActivity::class.simpleName)
    }

    /**
     * 显示更多课时弹窗(目录)
     */
    private fun showMoreCourseDialog() {
        println("################:${mViewModel.courseHourData.value}")

        // The current hour is marked by its id, or 0 when there is none. isBuy falls back to true
        // when detail is not loaded, so the lock flag passed is its negation.
        val adapter = findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter
        val checkCourseHour = adapter?.getItemOrNull(playCourseHourIndex)
        val isBuy = mViewModel.detailData.value?.let {
            it.is_free == 1 || it.buy_type == 1
        } ?: true
        mViewModel.courseHourData.value?.let {
            val dialog = CourseListDialog.newInstance(it,
                checkCourseHour?.id ?: 0,
                !isBuy,
                object : OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        if (adapter is CourseListAdapter) {
                            val item = adapter.getItem(position)
                            // Only hour rows act; other item types in the dialog, such as category
                            // rows, are ignored.
                            if (item.itemType == CourseListAdapter.COURSE_ITEM) {
                                val courseHour = item as CourseHour
                                val playCourseHourAdapter =
                                    findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter
                                if (playCourseHourAdapter != null) {
                                    // Maps the picked hour back to its strip index by id. If no id
                                    // matches, index 0 is used, and setPlayInfo still applies the
                                    // access check.
                                    var newPosition = 0
                                    for (i in playCourseHourAdapter.data.indices) {
                                        if (playCourseHourAdapter.data[i].id == courseHour.id) {
                                            newPosition = i
                                            break
                                        }
                                    }
                                    setPlayInfo(newPosition)
                                }
                            }
                        }

                    }
                })
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            // The activity's finish-on-touch-outside flag is set to false before the dialog shows.
            setFinishOnTouchOutside(false)
            dialog.show(supportFragmentManager, it::class.java.simpleName)
        }
    }

    private fun showCommentDialog(courseId: Int) {
        val dialog = CommentDialog.newInstance(object : CommentDialog.OnCommentListener {
            override fun onComment(score: Int, msg: String) {
                // The score and text go to the view model; commentStatus then drives the refresh
                // spinner and the list reload.
                mViewModel.requestComment(courseId, score, msg)
            }
        })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        setFinishOnTouchOutside(false)
        dialog.show(supportFragmentManager, this::class.java.simpleName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with RESULT_OK are handled, so a cancelled login or payment changes
        // nothing.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_PAY -> {//课程购买成功(重新加载页面)
                    //重新加载当前数据
                    onRefresh()
                }
                REQUEST_LOGIN_COMMENT -> {//互动评论
                    mViewModel.detailData.value?.let {
                        showCommentDialog(it.id)
                    }
                }
                REQUEST_LOGIN_ORDER -> {//课程购买
                    mViewModel.detailData.value?.let {
                        OrderInfoActivity.start(this@CommonPlayActivity, it.id, REQUEST_PAY)
                    }
                }
                // The overlay settings result is only printed; the permission is not checked again
                // here.
                REQUEST_FLOAT_SETTING -> {
                    println("########################:$data")
                }
            }
        }
    }

    override fun viewModelClass(): Class<CommonPlayVM> {
        return CommonPlayVM::class.java
    }

    override fun observe() {
        super.observe()
        // Keeps the header, file panel, teacher, live entry, player-or-audio panel and bottom
        // button in step with the detail. It runs again whenever the subscribe observers reassign
        // detailData.
        mViewModel.detailData.observe(this, Observer {
            if (isFloatViewData) {
            } else {
                // Only a course loaded here is shared with the floating player; a restored course
                // is not written back.
                PlayingInfo.getInstance().currentCourse.postValue(it)
            }
            findViewById<MyFontTextView>(R.id.tvSubscribe).text =
                getString(if (it.subscription == 1) R.string.have_subscribed else R.string.subscribe)

            val downloadFile = it.down_file
            if (downloadFile == null) {
                findViewById<ConstraintLayout>(R.id.clFile).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.clFile).visibility = View.VISIBLE
            }
            findViewById<MyFontTextView>(R.id.tvFileName).text = downloadFile?.name
            findViewById<MyFontTextView>(R.id.tvFileDesc).text = downloadFile?.desc

            findViewById<RoundedImageView>(R.id.ivAvatar).loadImage(it.teacher_url)
            findViewById<MyFontTextView>(R.id.tvAuthor).text = it.nickname
            val live = it.live_info
            if (live == null) {
                findViewById<LinearLayout>(R.id.llLive).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llLive).visibility = View.VISIBLE
                findViewById<MyFontTextView>(R.id.tvLiveName).text = live.name
            }
            // Course type 1 shows the video player and info block. Any other type shows the audio
            // panel.
            if (it.type == 1) {//视频课程
                findViewById<AliyunVodPlayerView>(R.id.playerView).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.clAudio).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llInfo).visibility = View.VISIBLE
            } else {
                findViewById<AliyunVodPlayerView>(R.id.playerView).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.clAudio).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llInfo).visibility = View.GONE
            }
            // The discounted price is used when present, otherwise the list price. The bottom
            // button shows it only when the course is neither bought nor free.
            val realPrice = it.real_price ?: it.price
            if (it.buy_type == 1 || it.is_free == 1) {
                findViewById<MyFontTextView>(R.id.tvBottom).text =
                    getString(R.string.record_my_notes)
            } else {
                findViewById<MyFontTextView>(R.id.tvBottom).text =
                    String.format(
                        getString(R.string.buy_now_),
                        BigDecimalUtils.decimalFormatMoney(realPrice.toString())
                    )
            }
            findViewById<RecyclerView>(R.id.rvCourse).adapter.apply {
                (this as? PlayDetailCourseListAdapter)?.isShowTry = it.is_free != 1 && it.buy_type != 1
            }
        })

        // Turns the category list into one flat hour list in category order, fills the strip and
        // starts the chosen hour. Categories with null or empty item lists are skipped.
        mViewModel.courseHourData.observe(this, Observer<ArrayList<CourseHourCategory>> {
            if (isFloatViewData) {//不是从主页进入
            } else {
                PlayingInfo.getInstance().currentCourseHourList.postValue(it)
            }
            val courseHourList = mutableListOf<CourseHour>()
            for (courseHourCategory in it) {
                val items = courseHourCategory.items
                if (!items.isNullOrEmpty()) {
                    courseHourList.addAll(items)
                }
            }
            (findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter)?.apply {
                // With no hours the strip shows its empty view and nothing is played.
                if (courseHourList.isEmpty()) {
                    setList(null)
                    setEmptyView(
                        getDefaultListEmptyView(
                            layoutHeight = FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                } else {
                    setList(courseHourList)
                }
            }
            if (courseHourList.isNotEmpty()) {
                if (!isFloatViewData) {//不是从主页进入
                    // Without a requested hour, a trial picks the first hour with is_free == 1 and
                    // a normal launch picks index 0. Example: free flags of 0, 0, 1 give index 2.
                    if (cHourId == null || cHourId == -1) {
                        if (isFreeTry) {//试听
                            for (i in 0 until courseHourList.size) {
                                if (courseHourList[i].is_free == 1) {
                                    playCourseHourIndex = i
                                    break
                                }
                            }
                        } else {
                            playCourseHourIndex = 0
                        }
                    } else {
                        // A requested hour id that is not in the list leaves the index unchanged,
                        // and the -1 check below then falls back to 0.
                        for (i in 0 until courseHourList.size) {
                            if (courseHourList[i].id == cHourId) {
                                playCourseHourIndex = i
                                break
                            }
                        }
                    }
                }

                if (playCourseHourIndex == -1) playCourseHourIndex = 0
                if (playerPosition == -1) playerPosition = 0
                // Stored for the floating player, and kept so that the first started state seeks
                // to it.
                PlayingInfo.getInstance().currentPlayerPosition.postValue(playerPosition)
                resumePosition = playerPosition
                setCourseHourCheckPosition(playCourseHourIndex)
                // The hour is played directly, without the access check in setPlayInfo.
                play(courseHourList[playCourseHourIndex])
            }

        })

        mViewModel.commentListData.observe(this, Observer {
            (findViewById<RecyclerView>(R.id.rvComment).adapter as? CommentMsgAdapter)?.apply {
                // Each new comment page replaces the whole list.
                setList(it)
            }
        })

        mViewModel.maxCommentData.observe(this, Observer {
            findViewById<MyFontTextView>(R.id.tvCommentCount).text =
                String.format(getString(R.string.total_count_), it.toString())
        })

        //判断加载状态
        mViewModel.loadStatus.observe(this, Observer {
            // Pull-to-refresh is turned off once loading succeeds and stays on while loading or
            // after an error. In portrait, updatePlayerViewMode turns it back on.
            findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = it != LoadStatus.SUCCESS
            showLayoutState(it)
            findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = it == LoadStatus.LOADING
        })
        mViewModel.loadMoreStatus.observe(this, Observer {
            (findViewById<RecyclerView>(R.id.rvComment).adapter as? CommentMsgAdapter)?.apply {
                when (it) {
                    // Maps each paging state onto the adapter's load-more footer. Other states
                    // leave the footer as it is.
                    LoadStatus.LOAD_MORE_END -> loadMoreModule.loadMoreEnd()
                    LoadStatus.SUCCESS -> loadMoreModule.loadMoreComplete()
                    LoadStatus.ERROR -> loadMoreModule.loadMoreFail()
                    else -> {
                    }
                }
            }
        })

        mViewModel.commentStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
                }
                LoadStatus.SUCCESS -> {
                    // A posted comment reloads the comment list for the current course, or for 0
                    // when the id is unknown.
                    mViewModel.requestCommentList(courseId ?: 0)
                    findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
                }
                else -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
                }
            }
        })
        //云视频播放权限,数据还会用于下载
        mViewModel.videoAuth.observe(this, Observer { videoAuth ->//视频权限
            PlayingInfo.getInstance().currentVideoAuth.postValue(videoAuth)
            // Expiration is in seconds, so it is scaled by 1000 before comparing with the
            // millisecond clock. An expired auth only shows a toast and does not stop playback or
            // downloads.
            if (System.currentTimeMillis() > (videoAuth.expiration * 1000)) {
                ToastUtils.show(getString(R.string.video_is_overdue))
            }
        })
        mViewModel.loadSubscribeStatus.observe(this, Observer {
            if (it == LoadStatus.SUCCESS) {
                showSubScribeDialog(
                    R.mipmap.ic_hint_success_red,
                    getString(R.string.subscribe_success),
                    getString(R.string.subscribe_success_desc)
                )
                // isSelf is set before the post, so this screen's own bus observer does not
                // reload. Reassigning the same Course object reruns the detail observer, which
                // updates the subscribe label.
                isSelf = true
                LiveEventBus.get("event_subscribe_status_change", Boolean::class.java).post(true)
                mViewModel.detailData.value?.let {
                    it.subscription = 1
                    mViewModel.detailData.value = it
                }
            }
        })//订阅成功
        mViewModel.loadCancelSubscribeStatus.observe(this, Observer {
            if (it == LoadStatus.SUCCESS) {
                showSubScribeDialog(
                    R.mipmap.ic_hint_warning_red,
                    getString(R.string.subscribe_cancel),
                    getString(R.string.subscribe_cancel_desc)
                )
                // Mirrors the subscribe success path with subscription set to 0.
                isSelf = true
                LiveEventBus.get("event_subscribe_status_change", Boolean::class.java).post(true)
                mViewModel.detailData.value?.let {
                    it.subscription = 0
                    mViewModel.detailData.value = it
                }
            }
        })//取消订阅成功
        mViewModel.loginToken.observe(this, Observer { //登录状态变化
            // Any login token change reloads the course, so purchase state and comment access
            // follow the new account.
            onRefresh()
        })
        //订阅/取消订阅成功通知监听
        LiveEventBus.get("event_subscribe_status_change", Boolean::class.java).observe(this, Observer<Boolean> {
            if (it) {
                if (!isSelf) {//不是自己处理的，其他地方造成的，就刷新
                    onRefresh()
                }
            }
        })
    }

    /**
     * 设置为播放状态
     *
     * @param currentPosition current position
     */
    private fun setPlayInfo(currentPosition: Int) {
        (findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter)?.let {
            val courseHour = it.getItem(currentPosition)
            val course = mViewModel.detailData.value
            if ((course != null && course.buy_type == 1) || (course != null && course.is_free == 1)) {//买了或者免费的
                playCourseHourIndex = currentPosition
                setCourseHourCheckPosition(currentPosition)
                play(courseHour)
            } else if (courseHour.is_free == 1) {//试听
                playCourseHourIndex = currentPosition
                setCourseHourCheckPosition(currentPosition)
                play(courseHour)
            } else {
                setCourseHourCheckPosition(playCourseHourIndex)
                findViewById<AliyunVodPlayerView>(R.id.playerView).pause()
                showFreeTryDialog()
            }
        }
    }

    /**
     * 设置选中课时（底部列表）
     *
     * @param index index
     */
    private fun setCourseHourCheckPosition(index: Int) {
        // The selection is stored in PlayingInfo for the floating player and marked in the strip.
        PlayingInfo.getInstance().currentCourseHourIndex.postValue(index)
        (findViewById<RecyclerView>(R.id.rvCourse).adapter as? PlayDetailCourseListAdapter)?.setCheckPosition(index)
    }

    override fun onDestroy() {
        //(必须）销毁播放器
        setResult(Activity.RESULT_OK)
        findViewById<AliyunVodPlayerView>(R.id.playerView).onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        //(可选）通知播放器onResume事件.
        findViewById<AliyunVodPlayerView>(R.id.playerView).onResume()
        updatePlayerViewMode()
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Download callbacks are delivered from here until onPause removes the listener.
        DownloadManage.getInstance().addDownloadInfoListener(this)
    }

    override fun onPause() {
        super.onPause()

        // From now on, subscribe events are treated as coming from elsewhere and trigger a reload.
        isSelf = false
        DownloadManage.getInstance().removeDownloadInfoListener(this)
    }

    override fun onStop() {
        //通知播放器onStop事件
        findViewById<AliyunVodPlayerView>(R.id.playerView).onStop()
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation reapplies the portrait or landscape layout.
        updatePlayerViewMode()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus reapplies the layout, including the landscape full-screen flags.
        updatePlayerViewMode()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The volume keys sync the player's indicator first. A key the player does not handle
        // returns false; a key it handles goes on to the activity's own handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            setPlayerVolume()
        }
        return if (!findViewById<AliyunVodPlayerView>(R.id.playerView).onKeyDown(keyCode, event)) {
            false
        } else super.onKeyDown(keyCode, event)
    }

    private fun setPlayerVolume() {
        //调节音量之后,同步音量到播放器
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / maxVolume
        findViewById<AliyunVodPlayerView>(R.id.playerView).currentVolume = currentVolume
    }

    override fun onBackPressed() {
        // In full screen the back key reapplies the orientation layout instead of leaving the
        // screen.
        if (findViewById<AliyunVodPlayerView>(R.id.playerView).screenMode == AliyunScreenMode.Full) {
            updatePlayerViewMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 设置屏幕的显示模式
     */
    private fun updatePlayerViewMode() {
        // Portrait shows the title and, except for local audio, the bottom bar and course info; it
        // clears full screen, enables refresh, hides the player title bar and sizes the player by
        // the video's shape. Landscape hides all of these and fills the screen with the player.
        if (findViewById<AliyunVodPlayerView>(R.id.playerView) != null) {
            val orientation: Int = resources.configuration.orientation
            findViewById<LinearLayout>(R.id.llBottom).visibility =
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (null != downloadInfo && downloadInfo?.type == 1) View.GONE else View.VISIBLE
                } else View.GONE
            findViewById<ConstraintLayout>(R.id.clTitle).visibility =
                if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.clView).visibility =
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (null != downloadInfo && downloadInfo?.type == 1) View.GONE else View.VISIBLE
                } else View.GONE
            //竖屏
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //本地离线视频回到竖屏时直接退出
                if (null != downloadInfo && downloadInfo?.type == 2 && findViewById<AliyunVodPlayerView>(R.id.playerView).isPlaying) {
                    finish()
                    return
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                findViewById<AliyunVodPlayerView>(R.id.playerView).systemUiVisibility = View.VISIBLE
                findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = true
                findViewById<AliyunVodPlayerView>(R.id.playerView).setTitleBarCanShow(false)
                updatePlayerViewLayout()
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                if (!isStrangePhone()) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    findViewById<AliyunVodPlayerView>(R.id.playerView).systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
                findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = false
                findViewById<AliyunVodPlayerView>(R.id.playerView).setTitleBarCanShow(true)
                val screenWidth = resources.displayMetrics.widthPixels
                val screenHeight = resources.displayMetrics.heightPixels
                val params =
                    findViewById<AliyunVodPlayerView>(R.id.playerView).layoutParams as ConstraintLayout.LayoutParams
                params.height = screenHeight
                params.width = screenWidth
                findViewById<AliyunVodPlayerView>(R.id.playerView).layoutParams = params

            }
        }
    }

    /**
     * Shows the hour's cover, name, length and study count, then sets its URL as the source, which
     * autoplay starts. An empty play_url leaves the current source as it was.
     */
    private fun play(course: CourseHour) {
        // A null time_length shows as "0:00".
        val length = getLength(course.time_length?.toInt() ?: 0)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setCoverUri(course.play_img)
        findViewById<MyFontTextView>(R.id.tvName).text = course.name
        findViewById<MyFontTextView>(R.id.tvLength).text = String.format(
            "%s | %s",
            length, String.format(
                getString(R.string.study_count_),
                course.clicks.toString()
            )
        )
        findViewById<RoundedImageView>(R.id.ivAudio).loadImage(course.play_img)
        findViewById<MyFontTextView>(R.id.tvAudioName).text = course.name

        if (!TextUtils.isEmpty(course.play_url)) {
            println("#####################:$course")
            findViewById<AliyunVodPlayerView>(R.id.playerView).setLocalSource(
                UrlSource().apply {
                    uri = course.play_url
                }
            )
        }
    }

    override fun onPrepared(info: DownloadInfo) {
        println("#########onPrepared################:")
    }

    override fun onWait(info: DownloadInfo) {
    }

    override fun onStart(info: DownloadInfo) {
        // Both buttons are re-enabled and the success hint appears when the download starts, not
        // when it finishes.
        findViewById<ImageView>(R.id.ivDownload).isEnabled = true
        findViewById<ImageView>(R.id.ivCourseDownload).isEnabled = true
        showDownloadHintDialog(getString(R.string.download_success_hint), R.mipmap.ic_hint_success_red)
    }

    override fun onProgress(info: DownloadInfo, percent: Int) {
    }

    override fun onStop(info: DownloadInfo) {
    }

    override fun onCompletion(info: DownloadInfo) {
    }

    override fun onError(info: DownloadInfo, code: ErrorCode?, msg: String?, requestId: String?) {
        // Both buttons are re-enabled. The hint appears only when the manager supplies a message.
        findViewById<ImageView>(R.id.ivDownload).isEnabled = true
        findViewById<ImageView>(R.id.ivCourseDownload).isEnabled = true
        msg?.apply {
            showDownloadHintDialog(this, R.mipmap.ic_hint_warning_red)
        }
    }

    override fun onFileProgress(info: DownloadInfo) {
    }

    override fun onDelete(info: DownloadInfo) {
    }

    override fun onDeleteAll() {
    }

    override fun onAdd(info: DownloadInfo) {
    }

    /**
     * Always the play-detail layout; assigned values are ignored.
     */
    override var layoutId: Int
        get() = R.layout.activity_common_play
        set(value) {
        }

    /**
     * 刷新操作
     */
    override fun onRefresh() {
        // Requests detail only for a real course id outside floating mode. An id of -1 sets
        // isFloatViewData, so it never reaches the request.
        if (courseId != null && courseId != 0 && !isFloatViewData) {//不是从主页进入
            mViewModel.requestCourseDetail(courseId!!)
        }
    }

    private fun showDownloadHintDialog(content: String, @DrawableRes icon: Int) {
        // Uses the same dialog style as the other hints and sets finish-on-touch-outside to true
        // before showing it.
        val dialog = CommitHintDialog.newInstance(content, leftIcon = icon)
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        setFinishOnTouchOutside(true)
        dialog.show(supportFragmentManager, this::class.java.simpleName)
    }

    private fun initDownloadManager() {
    }
}
