/*
 * Shows the recommend screen: a top bar with language, message, QR-scan and search controls above
 * a tab strip and a ViewPager, with one page per course category. initView wires the controls and
 * requests categories. observe turns each category result into pages, with a local "recommend"
 * entry put first, and reacts to load status, login, banner colour, unread counts and
 * category-change events. setBgColor and changeBgColor recolour the bar for the current page and
 * night mode, and pass the chosen colour on through mainVM.statusColor. onActivityResult handles
 * returns from the QR scanner and the login screen, told apart by the two request codes.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.CourseCategory
import com.quaderix.zytC.ui.SplashActivity
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.main.MainVM
import com.quaderix.zytC.ui.mine.activity.message.MyMessageActivity
import com.quaderix.zytC.ui.recommend.activity.QrCodeScannerActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.recommend.activity.search.SearchActivity
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.getSpValue
import com.yariksoffice.lingver.Lingver
import kotlinx.android.synthetic.main.fragment_recommend.*
import java.util.Locale

/**
 * 推荐
 */
class RecommendFragment : BaseVmFragment<RecommendVM>() {
    //引入所属activity的viewModel
    private val mainVM: MainVM by activityViewModels()

    override var layoutId: Int = R.layout.fragment_recommend
    /**
     * Request codes that onActivityResult uses to tell a scanner result from a return from the
     * login screen.
     */
    private val REQUEST_CODE_QR = 11
    private val REQUEST_CODE_LOGIN = 22
    /**
     * Pages for the ViewPager, rebuilt by setTabAndViewPager. The adapter reads positions straight
     * from this list, and index 0 is always the main recommend page.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    /**
     * Called by the status layout's retry action wired in initView. It only re-requests
     * categories, and recommendLoadStatus then moves the layout between loading, content and
     * error.
     */
    override fun onRetry() {
        super.onRetry()
        mViewModel.requestCourseCategory()
    }

    /**
     * Refreshes the unread-message count on each resume, but only while a non-empty token is
     * stored.
     */
    override fun onResume() {
        super.onResume()
        if (getSpValue(key = "sp_key_token", default = "").isNotEmpty()) {
            mainVM.requestMsgCountData()
        }
    }

