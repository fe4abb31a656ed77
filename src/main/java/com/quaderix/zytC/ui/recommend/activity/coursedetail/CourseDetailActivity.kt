/*
 * Shows the detail page of one course, either a live session or a recorded course, loaded through
 * CourseDetailVM by course id or by a QR url. Every emission of detailData redraws the page in
 * setViewData, which decides most of what is visible and which buy or enter button appears. Clicks
 * either call the view model or open another screen. An action that needs a login first opens
 * EnterActivity with a request code, and onActivityResult resumes or reloads on RESULT_OK. Success
 * statuses from the view model change fields on the current Course and publish it again, so the
 * redraw follows. Two countdown timers live in fields and are cancelled in onDestroy.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment.STYLE_NORMAL
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CourseDetailGroupAdapter
import com.quaderix.zytC.adapter.CourseDetailLikeAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.SlidingTabLayout
import com.quaderix.zytC.custom.warpViewPager.WrappingViewPager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.CustomTypefaceSpan
import com.quaderix.zytC.iconfontTextView.MyFontCheckTextView
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.ui.dialog.AttentionCancelDialog
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.dialog.OnAttentionCancelListener
import com.quaderix.zytC.ui.dialog.ShareDialog
import com.quaderix.zytC.ui.dialog.SubscribeHintDialog
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherDetailActivity
import com.quaderix.zytC.ui.recommend.activity.pay.OrderInfoActivity
import com.quaderix.zytC.ui.recommend.activity.playdetail.CommonPlayActivity
import com.quaderix.zytC.ui.recommend.activity.playdetail.LivePlayActivity
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.loadImage
import com.yariksoffice.lingver.Lingver
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import java.util.Locale

// 课程详情
class CourseDetailActivity() : BaseVmActivity<CourseDetailVM>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tab titles, matched by index to vpFragments. Being lateinit, it throws if initView reads it
     * before initData has assigned it.
     */
    private lateinit var tabData: Array<String>
    /**
     * Fragments for the three tabs, in the same order as tabData. It is public and lateinit, so
     * any read before initData runs throws.
     */
    lateinit var vpFragments: ArrayList<Fragment>
    /**
     * Course id from the launch intent, 0 when the extra is absent. onRefresh uses it only when
     * qrUrl is null.
     */
    private var courseId: Int = 0
    private var courseName: String? = null
    /**
     * Selects the live layout or the recorded-course layout in setViewData. It is also passed to
     * the detail request, and goOrderInfo uses it to send c_id for live and id otherwise.
     */
    private var isLive: Boolean = false
    /**
     * Group sent to the order screen: null for a plain purchase, 0 from the group-buy button, or a
     * row's id when joining that group. It is assigned before the login check, so the goOrderInfo
     * call after REQUEST_LOGIN_ORDER still carries the user's choice.
     */
    private var orderGroupId: Int? = null
    /**
     * Held so a new countdown can cancel the previous one before starting, and so onDestroy can
     * stop it.
     */
    private var liveDownTimer: CountDownTimer? = null
    private var activityDownTimer: CountDownTimer? = null
    /**
     * When non-null, onRefresh loads the course by this url and ignores courseId.
     */
    private var qrUrl: String? = null
    /**
     * True just after this page's own subscribe or unsubscribe succeeds, so the bus event that
     * this page posts does not make it reload itself. onPause clears it.
     */
    private var isSelf: Boolean = false

    override fun initData() {
        // getIntExtra falls back to 0 and getBooleanExtra to false when the extra is missing.
        courseId = intent.getIntExtra(COURSE_ID, 0)
        courseName = intent.getStringExtra(COURSE_NAME)
        isLive = intent.getBooleanExtra(IS_LIVE, false)
        qrUrl = intent.getStringExtra(QR_URL)

        tabData = arrayOf(
            getString(R.string.course_desc),
            getString(R.string.course_list),
            getString(R.string.student_comment)
        )
        vpFragments =
            arrayListOf(
                CourseIntroFragment.newInstance(),
                CourseHourListFragment.newInstance(),
                CourseCommentFragment.newInstance()
            )
    }

    override fun getStateView(): View? {
        return findViewById<SwipeRefreshLayout>(R.id.swipe)
    }

    override fun onDestroy() {
        super.onDestroy()
        // RichText.clear releases the rich text bound to this activity. Both timers and the group
        // rows' countdowns are cancelled so no tick reaches the views after destroy.
        RichText.clear(this)
        activityDownTimer?.cancel()
        activityDownTimer = null
        liveDownTimer?.cancel()
        liveDownTimer = null
        (findViewById<RecyclerView>(R.id.rvGroup).adapter as CourseDetailGroupAdapter).cancelDownTimers()
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        findViewById<MyFontTextView>(R.id.tvTitle).text = courseName
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Chooses white or black back and share icons by night mode, so they contrast with the
        // bar.
        findViewById<ImageView>(R.id.ivBack).setImageResource(if (isNightMode()) R.mipmap.ic_back_white else R.mipmap.ic_back_black)
        findViewById<ImageView>(R.id.ivShare).setImageResource(if (isNightMode()) R.mipmap.ic_share_white else R.mipmap.ic_share_black)
        // Forwards every scroll change, with all five position values, to onShowFloatChange.
        findViewById<NestedScrollView>(R.id.nsv).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            onShowFloatChange(
                v,
                scrollX,
                scrollY,
                oldScrollX,
                oldScrollY
            )
        }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // An empty stored token counts as logged out. Sharing then waits for login and resumes
            // in onActivityResult under REQUEST_LOGIN_SHARE.
            if (TextUtils.isEmpty(getSpValue(key = "sp_key_token", default = ""))) {
                EnterActivity.start(this, REQUEST_LOGIN_SHARE)
            } else {
                showShareDialog()
            }
        }
        // Kept hidden until setViewData first runs, so the bottom buttons cannot be used before a
        // Course is loaded.
        findViewById<ConstraintLayout>(R.id.clBottom).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipe).setColorSchemeColors(
            Color.RED,
            Color.YELLOW,
            Color.GREEN
        )
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(this)
        // Posting defers the first load until the view is attached. The loadDetailStatus observer
        // then drives the spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipe).post {
            onRefresh()
        }

        findViewById<RecyclerView>(R.id.rvGroup).layoutManager =
            LinearLayoutManager(this)
        val groupAdapter = CourseDetailGroupAdapter()
        groupAdapter.setOnItemClickListener(GroupItemClickListener)
        // Only the tvGo child reacts, and only when the loaded course has buy_type 0. For example,
        // tapping a row whose item id is 57 sets orderGroupId to 57 and, once logged in, opens the
        // order screen with 57.
        groupAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (adapter is CourseDetailGroupAdapter) {
                if (view.id == R.id.tvGo) {
                    val groupId = adapter.getItem(position).id
                    val groupCourse = mViewModel.detailData.value
                    if (groupCourse?.buy_type == 0) {
                        val token = getSpValue(key = "sp_key_token", default = "")
                        orderGroupId = groupId
                        if (TextUtils.isEmpty(token))
                            EnterActivity.start(
                                this,
                                REQUEST_LOGIN_ORDER
                            )
                        else
                            goOrderInfo()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvGroup).adapter = groupAdapter
        findViewById<MyFontTextView>(R.id.tvLike).let {
            val result =
                getString(R.string.guess_you_like)
            val builder = SpannableStringBuilder(result)
            val font: Typeface
            font =
                Typeface.createFromAsset(assets, if (Lingver.getInstance().getLanguage() == Locale("bo").language) "font/Jomolhari.ttf" else "font/ctbiaoSongsj.ttf")
            builder.setSpan(
                CustomTypefaceSpan("", font),
                0,
                builder.length,
                0
            )
            it.text = builder
        }

        // Both collection views share one handler, and setViewData sets their checked state from
        // favorites.
        findViewById<MyFontCheckTextView>(R.id.tvCollection).setOnClickListener {
            collectionClick(it)
        }
        findViewById<MyFontCheckTextView>(R.id.tvCollection1).setOnClickListener {
            collectionClick(it)
        }
        findViewById<WrappingViewPager>(R.id.vp).apply {
            adapter = CourseDetailPagerAdapter(supportFragmentManager, 1, this@CourseDetailActivity)
        }
        findViewById<SlidingTabLayout>(R.id.tabVp).setViewPager(
            findViewById<WrappingViewPager>(R.id.vp),
            tabData
        )
        findViewById<MyFontTextView>(R.id.tvMore).apply {
            setOnClickListener {
                onReturnHome()
            }
        }
        findViewById<RecyclerView>(R.id.rvLike).also {
            // Clicking a liked course opens another CourseDetailActivity for it, treating
            // live_online == 1 as live. The row's clicks count then grows by one locally and only
            // that row is redrawn.
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = CourseDetailLikeAdapter().apply {
                setOnItemClickListener { adapter, _, position ->
                    if (adapter is CourseDetailLikeAdapter) {
                        val item = adapter.getItem(position)
                        start(
                            this@CourseDetailActivity, item.id, item.name,
                            item.live_online == 1
                        )
                        item.clicks = item.clicks + 1
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        }

        // The listener gets this activity. setViewData stores the course's coupon list in this
        // view's tag.
        findViewById<MyFontTextView>(R.id.tvCouponGet).setOnClickListener(CouponClickListener(this))

        findViewById<ConstraintLayout>(R.id.clUserInfo).setOnClickListener {
            // Opens the teacher's page only once a course is loaded.
            mViewModel.detailData.value?.let {
                TeacherDetailActivity.start(this, it.teacher_id)
            }
        }
        findViewById<MyFontTextView>(R.id.tvSubscribe).setOnClickListener {
            // A teacher who is already subscribed (subscription == 1) gets a confirmation before
            // the subscription is cancelled. Otherwise the subscribe request goes out at once.
            if (isLogin()) {
                mViewModel.detailData.value?.let {
                    if (it.subscription == 1) {
                        showCancelHint(it.teacher_id)
                    } else {
                        mViewModel.requestSubscribe(it.teacher_id)
                    }
                }
            } else {
                EnterActivity.start(
                    this,
                    REQUEST_LOGIN_SUBSCRIBE
                )
            }
        }
        findViewById<MyFontTextView>(R.id.tvBuy).setOnClickListener {
            mViewModel.detailData.value?.let {
                val token = getSpValue(key = "sp_key_token", default = "")
                // A plain purchase carries no group, so any group chosen earlier is cleared.
                orderGroupId = null
                if (TextUtils.isEmpty(token))
                    EnterActivity.start(
                        this,
                        REQUEST_LOGIN_ORDER
                    )
                else
                    goOrderInfo()
            }
        }

        findViewById<MyFontTextView>(R.id.tvSingleBuy).setOnClickListener {
            mViewModel.detailData.value?.let {
                val token = getSpValue(key = "sp_key_token", default = "")
                // Same flow as tvBuy, with no group.
                orderGroupId = null
                if (TextUtils.isEmpty(token))
                    EnterActivity.start(
                        this,
                        REQUEST_LOGIN_ORDER
                    )
                else
                    goOrderInfo()
            }
        }
        findViewById<MyFontTextView>(R.id.tvGroupBuy).setOnClickListener {
            mViewModel.detailData.value?.let {
                val token = getSpValue(key = "sp_key_token", default = "")
                // 0 marks a new group purchase, as opposed to joining an existing group by its id.
                orderGroupId = 0
                if (TextUtils.isEmpty(token))
                    EnterActivity.start(
                        this,
                        REQUEST_LOGIN_ORDER
                    )
                else
                    goOrderInfo()
            }
        }
        findViewById<MyFontTextView>(R.id.tvEnter).setOnClickListener { view ->
            if (isLive) {
                if (isLogin()) {
                    mViewModel.detailData.value?.let {
                        if (it.is_password == 1) {
                            showInputDialog(view, it.id, it)
                        } else {
                            LivePlayActivity.start(this, it.id, it, null)
                        }
                    }
                } else {
                    EnterActivity.start(
                        this,
                        REQUEST_LOGIN_LIVE
                    )
                }
            } else {
                // Non-live courses open the player at the loaded course's id (courseId is 0 on a QR-opened page).
                CommonPlayActivity.start(this, mViewModel.detailData.value?.id ?: courseId, null, false,0,null)
            }
        }
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            mViewModel.detailData.value?.let {
                // Purchase is required only when the course is not free, not already owned
                // (buy_type 1) and has no free items. Example: is_free 0, buy_type 0, item_free 0
                // goes to ordering. is_free 0, item_free 1 plays with the trial flag true. is_free
                // 1 plays with the flag false.
                if (it.is_free == 0 && it.buy_type != 1 && it.item_free == 0) {
                    val token = getSpValue(key = "sp_key_token", default = "")
                    orderGroupId = null
                    if (TextUtils.isEmpty(token))
                        EnterActivity.start(
                            this,
                            REQUEST_LOGIN_ORDER
                        )
                    else
                        goOrderInfo()
                } else {
                    CommonPlayActivity.start(
                        this,
                        it.id,
                        null,
                        it.is_free != 1 && it.item_free == 1,
                        0,
                        null
                    )
                }
            }
        }

        findViewById<MyFontTextView>(R.id.tvTry).setOnClickListener {
            // Always opens the player in trial mode, falling back to courseId while no course is
            // loaded.
            CommonPlayActivity.start(this, mViewModel.detailData.value?.id ?: courseId, null, true,0,null)
        }

        findViewById<MyFontTextView>(R.id.tvLiveStartHint).setOnClickListener {
            mViewModel.detailData.value?.let {
                // Only live pages react. is_start 0 asks for a reminder, 1 and 2 only show a
                // toast, and other values do nothing.
                if (isLive) {
                    when (it.is_start) {
                        0 -> {
                            mViewModel.remind(it.id)
                        }
                        1 -> {
                            ToastUtils.show(getString(R.string.is_living))
                        }
                        2 -> {
                            ToastUtils.show(getString(R.string.live_end_not_remind))
                        }
                    }
                }
            }

        }
    }

    private fun collectionClick(it: View?) {
        if (isLogin()) {
            mViewModel.detailData.value?.let { course ->
                if ((it as CheckedTextView).isChecked) {
                    mViewModel.requestCancelCollection(course.id)
                } else {
                    mViewModel.requestCollection(course.id)
                }
            }

        } else {
            EnterActivity.start(
                this,
                REQUEST_LOGIN_COLLECTION
            )
        }

    }

    private fun showShareDialog() {
        // Hides the share hint banner every time a share starts. Nothing opens until a course is
        // loaded.
        findViewById<LinearLayout>(R.id.llShareHint).visibility = View.GONE
        mViewModel.detailData.value?.let {
            val shareDialog = ShareDialog.newInstance(it, EmptyShareListener())
            shareDialog.setStyle(STYLE_NORMAL, R.style.MyCustomDialogStyle)
            shareDialog.show(supportFragmentManager, it.javaClass.simpleName)
        }
    }

    /**
     * Asks for the room password and opens the live with what was typed; an empty password is
     * refused with a prompt. Cancelling only closes the dialog.
     */
    private fun showInputDialog(view: View, id: Int, course: Course) {

        val editText = EditText(this)
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.input_live_room_password))// 设置对话框标题
            .setView(editText)// 设置对话框内容为编辑框
            .setNegativeButton(
                getString(R.string.cancel), DismissClickListener
            )       // 设置取消按钮文本
            .setPositiveButton(
                getString(R.string.confirm), PasswordConfirmListener(this, editText, view, id, course)
            ) // 设置确认按钮
            .show() // 显示对话框
    }

    /**
     * Does nothing without a loaded course. REQUEST_PAY lets a successful payment reload the page
     * through onActivityResult.
     */
    private fun goOrderInfo() {
        mViewModel.detailData.value?.let {
            OrderInfoActivity.start(
                this,
                if (isLive) it.c_id else it.id,
                REQUEST_PAY,
                orderGroupId
            )
        }
    }

    private fun showCancelHint(id: Int) {
        // Confirming cancels the subscription to this teacher. Cancelling leaves everything
        // unchanged.
        val attentionCancelDialog =
            AttentionCancelDialog.newInstance(object : OnAttentionCancelListener {
                override fun onConfirm() {
                    mViewModel.requestCancelSubscribe(id)
                }

                override fun onCancel() {
                }
            })
        attentionCancelDialog.setStyle(STYLE_NORMAL, R.style.MyCustomDialogStyle)
        attentionCancelDialog.show(
            supportFragmentManager,
            TeacherDetailActivity::class.java.simpleName
        )
    }

    override fun observe() {
        super.observe()
        mViewModel.run {
            // Each emission redraws the page, including the ones caused by the local field changes
            // below.
            detailData.observe(this@CourseDetailActivity, Observer {
                setViewData(it)
            })

            loadDetailStatus.observe(this@CourseDetailActivity, Observer {
                // The spinner turns on only while the status is LOADING. Any other status stops
                // it.
                findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing =
                    it == LoadStatus.LOADING
                showLayoutState(it)
            })

            loadCollectionStatus.observe(this@CourseDetailActivity, Observer {
                if (it == LoadStatus.SUCCESS) {
                    val msg = getString(R.string.collection_success)
                    showCollectionHintDialog(msg, R.mipmap.ic_hint_success_red)
                    // Announces the change as true on the LiveEventBus channel
                    // "event_collection_status_change".
                    LiveEventBus.get("event_collection_status_change", Boolean::class.java).post(true)
                    mViewModel.detailData.value?.let {
                        // The Course is changed in place and posted back, so setViewData redraws
                        // the collected state. postValue delivers it on the main thread
                        // afterwards.
                        it.favorites = 1
                        mViewModel.detailData.postValue(it)
                    }
                }
            })
            loadCancelCollectionStatus.observe(this@CourseDetailActivity, Observer {
                if (it == LoadStatus.SUCCESS) {
                    val msg = getString(R.string.collection_cancel)
                    showCollectionHintDialog(msg, R.mipmap.ic_hint_warning_red)
                    LiveEventBus.get("event_collection_status_change", Boolean::class.java).post(true)
                    mViewModel.detailData.value?.let {
                        // Same as the success case above, with favorites cleared to 0 so both
                        // collection views show "collect".
                        it.favorites = 0
                        mViewModel.detailData.postValue(it)
                    }
                }
            })

            loadReceiveCouponStatus.observe(this@CourseDetailActivity, Observer {
                if (it == LoadStatus.SUCCESS) {
                    val msg = getString(R.string.coupon_received_success)
                    ToastUtils.show(msg)
                    mViewModel.detailData.value?.let {
                        // After this redraw, tvCouponGet shows the received text, is disabled and
                        // loses its arrow.
                        it.coupons_receive = 1
                        mViewModel.detailData.postValue(it)
                    }
                }

            })
            remindStatus.observe(this@CourseDetailActivity, Observer {
                if (it == LoadStatus.SUCCESS) {
                    mViewModel.detailData.value?.let {
                        // After this redraw on a live page, tvLiveStartHint shows the reminded
                        // text and is disabled while is_start is 0.
                        it.is_remind = 1
                        mViewModel.detailData.postValue(it)
                    }
                }
            })
            loadSubscribeStatus.observe(this@CourseDetailActivity, Observer {
                if (it == LoadStatus.SUCCESS) {

                    val msg = getString(R.string.subscribe_success)
                    val msgDesc = getString(R.string.subscribe_success_desc)
                    showSubScribeDialog(R.mipmap.ic_hint_success_red, msg, msgDesc)
                    // Set before posting, so the event-bus observer below sees its own event and
                    // skips the reload.
                    isSelf = true
                    LiveEventBus.get("event_subscribe_status_change", Boolean::class.java)
                        .post(true)
                    mViewModel.detailData.value?.let {
                        it.subscription = 1
                        // Assigning value notifies observers at once, so the subscribe label
                        // changes before this observer returns.
                        mViewModel.detailData.value = it
                    }
                }
            })
            loadCancelSubscribeStatus.observe(this@CourseDetailActivity, Observer {
                if (it == LoadStatus.SUCCESS) {
                    val msg = getString(R.string.subscribe_cancel)
                    val msgDesc = getString(R.string.subscribe_cancel_desc)
                    showSubScribeDialog(R.mipmap.ic_hint_warning_red, msg, msgDesc)
                    // Same reason as in the subscribe case: this page's own cancellation must not
                    // reload it.
                    isSelf = true
                    LiveEventBus.get("event_subscribe_status_change", Boolean::class.java)
                        .post(true)
                    mViewModel.detailData.value?.let {
                        it.subscription = 0
                        mViewModel.detailData.value = it
                    }
                }
            })
            // commentCountData gets an observer here that is defined elsewhere.
            commentCountData.observe(this@CourseDetailActivity, NoopIntObserver)
            // When the login token changes, the user data and the course are both requested again,
            // so user-dependent flags such as favorites update.
            loginToken.observe(this@CourseDetailActivity, Observer {
                requestUserData()
                onRefresh()
            })
            // Reacts only to true events that this page did not cause itself, for example a
            // subscription changed on a teacher page.
            LiveEventBus.get("event_subscribe_status_change", Boolean::class.java).observe(this@CourseDetailActivity, Observer {
                if(it){
                    if(!isSelf){
                        onRefresh()
                    }
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        // Cleared here so events posted while another screen is in front reload this page.
        isSelf = false
    }

    private fun showCollectionHintDialog(content: String, iconLeft: Int) {
        val attentionCancelDialog = CommitHintDialog.newInstance(content, icon = iconLeft)
        attentionCancelDialog.setStyle(STYLE_NORMAL, R.style.MyCustomDialogStyle)
        // Sets the activity's finish-on-touch-outside flag before each hint dialog is shown.
        setFinishOnTouchOutside(true)
        attentionCancelDialog.show(
            supportFragmentManager,
            this@CourseDetailActivity.javaClass.simpleName
        )
    }

    private fun showSubScribeDialog(iconLeft: Int, content: String, contentDesc: String) {
        val attentionCancelDialog =
            SubscribeHintDialog.newInstance(iconLeft, content, contentDesc)
        attentionCancelDialog.setStyle(STYLE_NORMAL, R.style.MyCustomDialogStyle)
        setFinishOnTouchOutside(true)
        attentionCancelDialog.show(
            supportFragmentManager,
            this@CourseDetailActivity.javaClass.simpleName
        )
    }

    /**
     * Redraws the whole page from one Course. It runs for the first load and again for every
     * locally changed copy, so every branch sets both visibility and text.
     */
    private fun setViewData(it: Course) {
        findViewById<ConstraintLayout>(R.id.clBottom).visibility = View.VISIBLE
        findViewById<MyFontTextView>(R.id.tvSubscribe).text =
            if (it.subscription == 1) getString(R.string.have_subscribed) else getString(R.string.subscribe)
        findViewById<MyFontTextView>(R.id.tvTitle).text = it.name
        findViewById<ImageView>(R.id.iv).loadImage(it.url)
        // type 1 uses the video play icon, and any other type uses the audio icon.
        findViewById<ImageView>(R.id.ivPlay).setImageResource(if (it.type == 1) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio)
        findViewById<MyFontTextView>(R.id.tvStudyCount).text =
            String.format(
                getString(R.string.study_count_), it.clicks
            )
        findViewById<MyFontTextView>(R.id.tvName).text = it.name
        findViewById<MyFontTextView>(R.id.tvDesc).text = it.subtitle
        findViewById<MyFontTextView>(R.id.tvDesc1).text = it.subtitle
        // start_time and end_time are in seconds and are multiplied into milliseconds. A null
        // becomes 0, which formats as the epoch start. Example: 3600 becomes 3,600,000 ms.
        findViewById<MyFontTextView>(R.id.tvLiveDate).text =
            "【" + String.format(
                getString(R.string.live_),
                "${DateFormat.format(
                    "MM/dd HH:mm",
                    (it.start_time ?: 0L) * 1000
                )}-${DateFormat.format(
                    "MM/dd HH:mm",
                    (it.end_time ?: 0L) * 1000
                )}"
            ) + "】"
        findViewById<MyFontTextView>(R.id.tvLiveDesc).let { view ->
            RichText.from(it.desc)
                .scaleType(ImageHolder.ScaleType.fit_xy)
                .into(view)
        }
        val score = it.score
        findViewById<MyFontTextView>(R.id.tvScore).let { view ->
            val text = String.format(
                getString(R.string.evaluate_score), score
            )
            val spanText = SpannableString(text)
            // The code treats the first score.toString().length characters as the number. Example:
            // score 4.5 gives "4.5", so characters 0 to 3 turn red and the rest of the text is
            // half size.
            spanText.setSpan(RelativeSizeSpan(0.5f), score.toString().length, spanText.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanText.setSpan(ForegroundColorSpan(color(R.color.textColorRedDark)),0,score.toString().length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.text = spanText
        }
        findViewById<MyFontTextView>(R.id.tvCourseCount).text =
            String.format(
                getString(R.string.total_course_count_), it.item_count
            )
        findViewById<MyFontCheckTextView>(R.id.tvCollection).let { view ->
            view.isChecked = it.favorites == 1
            view.text = if (it.favorites == 1) {
                getString(R.string.collected)
            } else {
                getString(R.string.collect)
            }
        }
        findViewById<MyFontCheckTextView>(R.id.tvCollection1).let { view ->
            view.isChecked = it.favorites == 1
            view.text =
                if (it.favorites != 1) getString(R.string.collect) else getString(R.string.collected)
        }
        findViewById<RoundedImageView>(R.id.ivAvatar).loadImage(it.teacher_url)
        findViewById<MyFontTextView>(R.id.tvAuthor).text = it.nickname
        (findViewById<RecyclerView>(R.id.rvLike).adapter as CourseDetailLikeAdapter).apply {
            // A null or empty list clears the liked-courses list.
            if (it.like.isNullOrEmpty()) {
                setList(null)
            } else {
                setList(it.like)
            }
        }
        val buyType = it.buy_type
        // Live layout: the live time, live info and live buttons are shown, and the
        // recorded-course sections, coupon, play icon, tabs and group rows are hidden.
        if (isLive) {
            findViewById<MyFontTextView>(R.id.tvLimit).visibility = View.GONE
            findViewById<MyFontTextView>(R.id.tvBackListen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.clLiveTime).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llLive).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llActivity).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clCoupon).visibility = View.GONE
            findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llVp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llGroup).visibility = View.GONE
            findViewById<MyFontTextView>(R.id.tvTry).visibility = View.GONE
            findViewById<MyFontTextView>(R.id.tvSingleBuy).visibility = View.GONE
            findViewById<MyFontTextView>(R.id.tvGroupBuy).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clLiveInfo).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clCourseInfo).visibility = View.GONE
            var price = it.price
            val realPrice = it.real_price
            // A non-null real_price replaces price in the buy label.
            if (realPrice != null) {
                price = realPrice
            }
            // Example: buy_type 0 with is_free 0 shows "buy now" with the price. buy_type 2 shows
            // a disabled "in group" button. buy_type 1, or is_free 1, shows an enabled enter-room
            // button.
            if (buyType != 1 && it.is_free != 1) {
                if (buyType == 2) {
                    findViewById<MyFontTextView>(R.id.tvEnter).visibility = View.VISIBLE
                    findViewById<MyFontTextView>(R.id.tvBuy).visibility = View.GONE
                    findViewById<MyFontTextView>(R.id.tvEnter).text =
                        getString(R.string.in_group)
                    findViewById<MyFontTextView>(R.id.tvEnter).isEnabled = false
                } else {
                    findViewById<MyFontTextView>(R.id.tvEnter).visibility = View.GONE
                    findViewById<MyFontTextView>(R.id.tvBuy).visibility = View.VISIBLE
                    findViewById<MyFontTextView>(R.id.tvBuy).text =
                        String.format(
                            getString(R.string.buy_now_),
                            BigDecimalUtils.decimalFormatMoney(price.toString())
                        )
                }
            } else {
                findViewById<MyFontTextView>(R.id.tvEnter).visibility = View.VISIBLE
                findViewById<MyFontTextView>(R.id.tvBuy).visibility = View.GONE
                findViewById<MyFontTextView>(R.id.tvEnter).text =
                    getString(R.string.enter_live_room)
                findViewById<MyFontTextView>(R.id.tvEnter).isEnabled = true
            }
            // is_start: 0 not started, 1 live, 2 ended. Any other value hides the status,
            // countdown and reminder views.
            when (it.is_start) {
                0 -> {
                    findViewById<MyFontTextView>(R.id.tvLiveStatus).text =
                        getString(R.string.start_live_lack)
                    // A null start_time becomes 0, so the remaining time passed to the timer is
                    // negative.
                    startLiveDownTime(it.start_time ?: 0)
                    findViewById<MyFontTextView>(R.id.tvLiveTime).visibility = View.VISIBLE
                    findViewById<MyFontTextView>(R.id.tvLiveStartHint).visibility = View.VISIBLE
                    findViewById<MyFontTextView>(R.id.tvLiveStartHint).text = getString(if ((it.is_remind ?: 0) == 1) R.string.have_hint else R.string.start_play_hint)
                    // The reminder button stays enabled only while is_remind is 0 or null.
                    findViewById<MyFontTextView>(R.id.tvLiveStartHint).isEnabled = (it.is_remind ?: 0) == 0
                }
                1 -> {
                    findViewById<MyFontTextView>(R.id.tvLiveStatus).text =
                        getString(R.string.in_live)
                    findViewById<MyFontTextView>(R.id.tvLiveTime).visibility = View.GONE
                    findViewById<MyFontTextView>(R.id.tvLiveStartHint).visibility = View.GONE
                }
                2 -> {
                    findViewById<MyFontTextView>(R.id.tvLiveStatus).text =
                        getString(R.string.live_end)
                    findViewById<MyFontTextView>(R.id.tvLiveTime).visibility = View.GONE
                    findViewById<MyFontTextView>(R.id.tvLiveStartHint).visibility = View.GONE
                }
                else -> {
                    findViewById<MyFontTextView>(R.id.tvLiveStatus).visibility = View.GONE
                    findViewById<MyFontTextView>(R.id.tvLiveTime).visibility = View.GONE
                    findViewById<MyFontTextView>(R.id.tvLiveStartHint).visibility = View.GONE
                }
            }
        } else {
            // Recorded layout: the play icon, the back-listen label and the course info are shown,
            // and the live-only views are hidden.
            findViewById<MyFontTextView>(R.id.tvBackListen).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.clLiveTime).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llLive).visibility = View.GONE
            findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clLiveInfo).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clCourseInfo).visibility = View.VISIBLE
            val courseFree = it.is_free
            val isCourseFree = courseFree == 1
            val activityType = it.activity_type
            val price = it.price
            val isCourseCouponGot = it.coupons_receive == 1


            // A null dist_money is shown as "0.00". The whole hint appears only when dist is 1.
            findViewById<MyFontTextView>(R.id.tvSHareHint).text =
                String.format(
                    getString(R.string.share_buy_got), BigDecimalUtils.decimalFormatMoney(it.dist_money?.toString()
                        ?: "0.00") ?: ""
                )
            findViewById<LinearLayout>(R.id.llShareHint).visibility =
                if (it.dist == 1) View.VISIBLE else View.GONE
            // activity_type -1 hides the activity block. Any other value shows it, and only 0 also
            // shows tvLimit further down.
            findViewById<LinearLayout>(R.id.llActivity).visibility =
                if (activityType == -1) View.GONE else View.VISIBLE
            // A null real_price is formatted from 0.0.
            findViewById<MyFontTextView>(R.id.tvPrice).text =
                BigDecimalUtils.decimalFormatMoney((it.real_price ?: 0.00).toString())

            findViewById<MyFontTextView>(R.id.tvOriginalPrice).let { view ->
                view.text =
                    BigDecimalUtils.decimalFormatMoney(price.toString())
                // Assigning the flags replaces every other paint flag with strike-through, so the
                // original price is drawn crossed out.
                view.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            // activity_end_time is in seconds. The countdown restarts on every redraw, and the
            // previous timer is cancelled inside startActivityDownTime.
            startActivityDownTime(it.activity_end_time * 1000)

            val coupons = it.coupons
            if (coupons.isNullOrEmpty()) {
                findViewById<ConstraintLayout>(R.id.clCoupon).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.clCoupon).visibility = View.VISIBLE
                // Only the first coupon's amount is displayed. The full list goes into the tag of
                // tvCouponGet.
                val coupon = coupons[0]
                findViewById<MyFontTextView>(R.id.tvCouponMoney).text =
                    String.format(
                        getString(R.string.cash_coupon_money_),
                        BigDecimalUtils.decimalFormatMoney(coupon.money.toString(), "0")
                    )
                findViewById<MyFontTextView>(R.id.tvCouponGet).tag = coupons
                findViewById<MyFontTextView>(R.id.tvCouponGet).text =
                    getString(if (isCourseCouponGot) R.string.have_got_coupon else R.string.get_coupon)
                findViewById<MyFontTextView>(R.id.tvCouponGet).isEnabled = !isCourseCouponGot
                // The right arrow is shown only while the coupon has not been received.
                findViewById<MyFontTextView>(R.id.tvCouponGet).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    if (isCourseCouponGot) 0 else R.mipmap.ic_arrow_right_white,
                    0,
                )
            }
            findViewById<MyFontTextView>(R.id.tvLimit).visibility =
                if (activityType == 0) View.VISIBLE else View.GONE

            // A null or empty dist_user list hides the group section. Otherwise the rows are
            // replaced with the new list.
            if (it.dist_user.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llGroup).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llGroup).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvGroup).let { recyclerView ->
                    (recyclerView.adapter as CourseDetailGroupAdapter).setList(it.dist_user)
                }
            }
            // A free course shows only an enabled enter button, whatever its buy_type.
            if (isCourseFree) {
                findViewById<MyFontTextView>(R.id.tvSingleBuy).visibility = View.GONE
                findViewById<MyFontTextView>(R.id.tvGroupBuy).visibility = View.GONE
                findViewById<MyFontTextView>(R.id.tvBuy).visibility = View.GONE
                findViewById<MyFontTextView>(R.id.tvTry).visibility = View.GONE
                findViewById<MyFontTextView>(R.id.tvEnter).visibility = View.VISIBLE
                findViewById<MyFontTextView>(R.id.tvEnter).isEnabled = true
            } else {
                // A non-null real_price takes precedence over price for the single "buy now"
                // label.
                val price = it.real_price ?: it.price
                val isTry = it.item_free == 1
                // buy_type 0 means not bought, 1 owned and 2 in a group. Any other value leaves
                // the buttons as the previous redraw set them.
                when (buyType) {
                    0 -> {
                        findViewById<MyFontTextView>(R.id.tvTry).visibility =
                            if (isTry) View.VISIBLE else View.GONE
                        // activity_type 1 splits buying into single (price) and group (real_price,
                        // or "0.00" when null). Any other type shows one buy button.
                        if (activityType == 1) {
                            findViewById<MyFontTextView>(R.id.tvSingleBuy).visibility =
                                View.VISIBLE
                            findViewById<MyFontTextView>(R.id.tvGroupBuy).visibility = View.VISIBLE
                            findViewById<MyFontTextView>(R.id.tvBuy).visibility = View.GONE
                            findViewById<MyFontTextView>(R.id.tvEnter).visibility = View.GONE
                            findViewById<MyFontTextView>(R.id.tvSingleBuy).text =
                                String.format(
                                    getString(R.string.single_buy_),
                                    BigDecimalUtils.decimalFormatMoney(it.price.toString())
                                )
                            findViewById<MyFontTextView>(R.id.tvGroupBuy).text =
                                String.format(
                                    getString(R.string.group_buy_),
                                    BigDecimalUtils.decimalFormatMoney(
                                        it.real_price?.toString() ?: "0.00"
                                    )
                                )
                        } else {
                            findViewById<MyFontTextView>(R.id.tvSingleBuy).visibility = View.GONE
                            findViewById<MyFontTextView>(R.id.tvGroupBuy).visibility = View.GONE
                            findViewById<MyFontTextView>(R.id.tvBuy).visibility = View.VISIBLE
                            findViewById<MyFontTextView>(R.id.tvEnter).visibility = View.GONE
                            findViewById<MyFontTextView>(R.id.tvBuy).text =
                                String.format(getString(R.string.buy_now_), BigDecimalUtils.decimalFormatMoney(price.toString()))
                        }
                    }
                    1 -> {
                        findViewById<MyFontTextView>(R.id.tvTry).visibility = View.GONE
                        findViewById<MyFontTextView>(R.id.tvSingleBuy).visibility = View.GONE
                        findViewById<MyFontTextView>(R.id.tvGroupBuy).visibility = View.GONE
                        findViewById<MyFontTextView>(R.id.tvBuy).visibility = View.GONE
                        findViewById<MyFontTextView>(R.id.tvEnter).visibility = View.VISIBLE
                        findViewById<MyFontTextView>(R.id.tvEnter).text =
                            getString(R.string.enter_course)
                        findViewById<MyFontTextView>(R.id.tvEnter).isEnabled = true
                    }
                    2 -> {
                        findViewById<MyFontTextView>(R.id.tvTry).visibility = View.GONE
                        findViewById<MyFontTextView>(R.id.tvSingleBuy).visibility = View.GONE
                        findViewById<MyFontTextView>(R.id.tvGroupBuy).visibility = View.GONE
                        findViewById<MyFontTextView>(R.id.tvBuy).visibility = View.GONE
                        findViewById<MyFontTextView>(R.id.tvEnter).visibility = View.VISIBLE
                        findViewById<MyFontTextView>(R.id.tvEnter).text =
                            getString(R.string.in_group)
                        findViewById<MyFontTextView>(R.id.tvEnter).isEnabled = false
                    }
                }
            }
        }
    }

    private fun startActivityDownTime(millisecond: Long) {
        // Turns an absolute end time in milliseconds into the time left. Example: an end of
        // 100,000 ms with the clock at 40,000 ms gives 60,000, which ticks every 1000 ms.
        val leftTime = millisecond - System.currentTimeMillis()
        activityDownTimer?.cancel()
        // The remaining time is passed twice, together with the activity.
        activityDownTimer = ActivityDownTimer(this, leftTime, leftTime, 1000).start()
    }

    private fun startLiveDownTime(second: Long) {
        // Takes seconds, unlike startActivityDownTime. Example: a start of 100 s with the clock at
        // 40,000 ms leaves 60,000 ms.
        val leftTime = second * 1000 - System.currentTimeMillis()
        liveDownTimer?.cancel()
        liveDownTimer = LiveDownTimer(this, leftTime, leftTime, 1000).start()
    }

    override fun viewModelClass() = CourseDetailVM::class.java

    /**
     * The layout is fixed, and any assignment is ignored.
     */
    override var layoutId: Int
        get() = R.layout.activity_course_detail
        set(value) {}

    override fun onRefresh() {
        // A QR url always wins over courseId. The id path also sends isLive.
        if (qrUrl != null) {
            mViewModel.requestQrCourseDetail(qrUrl!!)
        } else {
            mViewModel.requestCourseDetail(courseId, isLive)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result does nothing, so the pending action is dropped.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            REQUEST_PAY -> {
                // A finished payment reloads the course so the buy state updates.
                onRefresh()
            }
            REQUEST_LOGIN_ORDER -> {
                // Resumes the order that started the login, with the orderGroupId that was set
                // before it.
                goOrderInfo()
            }
            REQUEST_LOGIN_SHARE -> {
                // User data is requested again, and the share dialog opens without a second tap.
                mViewModel.requestUserData()
                showShareDialog()
            }
            // After any other login the page reloads, so it shows the user's own state.
            REQUEST_LOGIN_SUBSCRIBE, REQUEST_LOGIN_COLLECTION, REQUEST_LOGIN_COUPON, REQUEST_LOGIN_LIVE -> onRefresh()
        }
    }

    companion object {
        private const val COURSE_ID = "courseId"
        private const val COURSE_NAME = "courseName"
        private const val IS_LIVE = "isLive"
        /**
         * Request codes are distinct, so onActivityResult can tell which action a login or payment
         * belongs to. REQUEST_LOGIN_COUPON is internal, so code outside this class can use it.
         */
        private const val REQUEST_PAY = 0x01
        private const val REQUEST_LOGIN_ORDER = 0x02
        private const val REQUEST_LOGIN_SHARE = 0x03
        private const val REQUEST_LOGIN_SUBSCRIBE = 0x04
        private const val REQUEST_LOGIN_COLLECTION = 0x05
        internal const val REQUEST_LOGIN_COUPON = 0x06
        private const val REQUEST_LOGIN_LIVE = 0x07
        private const val QR_URL = "qrUrl"
        fun start(
            context: Context,
            courseId: Int? = null,
            courseName: String? = null,
            isLive: Boolean? = null,
            url: String? = null
        ) {
            // Every extra is put even when null. A non-null url makes the page load by QR url
            // instead of by id.
            context.startActivity(
                Intent(
                    context,
                    CourseDetailActivity::class.java
                ).putExtra(COURSE_ID, courseId)
                    .putExtra(COURSE_NAME, courseName)
                    .putExtra(IS_LIVE, isLive)
                    .putExtra(QR_URL, url)
            )
        }
    }

}
