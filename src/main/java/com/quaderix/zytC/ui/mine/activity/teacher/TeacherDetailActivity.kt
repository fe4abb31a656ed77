/*
 * Shows a teacher's profile page and lets the user subscribe to the teacher or buy the teacher's
 * VIP through WeChat Pay or Alipay. Teacher info is requested from the view model on first layout,
 * on swipe refresh, on retry, on a new login token, after login returns, and after a payment
 * succeeds; each result is drawn by setViewData. Subscribe and unsubscribe requests report back
 * through status LiveData, which shows a hint dialog, posts a bus event and flips is_sub locally.
 * A VIP purchase runs from VipIntroDialog to ConfirmPayDialog, then to a view-model order request,
 * whose observed order data starts the matching payment SDK. isMyself is read by initView and
 * setViewData, so initData must set it before either one runs.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.bus.Bus
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Teacher
import com.quaderix.zytC.model.User
import com.quaderix.zytC.pay.AlPay
import com.quaderix.zytC.pay.AlPayResult
import com.quaderix.zytC.pay.WXOrderData
import com.quaderix.zytC.pay.WeChatPay
import com.quaderix.zytC.ui.dialog.AttentionCancelDialog
import com.quaderix.zytC.ui.dialog.ConfirmPayDialog
import com.quaderix.zytC.ui.dialog.OnAttentionCancelListener
import com.quaderix.zytC.ui.dialog.OnConfirmPayListener
import com.quaderix.zytC.ui.dialog.OnVipIntroListener
import com.quaderix.zytC.ui.dialog.SubscribeHintDialog
import com.quaderix.zytC.ui.dialog.VipIntroDialog
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.mine.fragment.teachercourse.MyCourseFragment
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.loadImage
import com.quaderix.zytC.util.spToPx
import com.yariksoffice.lingver.Lingver
import kotlinx.android.synthetic.main.activity_teacher_detail.*
import java.util.Locale

class TeacherDetailActivity:BaseVmActivity<TeacherDetailActVM>(),AlPay.OnAlPayResultListener {

    /**
     * Stays -1 until initData reads the intent extra; -1 is also the fallback when the extra is
     * missing, and the requests are then sent with -1.
     */
    private var teacherId = -1
    private lateinit var alPay: AlPay
    //0 微信支付, 1 支付宝支付
    private var payType = 0
    private lateinit var weChatPay: WeChatPay

    /**
     * True when the stored logged-in user's id equals teacherId; it hides subscribing and blocks
     * VIP purchase on one's own page.
     */
    private var isMyself = false

    companion object {
        /**
         * Passed to EnterActivity and matched in onActivityResult to reload after a successful
         * login.
         */
        const val REQUEST_LOGIN_SUBSCRIBE = 1

        /**
         * The teacher id travels as the "teacher_id" extra, which initData reads back.
         */
        fun start(context: Context, teacherId: Int) {
            context.startActivity(
                Intent(
                    context,
                    TeacherDetailActivity::class.java
                ).putExtra("teacher_id", teacherId)
            )
        }
    }

    override fun initData() {
        teacherId = intent.getIntExtra("teacher_id",-1)
        // The stored user JSON is parsed with Gson; if it yields no user or no id, the id falls
        // back to 0, so isMyself is true only when teacherId is also 0.
        val userStr = getSpValue(key = "sp_key_user_info", default = "")
        isMyself = (Gson().fromJson(userStr, User::class.java)?.id ?: 0) == teacherId
    }

    /**
     * The swipe layout is the view the base class swaps for loading, error or content states.
     */
    override fun getStateView(): View? = findViewById<SwipeRefreshLayout>(R.id.swipe)

    /**
     * Retrying repeats the same teacher-info request that the first load makes.
     */
    override fun onRetry() {
        super.onRetry()
        mViewModel.requestTeacherInfo(teacherId)
    }

    override fun initView() {
        initAlPay()
        initWxPay()
        StatusBarUtil.setColorNoTranslucent(this, color(this, R.color.colorWhite))
        ivBack.setImageResource(getBackIconResource())
        ivShare.setImageResource(if (isNightMode()) R.mipmap.ic_share_white else {
            R.mipmap.ic_share_black
        })
        ivShare.visibility = View.GONE
        ivBack.setOnClickListener {
            onBackPressed()
        }
        tvTitle.text = getString(if (isMyself) R.string.my_course else R.string.teacher_course)
        tvSubscribe.visibility = if (isMyself) View.GONE else View.VISIBLE
        tvSubscribe.setOnClickListener {
            // If teacher info has not loaded yet, teacherInfo is null and the click does nothing;
            // is_sub 1 asks before unsubscribing, any other value subscribes at once.
            if (isLogin()) {
                mViewModel.teacherInfo.value?.let {
                    if (it.is_sub == 1) {
                        showCancelHint()
                    } else {
                        //订阅
                        mViewModel.requestSubscribe(teacherId)
                    }
                }
            } else {
                // Users who are not logged in go to login first. Page data reloads when login
                // returns RESULT_OK.
                EnterActivity.start(this@TeacherDetailActivity, REQUEST_LOGIN_SUBSCRIBE)
            }
        }

        // Stays disabled until setViewData decides from the loaded VIP flags.
        ivVip.isEnabled = false
        ivVip.setOnClickListener {
            // No dialog opens while vipIntro is still null; paying from the intro dialog goes on
            // to choosing a payment method.
            mViewModel.vipIntro.value?.let { vipIntro ->
                VipIntroDialog.newInstance(vipIntro, object : OnVipIntroListener {
                    override fun onPay(money: String) {
                        showPayTypeDialog(money)
                    }
                }).apply {
                    setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
                }.also {
                    // Inside also the receiver is the activity, not the dialog, so this call sets
                    // the activity's own finish-on-touch-outside flag.
                    setFinishOnTouchOutside(false)
                }.show(supportFragmentManager, vipIntro.javaClass.simpleName)
            }
        }

        ivShare.setOnClickListener {
        }

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipeRefreshLayout.setOnRefreshListener {
            mViewModel.requestTeacherInfo(teacherId)
        }
        // The first load is queued on the swipe layout's message queue instead of running inside
        // initView.
        swipeRefreshLayout.post {
            mViewModel.requestTeacherInfo(teacherId)
        }

        //收起此布局时禁用刷新
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            swipe.isEnabled = (verticalOffset >= 0)
        })

        // Selected tabs get bold 15sp labels and unselected ones normal 13sp; selecting a tab
        // moves the pager, and the page callback in setViewData selects the tab back, so both stay
        // in step.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    it.customView?.let { v ->
                        (v.findViewById<TextView>(R.id.tvName))?.let { tv ->
                            tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                            tv.textSize = 13f
                        }
                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab sends the pager to page 0.
                viewPager.currentItem = tab?.position ?: 0
                tab?.let {
                    it.customView?.let { v ->
                        (v.findViewById<TextView>(R.id.tvName))?.let { tv ->
                            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            tv.textSize = 15f
                        }
                    }
                }

            }

        })
    }

    /**
     * The WeChat branch first checks that the app is installed and supports the API; the Alipay
     * branch requests an order directly. The resulting order data arrives through payData or
     * wxPayData in observe.
     */
    fun showPayTypeDialog(money: String) {
        ConfirmPayDialog.newInstance(
            money, payType,
            object : OnConfirmPayListener {
                override fun onWeChatPay(money: String) {
                    payType = 0
                    //支付
                    if (checkWxPay()) {
                        mViewModel.requestVipWxPay(teacherId)
                    }
                }

                override fun onAliPay(money: String) {
                    payType = 1
                    //支付
                    mViewModel.requestPay(teacherId)
                }
            }).apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        }.also {
            setFinishOnTouchOutside(false)
        }.show(supportFragmentManager, javaClass.simpleName)
    }

    /**
     * Only confirming sends the unsubscribe request; cancelling just closes the dialog.
     */
    private fun showCancelHint() {
        AttentionCancelDialog.newInstance(
            object : OnAttentionCancelListener {
                override fun onConfirm() {
                    //取消订阅
                    mViewModel.requestCancelSubscribe(teacherId)
                }

                override fun onCancel() {}
            }).apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        }.show(supportFragmentManager, TeacherDetailActivity::class.simpleName)
    }

    override fun observe() {
        super.observe()
        mViewModel.teacherInfo.observe(this) {
            setViewData(it)
        }
        // The refresh spinner shows only while the status is LOADING, and every status is also
        // passed to the base state view.
        mViewModel.loadStatus.observe(this) { status ->
            findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = status == LoadStatus.LOADING
            showLayoutState(status)
        }

        // Reassigning the same Teacher object to teacherInfo makes its observer run setViewData
        // again, which updates the button text but also rebuilds the tabs, fragments and adapter.
        mViewModel.loadSubscribeStatus.observe(this) { status ->
            if (status == LoadStatus.SUCCESS) {
                val title = getString(R.string.subscribe_success)
                val desc = getString(R.string.subscribe_success_desc)
                showSubScribeDialog(R.mipmap.ic_hint_success_red, title, desc)
                Bus.post("event_subscribe_status_change", true)
                //更新本地数据
                mViewModel.teacherInfo.value?.let {
                    it.is_sub = 1
                    mViewModel.teacherInfo.value = it
                }
            }
        }

        mViewModel.loadCancelSubscribeStatus.observe(this) { status ->
            if (status == LoadStatus.SUCCESS) {
                val title = getString(R.string.subscribe_cancel)
                val desc = getString(R.string.subscribe_cancel_desc)
                showSubScribeDialog(R.mipmap.ic_hint_warning_red, title, desc)
                // The unsubscribe path also posts true, so listeners learn only that the status
                // changed, not its new value.
                Bus.post("event_subscribe_status_change", true)
                //更新本地数据
                mViewModel.teacherInfo.value?.let {
                    it.is_sub = 0
                    mViewModel.teacherInfo.value = it
                }
            }
        }

        //支付宝支付参数信息
        mViewModel.payData.observe(this) { data ->
            alPay.pay(data)
        }

        // The order data may be null; callWxPay then shows a parameter-error toast instead of
        // opening WeChat.
        mViewModel.wxPayData.observe(this) { data ->
            callWxPay(data)
        }

        // Any status other than LOADING, including failure, hides the progress dialog.
        mViewModel.payLoadStatus.observe(this) { status ->
            if (status == LoadStatus.LOADING) {
                showProgressDialog()
            } else {
                hideProgressDialog()
            }
        }

        // Each new token value reloads the page, so fields that depend on the logged-in user are
        // refreshed.
        mViewModel.loginToken.observe(this) {
            //请求页面信息
            mViewModel.requestTeacherInfo(teacherId)
        }

        //微信支付结果回调
        LiveEventBus.get("event_wechat_pay", Boolean::class.java)
            .observe(this) {
                // Only a true result shows the success toast and reloads; false is ignored without
                // a message.
                if (it) {
                    //刷新页面
                    ToastUtils.show(getString(R.string.pay_success))
                    mViewModel.requestTeacherInfo(teacherId)
                }
            }

    }

    /**
     * As in the other dialogs, the also block sets the activity's flag, here to true.
     */
    private fun showSubScribeDialog(icon: Int, title: String, content: String) {
        SubscribeHintDialog.newInstance(icon, title, content).apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        }.also {
            setFinishOnTouchOutside(true)
        }.show(supportFragmentManager, javaClass.simpleName)
    }

    /**
     * Rebuilds the whole page from one Teacher object and is called on every teacherInfo update,
     * including the local is_sub changes.
     */
    private fun setViewData(teacherDetail: Teacher) {
        iv.loadImage(teacherDetail.img_url)
        ivAvatar.loadImage(teacherDetail.user_img)
        tvDesc.text = teacherDetail.desc
        tvName.text = teacherDetail.nickname

        //vip
        ivVip.visibility = if (teacherDetail.is_vip == 1) View.VISIBLE else View.GONE
        // A yellow icon marks a VIP the user has already bought and a gray one a VIP not yet
        // bought; the icon is hidden when the teacher has no VIP.
        ivVip.setImageResource(if (teacherDetail.is_buy_vip == 1)
            R.mipmap.ic_tearch_vip_yellow else R.mipmap.ic_tearch_vip_gray)
        //自己的主页或已购买过vip时不能购买;非vip时不能点击
        ivVip.isEnabled = !isMyself && teacherDetail.is_buy_vip == 0 && teacherDetail.is_vip == 1

        tvSubscribe.text =
            getString(if (teacherDetail.is_sub == 1) R.string.have_subscribed else R.string.subscribe)
        //热度 因语言涉及到前后顺序
        val value = teacherDetail.traffic.toString()
        // The label is styled gray at 10sp and the number keeps the view's style; the order
        // depends on the app language.
        val hotLabel = getString(R.string._yq)
        val hot = value + hotLabel
        // For Tibetan ("bo") the label comes first, so with traffic 120 and label L the text is
        // "L120" and the spans cover 0 until L's length.
        val spannableStr = if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
            SpannableString(hotLabel + value)
                .apply {
                    setSpan(
                        ForegroundColorSpan(color(this@TeacherDetailActivity, R.color.textColorGray)),
                        0,
                        hotLabel.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        AbsoluteSizeSpan(10f.spToPx().toInt()),
                        0,
                        hotLabel.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
        } else {
            SpannableString(hot).apply {
                setSpan(
                    ForegroundColorSpan(color(this@TeacherDetailActivity, R.color.textColorGray)),
                    hot.indexOf(value) + value.length,
                    this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    AbsoluteSizeSpan(10f.spToPx().toInt()),
                    hot.indexOf(value) + value.length,
                    this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        tvHot.text = spannableStr

        //粉丝
        val attention = teacherDetail.sub_count.toString()
        val focusLabel = getString(R.string._focus)

        val attentionNum = attention + focusLabel
        // The follower count uses the same layout rules as the heat count: label first for
        // Tibetan, otherwise number first with the label styled.
        val spannableStrAttention = if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
            SpannableString(focusLabel + attention)
                .apply {
                    setSpan(
                        ForegroundColorSpan(color(this@TeacherDetailActivity, R.color.textColorGray)),
                        0,
                        focusLabel.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        AbsoluteSizeSpan(10f.spToPx().toInt()),
                        0,
                        focusLabel.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
        } else {
            SpannableString(attentionNum).apply {
                setSpan(
                    ForegroundColorSpan(color(this@TeacherDetailActivity, R.color.textColorGray)),
                    attentionNum.indexOf(attention) + attention.length,
                    this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    AbsoluteSizeSpan(10f.spToPx().toInt()),
                    attentionNum.indexOf(attention) + attention.length,
                    this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        tvAttention.text = spannableStrAttention

        //课程列表
        val categoryList = teacherDetail.category
        val fragmentList: MutableList<Fragment> = arrayListOf()
        // Old tabs are removed first, otherwise each reload would append another set of tabs for
        // the same categories.
        tabLayout.removeAllTabs()
        categoryList.forEach { category ->
            val cid = category.id ?: 0
            fragmentList.add(MyCourseFragment.newInstance(cid, teacherId))
            tabLayout.addTab(tabLayout.newTab().apply {
                @SuppressLint("InflateParams")
                customView = layoutInflater.inflate(R.layout.layout_tablayout_tab, null).also {
                    it.findViewById<TextView>(R.id.tvName).also { v ->
                        v.text = category.name
                        v.setTextColor(color(this@TeacherDetailActivity, R.color.textColorBlackDark))
                        v.textSize = 13f
                    }
                }
            })
        }
        // A new adapter is set on every call; createFragment returns the fragments built above
        // instead of creating new ones.
        viewPager.adapter =
            object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
                override fun getItemCount(): Int = fragmentList.size
                override fun createFragment(position: Int): Fragment = fragmentList[position]
            }

        // Swiping the pager selects the matching tab, which applies the bold selected label style.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tabLayout.getTabAt(position)?.select()
            }
        })
        // ViewPager2 rejects a limit below 1 other than its default constant, so an empty category
        // list still sets 1; otherwise all pages are kept alive.
        viewPager.offscreenPageLimit = fragmentList.size.coerceAtLeast(1)
        // Selecting the first tab gives it the selected label style and puts the pager on page 0;
        // with no categories nothing is selected.
        tabLayout.getTabAt(0)?.select()
    }

    override fun viewModelClass(): Class<TeacherDetailActVM> = TeacherDetailActVM::class.java

    /**
     * 初始化wechat-支付
     */
    private fun initWxPay() {
        weChatPay = WeChatPay(this)
    }

    /**
     * 初始化alipay-支付
     */
    private fun initAlPay() {
        alPay = AlPay(this)
        alPay.setOnAlPayResultListener(this)
    }

    /**
     * Shows a toast and returns false when WeChat is missing or too old, so no order is requested.
     */
    private fun checkWxPay(): Boolean {
        if (!weChatPay.isWXAppInstalled()) {
            ToastUtils.show(getString(R.string.install_wechat_please))
            return false
        }
        if (!weChatPay.isWXAppSupportAPI()) {
            ToastUtils.show(getString(R.string.update_wechat_please))
            return false
        }
        return true
    }

    /**
     * Only non-null order data reaches the WeChat SDK, and the result comes back later through the
     * "event_wechat_pay" bus event.
     */
    private fun callWxPay(wxOrderData: WXOrderData?) {
        wxOrderData?.let {
            weChatPay.callWxPay(wxOrderData)
        } ?: let {
            ToastUtils.show(getString(R.string.pay_param_exception))
        }
    }

    /**
     * The reload brings back the new VIP purchase state, which turns the VIP icon yellow and
     * disables it.
     */
    override fun onAlPaySuccess() {
        ToastUtils.show(getString(R.string.pay_success))
        mViewModel.requestTeacherInfo(teacherId)
    }

    /**
     * Only a failure toast is shown; the page is not reloaded.
     */
    override fun onAlPayFailed(payResult: AlPayResult?) {
        ToastUtils.show(getString(R.string.pay_failed))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled login leaves the page as it was.
        if (requestCode == REQUEST_LOGIN_SUBSCRIBE && resultCode == RESULT_OK) mViewModel.requestTeacherInfo(teacherId)
    }

    /**
     * The setter ignores its value, so the layout is always activity_teacher_detail.
     */
    override var layoutId: Int
        get() = R.layout.activity_teacher_detail
        set(value) {}

}