    /**
     * Runs before any adapter is set, so setBgColor here sees currentItem 0 and applies the
     * first-page styling. The badge stays hidden until msgCountData reports a positive count.
     */
    override fun initView() {
        tvMessageBubble.visibility = View.GONE
        layout.config { onRetry() }
        setBgColor()
        ivLanguage.setOnClickListener {
            changeLanguage()
        }
        ivMessage.setOnClickListener {
            // With no token, opens the login screen for a result, so that onActivityResult can
            // reload user data and message counts afterwards.
            if (getSpValue(key = "sp_key_token", default = "").isEmpty()) {
                EnterActivity.start(requireActivity(), REQUEST_CODE_LOGIN)
            } else {
                // If the message count has not loaded yet, the value is null and the tap does
                // nothing.
                mainVM.msgCountData.value?.let { data ->
                    MyMessageActivity.start(requireContext(), data.list)
                }
            }
        }
        // Scanning needs both camera and storage permission. The denial and reason callbacks are
        // empty, so a refusal simply means no scan starts.
        ivQr.setOnClickListener {
            //二维码
            checkPermissions(
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                arrayOf(
                    getString(R.string.camera_permission),
                    getString(R.string.storage_permission)
                ),
                arrayOf(
                    getString(R.string.qr_need_camera_permission),
                    getString(R.string.qr_need_storage_permission)
                ),
                object : Listeners.PermissionListener {
                    override fun onGranted() {
                        // The scan text comes back through onActivityResult under REQUEST_CODE_QR.
                        startActivityForResult(
                            Intent(
                                requireContext(),
                                QrCodeScannerActivity::class.java
                            ), REQUEST_CODE_QR
                        )
                    }

                    override fun onDenied(deniedPermissions: List<String>) {
                    }

                    override fun onShowReason() {
                    }

                })
        }
        llSearch.setOnClickListener {
            //跳转搜索
            startActivity(Intent(requireContext(), SearchActivity::class.java))
        }
        //监听appbar滑动
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Stores the app bar's latest vertical offset, which is 0 when fully expanded and
            // negative as it collapses, writing only when the value changes.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (currentOffset != verticalOffset) {
                    currentOffset = verticalOffset
                }
            }
        })
        // Initial category request; the result reaches setTabAndViewPager through the
        // recommendData observer.
        mViewModel.requestCourseCategory()
    }

    override fun initData() {

    }

    private var currentOffset = 0

    /**
     * Builds one page per entry. Example: entries [Recommend, A(id 5), B(id 8)] become pages main,
     * other(5), other(8). Position 0 gets the main page whatever its id is, and a missing id on a
     * later entry becomes 0.
     */
    private fun setTabAndViewPager(data: List<CourseCategory>) {
        fragments.clear()
        data.forEachIndexed { index, courseCategory ->
            if (index == 0) {
                fragments.add(index, RecommendMainFragment.newInstance())
            } else {
                fragments.add(index, RecommendOtherFragment.newInstance(courseCategory.id ?: 0))
            }
        }

        // A fresh adapter is attached on every rebuild. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
        viewPager.adapter = object :
            FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Publishes the selected tab to the shared MainVM and recolours the bar, because page
            // 0 and the other pages use different colour schemes.
            override fun onPageSelected(position: Int) {
                mainVM.tabPosition.value = position
                setBgColor()
            }
        })
        // Keeping every page off screen means switching tabs never recreates a category page.
        viewPager.offscreenPageLimit = fragments.size
        // Tab titles come from the same list, in the same order as the fragments, so tab i always
        // matches page i.
        tabLayout.setViewPager(viewPager, data.map { it.name }.toTypedArray())
        tabLayout.setTextSelectSize(18f)
        tabLayout.setTextUnSelectSize(14f)
        // Every rebuild, for example after login triggers a refetch, returns the user to the first
        // tab.
        tabLayout.currentTab = 0
    }

    override fun observe() {
        super.observe()
        // Puts a local "recommend" entry with no id ahead of the server's categories, so server
        // category k lands at position k+1. Example: three categories give four tabs.
        mViewModel.recommendData.observe(this, Observer {
            val list = ArrayList<CourseCategory>()
            list.add(CourseCategory(name = getString(R.string.home_nav_recommend)))
            list.addAll(it)
            setTabAndViewPager(list)
        })
        // Any status other than LOADING, SUCCESS and NO_NETWORK shows the error view. Safe calls
        // are used because layout may be absent.
        mViewModel.recommendLoadStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    layout?.showLoading()
                }
                LoadStatus.SUCCESS -> {
                    layout?.showContent()
                }
                LoadStatus.NO_NETWORK -> {
                    layout?.showNoNetWork()
                }
                else -> {
                    layout?.showError()
                }
            }
        })
        // Any change in the login token refetches the categories, which rebuilds every tab and
        // page.
        mViewModel.loginToken.observe(this, Observer {
            mViewModel.requestCourseCategory()
        })
        // Only the recommend tab takes the banner's colour; the category tabs keep their white bar.
        mainVM.bannerColor.observe(this, {
            if (viewPager.currentItem == 0) changeBgColor(it)
        })
        // Caps the badge text: 7 shows "7", 120 shows "99+", and 0 hides the badge.
        mainVM.msgCountData.observe(this, Observer {
            if (it.count > 0) {
                tvMessageBubble.visibility = View.VISIBLE
                tvMessageBubble.text = if (it.count > 99) "99+" else it.count.toString()
            } else {
                tvMessageBubble.visibility = View.GONE
            }
        })
        // Only a successful QR login gives feedback; other statuses are ignored here.
        mainVM.qrLoginStatus.observe(this, {
            if (it == LoadStatus.SUCCESS) {
                ToastUtils.show(getString(R.string.qr_login_success))
            }
        })
        // Switches to the page for a category id. It searches recommendData, which lacks the
        // prepended entry, so counting starts at 1. Example: ids [3, 7, 9] and event 7 select
        // position 2. If nothing matches, the page stays where it is.
        LiveEventBus.get("main_category_changed", Int::class.javaObjectType)
            .observe(this, Observer {
                val mainCategoryId = it

                val categories = mViewModel.recommendData.value
                //第一页为推荐页，分类页从1开始
                var currentPosition = 1
                categories?.forEach { category ->
                    if (category.id == mainCategoryId) {
                        viewPager.setCurrentItem(currentPosition, true)
                        // Stops the search at the first category whose id matches.
                        return@Observer
                    }
                    currentPosition += 1
                }
            })

    }

    /**
     * Picks one of four schemes from night mode and whether page 0 is showing. Page 0 uses white
     * controls over the banner colour. The other pages use a white bar with a red indicator and
     * dark tab text.
     */
    private fun setBgColor() {
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            if (viewPager.currentItem == 0) {
                //第一页
                //语言切换按钮颜色
                ivLanguage.setImageResource(
                    if (Lingver.getInstance().getLanguage() == Locale.SIMPLIFIED_CHINESE.language)
                        R.mipmap.ic_language_hy_white
                    else
                        R.mipmap.ic_language_zy_white
                )
                //搜索框
                tvSearch.setTextColor(requireContext().color(R.color.colorWhiteAll))
                ivSearchIcon.setImageResource(R.mipmap.ic_recommend_search_white)
                //二维码和消息
                ivQr.setImageResource(R.mipmap.ic_recommend_qr_white)
                ivMessage.setImageResource(R.mipmap.ic_recommend_msg_white)
                //标签栏
                tabLayout.setIndicatorColor(requireContext().color(R.color.colorWhiteAll))
                tabLayout.setTextSelectColor(requireContext().color(R.color.colorWhiteAll))
                tabLayout.setTextUnselectColor(requireContext().color(R.color.colorWhiteAll))
                //背景色
                val bannerColor = mainVM.bannerColor.value ?: requireContext().color(R.color.colorRed)
                changeBgColor(bannerColor)
            } else {
                //语言切换按钮颜色
                ivLanguage.setImageResource(
                    if (Lingver.getInstance().getLanguage() == Locale.SIMPLIFIED_CHINESE.language)
                        R.mipmap.ic_language_hy_black
                    else
                        R.mipmap.ic_language_hy_black
                )
                //搜索框
                tvSearch.setTextColor(requireContext().color(R.color.colorGrayLight))
                ivSearchIcon.setImageResource(R.mipmap.ic_search_gray)
                //二维码和消息
                ivQr.setImageResource(R.mipmap.ic_recommend_qr_white)
                ivMessage.setImageResource(R.mipmap.ic_recommend_msg_white)
                //标签栏
                tabLayout.setIndicatorColor(requireContext().color(R.color.colorRed))
                tabLayout.setTextSelectColor(requireContext().color(R.color.textColorBlackDark))
                tabLayout.setTextUnselectColor(requireContext().color(R.color.textColorGrayDark))
                //背景色
                changeBgColor(requireContext().color(R.color.colorWhite))
            }
        } else {
            if (viewPager.currentItem == 0) {
                //第一页
                //语言切换按钮颜色
                ivLanguage.setImageResource(
                    if (Lingver.getInstance().getLanguage() == Locale.SIMPLIFIED_CHINESE.language)
                        R.mipmap.ic_language_zy_white
                    else
                        R.mipmap.ic_language_hy_white
                )
                //搜索框
                tvSearch.setTextColor(requireContext().color(R.color.colorWhite))
                ivSearchIcon.setImageResource(R.mipmap.ic_recommend_search_white)
                //二维码和消息
                ivQr.setImageResource(R.mipmap.ic_recommend_qr_white)
                ivMessage.setImageResource(R.mipmap.ic_recommend_msg_white)
                //标签栏
                tabLayout.setIndicatorColor(requireContext().color(R.color.colorWhite))
                tabLayout.setTextSelectColor(requireContext().color(R.color.colorWhite))
                tabLayout.setTextUnselectColor(requireContext().color(R.color.colorWhite))
                //背景色
                val bannerColor = mainVM.bannerColor.value ?: requireContext().color(R.color.colorRed)
                changeBgColor(bannerColor)
            } else {
                //语言切换按钮颜色
                ivLanguage.setImageResource(if (Lingver.getInstance().getLanguage() == Locale.SIMPLIFIED_CHINESE.language) R.mipmap.ic_language_zy_gray else R.mipmap.ic_language_hy_gray)
                //搜索框
                tvSearch.setTextColor(requireContext().color(R.color.colorGrayLight))
                ivSearchIcon.setImageResource(R.mipmap.ic_search_gray)
                //二维码和消息
                ivQr.setImageResource(R.mipmap.ic_recommend_qr_black)
                ivMessage.setImageResource(R.mipmap.ic_recommend_msg_black)
                //标签栏
                tabLayout.setIndicatorColor(requireContext().color(R.color.colorRed))
                tabLayout.setTextSelectColor(requireContext().color(R.color.textColorBlackDark))
                tabLayout.setTextUnselectColor(requireContext().color(R.color.textColorGrayDark))
                //背景色
                changeBgColor(requireContext().color(R.color.colorWhite))
            }
        }
    }

    /**
     * Toggles between simplified Chinese and the "bo" locale; any language other than simplified
     * Chinese switches to simplified Chinese.
     */
    private fun changeLanguage() {
        if (Lingver.getInstance().getLanguage() == Locale.SIMPLIFIED_CHINESE.language) {
            Lingver.getInstance().setLocale(requireContext(), Locale("bo"))
        } else {
            Lingver.getInstance().setLocale(requireContext(), Locale.SIMPLIFIED_CHINESE)
        }
        //切换语言时停止悬浮窗播放
        if (isFloatServiceRunning() && PlayingInfo.getInstance().isPlaying.value == true) {
            PlayingInfo.getInstance().isPlaying.postValue(false)
        }
        // Restarts at SplashActivity and clears the task, so every screen is rebuilt in the new
        // locale.
        val intent = Intent(requireContext(), SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    /**
     * Applies one colour to the tab strip and the app bar, and writes it to mainVM.statusColor so
     * any observer of the shared model gets the same colour.
     */
    private fun changeBgColor(color: Int) {
        mainVM.statusColor.value = color
        tabLayout.setBackgroundColor(color)
        appBarLayout.setBackgroundColor(color)
    }

    override fun viewModelClass(): Class<RecommendVM> = RecommendVM::class.java

    companion object {
        /**
         * @return A new instance of fragment RecommendFragment
         **/
        @JvmStatic
        fun newInstance() = RecommendFragment().apply {
            // Arguments are set but empty; the fragment reads nothing from them.
            arguments = Bundle().apply {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are dropped for both request codes, so backing out of login
        // triggers no refresh.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_QR -> {
                data?.let { intent ->
                    val result = intent.getStringExtra("SCAN_RESULT")
                    println("#######二维码解析结果###########:$result")
                    if (result != null) {
                        // The checks run in order: text containing both "key=login" and "share="
                        // is handled as a login, and text matching none of the three markers is
                        // ignored.
                        if (result.contains("key=login")) {
                            //调用二维码登录接口
                            mainVM.requestQrLogin(result)
                        } else if (result.contains("key=preview")) {
                            //跳转课程详情页面，开启试听
                            CourseDetailActivity.start(
                                requireContext(),
                                url = result
                            )
                        } else if (result.contains("share=")) {
                            //跳转课程详情页面
                            val courseId = result.split("&").firstOrNull { it.contains("course=") }
                                ?.replace("course=", "")?.toIntOrNull() ?: 0
                            println("#####课程id#######$courseId")
                            CourseDetailActivity.start(requireContext(), courseId)
                        }
                    }
                }
            }
            // After the login screen returns OK, reloads user data and the unread count so the
            // badge reflects the new account.
            REQUEST_CODE_LOGIN -> {
                mainVM.requestUserData()
                mainVM.requestMsgCountData()
            }
        }
    }
}
