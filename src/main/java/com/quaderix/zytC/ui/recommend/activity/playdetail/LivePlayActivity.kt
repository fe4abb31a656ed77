/*
 * Plays a live course stream in an Aliyun player view and runs a RongIM chat room keyed by the
 * live id next to it. start packs the live id, course and password into the intent, and initData
 * reads them back. initView then configures the player, wires the buttons, queues the first
 * requestLive and connects chat. The view model's LiveData feeds setViewData, which either plays
 * the stream URL or shows the course cover, and its subscription results update the button and
 * post to Bus. Shared state is the live id, password, course, the audio handles and the isSelf
 * flag, and initData must run before initPlayerView reads audioManager and maxVolume.
 */
package com.quaderix.zytC.ui.recommend.activity.playdetail

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.theme.Theme
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode
import com.aliyun.player.aliyunplayerbase.util.ScreenUtils
import com.aliyun.player.source.UrlSource
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.LiveChatAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.bus.Bus
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.Live
import com.quaderix.zytC.model.User
import com.quaderix.zytC.ui.dialog.AttentionCancelDialog
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.dialog.OnAttentionCancelListener
import com.quaderix.zytC.ui.dialog.OnShareListener
import com.quaderix.zytC.ui.dialog.ShareDialog
import com.quaderix.zytC.ui.dialog.SubscribeHintDialog
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.hideSoftInput
import com.quaderix.zytC.util.loadImage
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage
import kotlin.properties.Delegates
import org.jetbrains.anko.margin

/**
 * Holds the ids from the launching intent, the audio handles that keep the player's volume slider
 * in step with the music stream, and the isSelf flag that stops a subscription change made here
 * from reloading the screen a second time through Bus.
 */
class LivePlayActivity : BaseVmActivity<LivePlayVM>() {
    /**
     * The setter ignores whatever is assigned, so this always resolves to activity_live_play.
     */
    override var layoutId: Int
        @LayoutRes
        get() = R.layout.activity_live_play
        set(@LayoutRes value) {}

    /**
     * Assigned in initData; reading it earlier throws UninitializedPropertyAccessException, and
     * the volume listener and setPlayerVolume both depend on it.
     */
    private lateinit var audioManager: AudioManager

    /**
     * Reading this before initData sets it throws IllegalStateException; it scales the player's
     * 0..1 volume to stream steps and back.
     */
    private var maxVolume: Int by Delegates.notNull()
    /**
     * Stays 0 until initData runs; its string form is the chat room id for joining and sending,
     * and the number is the id for every requestLive.
     */
    private var liveId = 0
    /**
     * May be null; it is passed unchanged to every requestLive call.
     */
    private var livePassword: String? = null
    /**
     * Cast from the serializable extra, so a launch without LIVE_COURSE fails with an exception in
     * initData; its url is the cover image, and it is the payload of the share dialog.
     */
    private lateinit var course: Course

    companion object {
        private const val LIVE_ID = "live_id"
        private const val LIVE_COURSE = "live_course"
        private const val LIVE_PASSWORD = "live_password"
        private const val REQUEST_LOGIN_SHARE = 0x001

        /**
         * The course goes in through putExtra and comes back through getSerializableExtra, so
         * Course has to be Serializable; a null password stays null when getStringExtra reads it.
         */
        fun start(context: Context, liveId: Int, course: Course, livePassword: String?) {
            context.startActivity(
                Intent(
                    context,
                    LivePlayActivity::class.java
                ).putExtra(LIVE_ID, liveId).putExtra(LIVE_COURSE, course)
                    .putExtra(LIVE_PASSWORD, livePassword))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Registers a connection status listener that only logs, connects with the token of the user
     * stored in shared preferences, and joins the chat room only after the connect succeeds. It
     * then installs the receive listener, which handles room control messages and appends every
     * incoming message to the chat list.
     */
    private fun initChat(){
        RongIM.setConnectionStatusListener { status ->
            Log.d(javaClass.simpleName,status.name)
        }
        // 连接融云，用于聊天
        val userInfoStr = getSpValue(key = "sp_key_user_info", default = "")
        // The stored user may come back null, hence the safe call on ry_token in connect.
        val user = Gson().fromJson<User>(userInfoStr, User::class.java)
        RongIM.connect(user?.ry_token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {
                println("聊天连接成功")
                //加入聊天室
                RongIM.getInstance().joinExistChatRoom(liveId.toString(),-1,object : RongIMClient.OperationCallback(){
                    override fun onSuccess() {
                        println("聊天室加入成功")
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode?) {
                        println("聊天室加入失败："+errorCode)
                    }
                })
            }

            override fun onDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {

            }

            // Connection errors are printed, and nothing else happens in this callback.
            override fun onError(errorCode: RongIMClient.ConnectionErrorCode?) {
                println("###############聊天联系错误："+errorCode)
                if (errorCode?.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) == true) {
                }
            }
        })
        // 设置消息接收监听器。
        RongIM.setOnReceiveMessageListener(object :
            RongIMClient.OnReceiveMessageWrapperListener() {
            // All view work is posted with runOnUiThread because view changes must happen on the
            // main thread; a null message is skipped entirely.
            override fun onReceived(
                message: Message?,
                left: Int,
                hasPackage: Boolean,
                offline: Boolean
            ): Boolean {
                println("#########收到信息#########:"+message)
                runOnUiThread {
                    message?.apply {
                        // A text message whose extra equals the start marker pauses the player and
                        // shows the started hint; the close marker shows the finished hint and
                        // starts the player. Any other extra changes neither.
                        if (content is TextMessage){
                            val textMsg = content as TextMessage
                            when(textMsg.extra){
                                "roonstart开始"->{
                                    //暂停播放并提示直播已开始
                                    findViewById<AliyunVodPlayerView>(R.id.playerView).pause()
                                    showHintDialog(getString(R.string.live_have_started))
                                }
                                "roomclose关闭"->{
                                    //显示讲座结束提示框
                                    showHintDialog(getString(R.string.live_have_finished))
                                    //准备开始直播流
                                    findViewById<AliyunVodPlayerView>(R.id.playerView).start()
                                }
                            }
                        }
                        // Every received message, control message or not, is appended to the chat
                        // list whenever the adapter is a LiveChatAdapter.
                        val rv = findViewById<RecyclerView>(R.id.rv)
                        val adapter = rv.adapter as? LiveChatAdapter
                        adapter?.apply {
                            adapter.addData(LiveChatAdapter.MyLiveChatMsg(message))
                            // After the 200 ms delay, itemCount-1 is read inside the posted block,
                            // so the scroll targets whatever is last at that moment.
                            rv.postDelayed({
                                //滚动到聊天界面底部
                                findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(adapter.itemCount-1)
                            },200)
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * Sends the text of a text message to the player's danmaku layer; null or non-text messages
     * are ignored.
     */
    private fun showDanText(message: Message?){
        message?.apply {
            if (content is TextMessage){
                val textMsg = content as TextMessage
                findViewById<AliyunVodPlayerView>(R.id.playerView).setmDanmaku(textMsg.content)
            }
        }
    }

    override fun viewModelClass(): Class<LivePlayVM> {
        return LivePlayVM::class.java
    }

    /**
     * The intent defaults apply here: a missing id gives 0 and a missing password gives null.
     */
    override fun initData() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        liveId = intent.getIntExtra(LIVE_ID, 0)
        livePassword = intent.getStringExtra(LIVE_PASSWORD)
        course = intent.getSerializableExtra(LIVE_COURSE) as Course
    }

    /**
     * The swipe layout serves as this screen's state view, so showLayoutState in observe acts on
     * it.
     */
    override fun getStateView(): View? {
        return findViewById<SwipeRefreshLayout>(R.id.swipe)
    }

    /**
     * initPlayerView runs first because it calls setPlayerVolume, which needs audioManager and
     * maxVolume from initData.
     */
    override fun initView() {
        initPlayerView()
        StatusBarUtil.setColorNoTranslucent(this, color(this, R.color.colorWhite))
        findViewById<ImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        // The share icon follows the app's default night mode: white when night mode is YES, black
        // otherwise.
        findViewById<ImageView>(R.id.ivShare).setImageResource(
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) R.mipmap.ic_share_white
            else R.mipmap.ic_share_black
        )
        // In full-screen mode, back re-applies the layout for the current orientation through
        // updatePlayerViewMode; otherwise it closes the screen.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (findViewById<AliyunVodPlayerView>(R.id.playerView).screenMode == AliyunScreenMode.Full) {
                updatePlayerViewMode()
            } else {
                finish()
            }
        }

        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            showShareDialog()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clNotes).visibility = View.GONE
        }

        // The send action calls sendMsg and returns false. Any other action returns true, marking
        // it handled so it gets no default behaviour.
        findViewById<EditText>(R.id.etInput).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    sendMsg(v)
                    return@OnEditorActionListener false
                }
                else -> {
                }
            }
            return@OnEditorActionListener true
        })

        findViewById<MyFontTextView>(R.id.tvSend).setOnClickListener {
            sendMsg(it)
        }
        // Opens the teacher's page only after liveData holds a value; taps before the first load
        // do nothing.
        findViewById<ConstraintLayout>(R.id.clUserInfo).setOnClickListener {
            mViewModel.liveData.value?.apply {
                TeacherDetailActivity.start(this@LivePlayActivity, teacher_id)
            }
        }
        // When subscription is 1, the user is asked to confirm before cancelling; any other value
        // subscribes at once. Both results come back through the view model's status LiveData.
        findViewById<MyFontTextView>(R.id.tvSubscribe).setOnClickListener {
            mViewModel.liveData.value?.apply {
                if (subscription == 1) {
                    showCancelHint(teacher_id)
                } else {
                    mViewModel.requestSubscribe(teacher_id)
                }
            }
        }

        // Pull-to-refresh is disabled, so the spinner appears only through isRefreshing in
        // observe. post defers the first requestLive until the view is attached, and onResume also
        // calls requestLive, so a first launch issues it from both places.
        findViewById<SwipeRefreshLayout>(R.id.swipe).apply {
            isEnabled = false
            setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
            this.setOnRefreshListener {
                mViewModel.requestLive(liveId, livePassword)
            }
            post {
                mViewModel.requestLive(liveId, livePassword)
            }
        }
        //配置recyclerView
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@LivePlayActivity)
            val userInfoStr = getSpValue(key = "sp_key_user_info", default = "")
            val user = Gson().fromJson<User>(userInfoStr, User::class.java)
            adapter = LiveChatAdapter(user)
        }
        // 连接融云，用于聊天
        initChat()
    }

    /**
     * The four share callbacks have empty bodies, so choosing a target runs no code here; the
     * dialog tag is the course's class name.
     */
    private fun showShareDialog() {
        ShareDialog.newInstance(course, object : OnShareListener {
            override fun onShareWxFriend() {
            }

            override fun onShareFriendCircle() {
            }

            override fun onShareSale() {
            }

            override fun onShareLink() {
            }
        }).apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            show(supportFragmentManager, course.javaClass.simpleName)
        }
    }

    /**
     * Shows a dialog with the given icon, title and content; the host calls it with the success or
     * warning variant after a subscribe or cancel result.
     */
    private fun showSubScribeDialog(icon: Int, title: String, content: String) {
        val instance = SubscribeHintDialog.newInstance(icon, title, content)
        instance.apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            setFinishOnTouchOutside(true)
            show(supportFragmentManager, this@LivePlayActivity.javaClass.simpleName)
        }

    }

    /**
     * Cancels only through the confirm callback; onCancel does nothing, so the subscription stays
     * as it is.
     */
    private fun showCancelHint(teacherId: Int) {
        val instance = AttentionCancelDialog.newInstance(object : OnAttentionCancelListener {
            override fun onConfirm() {
                mViewModel.requestCancelSubscribe(teacherId)
            }

            override fun onCancel() {

            }
        })
        instance.apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            show(supportFragmentManager, CommonPlayActivity::class.simpleName)
        }
    }

    /**
     * Shows the room start and finish notices and the muted-in-room notice from sendMsg.
     */
    fun showHintDialog(content: String) {
        val instance = CommitHintDialog.newInstance(content)
        instance.apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            setFinishOnTouchOutside(true)
            show(supportFragmentManager, this@LivePlayActivity.javaClass.simpleName)
        }
    }

    /**
     * Set true when this screen's own subscribe or cancel succeeds, just before it posts to Bus,
     * and cleared in onPause. The Bus observer reloads only while it is false.
     */
    private var isSelf = false
    //发送消息
    private fun sendMsg(view: View) {
        // Only an empty string is rejected; a whitespace-only input such as "  " is still sent.
        val content = findViewById<EditText>(R.id.etInput).text.toString()
        if (content.isEmpty()) {
            ToastUtils.show(getString(R.string.input_content))
            return
        }
        // The input is cleared and the keyboard hidden before the send result is known.
        findViewById<EditText>(R.id.etInput).text.clear()
        //隐藏软键盘
        view.hideSoftInput()
        //群聊
        val msg = TextMessage.obtain(content)
        val userInfoStr = getSpValue(key = "sp_key_user_info", default = "")
        // The sender's id, nickname and avatar uri come from the stored user and ride on the
        // message, so receivers can show who sent it.
        val user = Gson().fromJson<User>(userInfoStr, User::class.java)
        val userInfo =
            UserInfo(user.id.toString(), user.nickname, Uri.parse(user.url))
        //设置用户信息
        msg.setUserInfo(userInfo)
        // The message targets the CHATROOM conversation named by liveId and is marked as outgoing.
        var messageOut: Message = Message.obtain(
            liveId.toString(),
            Conversation.ConversationType.CHATROOM,
            msg
        )
        messageOut.messageDirection=Message.MessageDirection.SEND
        // Null push content and push data are passed, so only the callback reports the outcome.
        RongIM.getInstance().sendMessage(messageOut, null, null, object : IRongCallback.ISendMessageCallback{
            override fun onAttached(message: Message?) {
                Log.d("TAG","######onAttached##"+message+"####")
            }

            // On success, the locally built messageOut, not the callback's message, is appended,
            // then the list scrolls to its end after 200 ms on the main thread.
            override fun onSuccess(message: Message?) {
                Log.d("TAG","######消息发送成功##"+message+"####")
                runOnUiThread {
                    val adapter = findViewById<RecyclerView>(R.id.rv).adapter as? LiveChatAdapter
                    adapter?.apply {
                        println("###1111###消息发送成功##"+message+"####")
                        adapter.addData(LiveChatAdapter.MyLiveChatMsg(messageOut))
                        findViewById<RecyclerView>(R.id.rv).postDelayed({
                            //滚动到聊天界面底部
                            findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(adapter.itemCount-1)
                        },200)
                    }
                }

            }

            // A muted-in-room error shows a hint dialog and returns before the toast; every other
            // error, including a null code, falls through to the generic failure toast.
            override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                Log.d("TAG","######onError##"+message+"####")
                when (errorCode) {
                    RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM -> {
                        showHintDialog(getString(R.string.forbidden_chat))
                        return
                    }
                    else -> {}
                }
                ToastUtils.show(getString(R.string.msg_send_failed))
            }
        })
    }

    //初始化播放器
    private fun initPlayerView() {
        // Turns off the title bar, more, quality, play-state, seek bar and gesture controls,
        // leaving a plain live view. Auto-play is on, so a source set later in play starts at
        // once.
        findViewById<AliyunVodPlayerView>(R.id.playerView).setTitleBarCanShow(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setShowMoreBtn(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setOperatorPlay(true)
        //关闭分清晰度功能
        findViewById<AliyunVodPlayerView>(R.id.playerView).setShowQualityBtn(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).hideDanmakuView()
        findViewById<AliyunVodPlayerView>(R.id.playerView).canShowDanmuView(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setKeepScreenOn(true)
        //显示进度条
        findViewById<AliyunVodPlayerView>(R.id.playerView).setControlBarCanShow(true)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setTheme(Theme.Red)
        //隐藏播放，暂停按钮
        findViewById<AliyunVodPlayerView>(R.id.playerView).setShowPlayStateBtn(false)
        //隐藏拖拽进度条
        findViewById<AliyunVodPlayerView>(R.id.playerView).setShowSeekBar(false)
        //关闭左右两侧的手势滑动事件
        findViewById<AliyunVodPlayerView>(R.id.playerView).setCanGesture(false)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setEnableHardwareDecoder(true)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setRenderMirrorMode(IPlayer.MirrorMode.MIRROR_MODE_NONE);
        findViewById<AliyunVodPlayerView>(R.id.playerView).setRenderRotate(IPlayer.RotateMode.ROTATE_0)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT)
        findViewById<AliyunVodPlayerView>(R.id.playerView).setAutoPlay(true)
        findViewById<AliyunVodPlayerView>(R.id.playerView).startNetWatch()
        //设置屏幕音量大小事件监听
        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnScreenVolumeChangeListener(object :
            AliyunVodPlayerView.OnScreenVolumeChangeListener {
            // Converts the player's 0..1 volume to stream steps, truncating: with maxVolume 15 and
            // 0.5, 7.5 becomes 7.
            override fun onScreenVolumeChange(currentVolume: Float) {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    (maxVolume * currentVolume).toInt(),
                    AudioManager.FLAG_SHOW_UI
                )
            }
        })
        // Starts the player's slider at the current stream level so the two agree before any
        // gesture.
        setPlayerVolume()
        findViewById<AliyunVodPlayerView>(R.id.playerView).setOnVideoPlayerStateChangedListener(object :
            IPlayer.OnStateChangedListener {
            // The cover image ivPlayer shows in every state except started, so it hides only while
            // video is actually playing.
            override fun onStateChanged(newState: Int) {
                if (newState != IPlayer.started) {
                    findViewById<ImageView>(R.id.ivPlayer).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivPlayer).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Maps the stream level onto 0..1: a level of 9 with a maximum of 15 gives 0.6.
     */
    private fun setPlayerVolume() {
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / maxVolume
        findViewById<AliyunVodPlayerView>(R.id.playerView).setCurrentVolume(volume)
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            loadStatus.observe(this@LivePlayActivity, Observer {
                // The spinner shows only while the status is LOADING; each status is also passed
                // to showLayoutState.
                findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = it == LoadStatus.LOADING
                showLayoutState(it)
            })
            liveData.observe(this@LivePlayActivity, Observer {
                setViewData(it)
            })
            // On success, the dialog is shown, isSelf is set so this screen's own Bus post does
            // not reload it, and subscription is flipped on the cached Live object. Reassigning
            // that object fires the liveData observer, so setViewData runs again, and play re-runs
            // too when is_start is 1.
            loadSubscribeStatus.observe(this@LivePlayActivity, Observer {
                if (it == LoadStatus.SUCCESS) {
                    showSubScribeDialog(R.mipmap.ic_hint_success_red, getString(R.string.subscribe_success), getString(R.string.subscribe_success_desc))
                    isSelf = true
                    Bus.SUBSCRIBE_STATUS_CHANGE.post(true)
                    liveData.value?.apply {
                        this.subscription = 1
                        mViewModel.liveData.value = this
                    }
                }
            })
            // Mirrors the subscribe branch with the warning dialog and subscription set to 0.
            loadCancelSubscribeStatus.observe(this@LivePlayActivity, Observer {
                if (it == LoadStatus.SUCCESS) {
                    showSubScribeDialog(R.mipmap.ic_hint_warning_red, getString(R.string.subscribe_cancel), getString(R.string.subscribe_cancel_desc))
                    isSelf = true
                    Bus.SUBSCRIBE_STATUS_CHANGE.post(true)
                    liveData.value?.apply {
                        this.subscription = 0
                        mViewModel.liveData.value = this
                    }
                }
            })
            // Only true posts made while isSelf is false trigger a reload, so changes posted from
            // other screens refresh the subscription state here.
            Bus.SUBSCRIBE_STATUS_CHANGE.observe(this@LivePlayActivity, Observer {
                if (it && !isSelf) {
                    mViewModel.requestLive(liveId, livePassword)
                }
            })
        }
    }

    /**
     * Fills the header, notes and subscribe label from the Live record; the cover image always
     * comes from the course url, not from Live.
     */
    private fun setViewData(data: Live) {
        findViewById<MyFontTextView>(R.id.tvSubscribe).apply {
            text = getString(if (data.subscription == 1) R.string.have_subscribed else R.string.subscribe)
        }
        findViewById<MyFontTextView>(R.id.tvTitle).text = data.name
        findViewById<MyFontTextView>(R.id.tvAuthor).text = data.nickname
        findViewById<RoundedImageView>(R.id.ivAvatar).loadImage(data.teacher_url)
        findViewById<MyFontTextView>(R.id.tvNotes).text = data.notes
        findViewById<ImageView>(R.id.ivPlayer).loadImage(course.url)
        // is_start 1 plays the m url from live_url; any other value pauses the player and shows
        // the course cover.
        if (data.is_start == 1) {
            play(data.live_url.m)
        } else {
            //未开课，设置封面，显示暂停
            findViewById<AliyunVodPlayerView>(R.id.playerView).pause()
            findViewById<AliyunVodPlayerView>(R.id.playerView).setCoverUri(course.url)
        }
    }

    /**
     * A null or empty url leaves the player's current source untouched.
     */
    private fun play(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val vidSource = UrlSource()
            vidSource.uri = url
            findViewById<AliyunVodPlayerView>(R.id.playerView).setLocalSource(vidSource)
        }
    }

    /**
     * Chat is disconnected and logged out, its static listeners are cleared, and the player is
     * released, before super.onDestroy runs.
     */
    override fun onDestroy() {
        //断开聊天室连接
        RongIM.getInstance().disconnect()
        //注销账号
        RongIM.getInstance().logout()
        // The chat listeners are static; cleared, they no longer hold this screen.
        RongIM.setOnReceiveMessageListener(null)
        RongIM.setConnectionStatusListener(null)
        //释放播放器资源
        findViewById<AliyunVodPlayerView>(R.id.playerView).onDestroy()
        super.onDestroy()
    }

    /**
     * Each return to the foreground re-applies the orientation layout, resumes the player and
     * reloads the live data, so start status and subscription are fetched again.
     */
    override fun onResume() {
        super.onResume()
        updatePlayerViewMode()
        findViewById<AliyunVodPlayerView>(R.id.playerView).onResume()
        mViewModel.requestLive(liveId, livePassword)
    }

    /**
     * Player playback is stopped whenever the activity stops; onResume restores it.
     */
    override fun onStop() {
        super.onStop()
        findViewById<AliyunVodPlayerView>(R.id.playerView).onStop()
    }

    /**
     * Clearing isSelf here means any subscription change posted later by another screen triggers a
     * reload.
     */
    override fun onPause() {
        super.onPause()
        isSelf = false
    }

    /**
     * Re-applies the portrait or landscape layout for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()
    }

    /**
     * Focus changes re-apply the same layout, so the full-screen flags are set again when the
     * window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        updatePlayerViewMode()
    }

    /**
     * Volume keys re-sync the player's slider from the stream level as read at key-down time. If
     * the player view does not handle the key, false is returned; otherwise the activity's default
     * handling decides.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setPlayerVolume()
        }
        return if (!findViewById<AliyunVodPlayerView>(R.id.playerView).onKeyDown(keyCode, event)) {
            false
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * While the player is full screen, back only re-applies the orientation layout and keeps the
     * activity open.
     */
    override fun onBackPressed() {
        if (findViewById<AliyunVodPlayerView>(R.id.playerView).screenMode == AliyunScreenMode.Full) {
            updatePlayerViewMode()
            return
        }
        super.onBackPressed()
    }

    /**
     * Portrait shows the title and bottom bars, clears full screen and gives the player a 16:9 box
     * with a 10 dp margin. Landscape hides those bars and fills the screen. Any other orientation
     * value changes only the bar visibility.
     */
    private fun updatePlayerViewMode() {
        // Inside apply, systemUiVisibility and setTitleBarCanShow refer to the player view, while
        // window belongs to the activity.
        findViewById<AliyunVodPlayerView>(R.id.playerView)?.apply {
            val configuration = this@LivePlayActivity.resources.configuration
            val orientation = configuration.orientation
            this@LivePlayActivity.findViewById<ConstraintLayout>(R.id.clTitle).visibility =
                if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
            this@LivePlayActivity.findViewById<ConstraintLayout>(R.id.clBottom).visibility =
                if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //播放器是竖屏模式
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                setTitleBarCanShow(false)
                this@LivePlayActivity.findViewById<AliyunVodPlayerView>(R.id.playerView).updateLayoutParams<ConstraintLayout.LayoutParams> {
                    //16比9
                    height = ((ScreenUtils.getWidth(this@LivePlayActivity) * 9.0f / 16).toInt())
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    margin = dpToPx(10f).toInt()
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //播放器是横屏模式
                //非刘海全屏
                if (!this@LivePlayActivity.isStrangePhone()) {
                    // The full-screen window flag and immersive sticky system UI flags are set
                    // only when isStrangePhone returns false; the title bar and full-size layout
                    // apply in landscape either way.
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                setTitleBarCanShow(true)
                this@LivePlayActivity.findViewById<AliyunVodPlayerView>(R.id.playerView).updateLayoutParams<ConstraintLayout.LayoutParams> {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    // The margin is reset to 0 so the player reaches the screen edges; portrait
                    // sets it back to 10 dp.
                    margin = 0
                }
            }
        }
    }
}
