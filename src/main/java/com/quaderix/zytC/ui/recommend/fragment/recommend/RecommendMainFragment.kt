/*
 * Builds the recommend home screen. A pull-to-refresh scroll view holds a looping banner, four
 * entry tiles, a hot-ranking list with an image header, a horizontal featured row and a course
 * list. initView wires every view and adapter with empty data and queues the first
 * requestHomeRecommend. observe then fills all sections from each homeData value and mirrors
 * loadStatus onto the refresh spinner. The fragment shares MainVM with its activity: it writes
 * scroll, resume and pause state into bannerStatus and the banner page into bannerPosition, and it
 * observes bannerStatus, navPosition and tabPosition. The banner's current image url is also
 * loaded as a bitmap into BgColorTarget.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CourseTypeAdapter
import com.quaderix.zytC.adapter.RecommendHomeListAdapter
import com.quaderix.zytC.adapter.RecommendHomeRankingAdapter
import com.quaderix.zytC.adapter.RecommendHomeSiftAdapter
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.custom.MyCircleIndicator
import com.quaderix.zytC.custom.MyRecyclerView
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.CustomTypefaceSpan
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.main.MainVM
import com.quaderix.zytC.ui.recommend.activity.activities.ActivitiesActivity
import com.quaderix.zytC.ui.recommend.activity.choiceness.ChoicenessListActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.recommend.activity.free.FreeListActivity
import com.quaderix.zytC.ui.recommend.activity.livelist.LiveListActivity
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage
import com.yariksoffice.lingver.Lingver
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 推荐首页
 */
class RecommendMainFragment : BaseVmFragment<RecommendMainVM>() {

    override var layoutId = R.layout.fragment_recommend_main

    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned in initView and read in observe; reading it before initView assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rankingHeadView: View

    /**
     * Scoped to the host activity, so other screens of that activity see the same bannerStatus,
     * bannerPosition and tab state.
     */
    val mainVM: MainVM by activityViewModels()

    companion object {
        @JvmStatic
        fun newInstance(): RecommendMainFragment {
            return RecommendMainFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun viewModelClass() = RecommendMainVM::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun initView() {
        val swipe  = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN) //设置旋转小圆点颜色
        swipe.setOnRefreshListener { mViewModel.requestHomeRecommend() } //下拉刷新回调

        // post queues the first load on the main thread after initView returns; it runs the same
        // request as a pull refresh.
        swipe.post { mViewModel.requestHomeRecommend() }

        val sv = requireView().findViewById<NestedScrollView>(R.id.sv)
        sv.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            mainVM.bannerStatus.value = scrollY == 0
            onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }

        //活动专区/精选课程/免费课程/直播课程
        requireView().findViewById<ConstraintLayout>(R.id.clActivity).setOnClickListener {
            startActivity(Intent(requireContext(), ActivitiesActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.clFilter).setOnClickListener {
            startActivity(Intent(requireContext(), ChoicenessListActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.clFree).setOnClickListener {
            startActivity(Intent(requireContext(), FreeListActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.clLive).setOnClickListener {
            startActivity(Intent(requireContext(), LiveListActivity::class.java))
        }

        //Banner轮播
        val banner = requireView().findViewById<Banner<Any, RecommendBannerAdapter>>(R.id.banner)
        // A 5dp corner radius is converted to pixels; the adapter starts empty and receives its
        // items from homeData in observe.
        banner.setBannerRound(5f.dpToPx())
        banner.setStartPosition(0)
        banner.setAdapter(RecommendBannerAdapter(listOf()))
        banner.setOnBannerListener(object : OnBannerListener<Any> {
            override fun OnBannerClick(data: Any?, position: Int) {
                // Items are typed Any, so only model.Banner items open the course detail, using
                // their id.
                if (data is com.quaderix.zytC.model.Banner) {
                    CourseDetailActivity.start(requireContext(), data.id)
                }
            }
        })
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                val banner = requireView().findViewById<Banner<Any, RecommendBannerAdapter>>(R.id.banner)
                // Every banner item must be a com.quaderix.zytC.model.Banner. This cast throws on
                // anything else, unlike the type check in the click listener.
                val adapterPosition = banner.adapter.getData(position) as com.quaderix.zytC.model.Banner
                setBgColor(adapterPosition.url)
                // The raw position reported by the banner listener is published to MainVM for
                // other observers.
                mainVM.bannerPosition.value = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        banner.setIndicator(MyCircleIndicator(requireContext()))
        // The selected dot is 8dp wide and the others 4dp, both white, so the active page shows
        // only by width.
        banner.indicatorConfig.run {
            setSelectedWidth(8f.dpToPx().toInt())
            setNormalWidth(4f.dpToPx().toInt())
            setNormalColor(Color.WHITE)
            setSelectedColor(Color.WHITE)
            setIndicatorSpace(7f.dpToPx().toInt())
        }

        //热门课程
        val view = layoutInflater.inflate(R.layout.head_recomend_home_top_ranking, null)
        rankingHeadView = view
        rankingHeadView.setOnClickListener(RankingHeadClickListener)
        val rvTopRanking = requireView().findViewById<RecyclerView>(R.id.rvTopRanking)
        // Nested scrolling is off so the list moves with the outer NestedScrollView; rvSift and
        // rvList do the same.
        rvTopRanking.isNestedScrollingEnabled = false
        rvTopRanking.layoutManager = LinearLayoutManager(requireContext())
        val adapterRvTopRanking = RecommendHomeRankingAdapter()
        adapterRvTopRanking.setHeaderView(rankingHeadView) //头部不悬浮
        adapterRvTopRanking.setOnItemClickListener { adapter, view, position ->
            if (adapter is RecommendHomeRankingAdapter) {
                val data = adapter.getItem(position)
                CourseDetailActivity.start(requireContext(), data.id)
            }
        }
        rvTopRanking.adapter = adapterRvTopRanking

        //精选课程
        val headSift = requireView().findViewById<View>(R.id.headSift)
        val tvName = headSift.findViewById<TextView>(R.id.tvName)
        val name = getString(R.string.course_sift)
        val spSiftName = SpannableStringBuilder(name)
        //藏语环境使用Jomolhari字体
        var typeface = if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
            Typeface.createFromAsset(requireContext().assets, "font/Jomolhari.ttf")
        } else {
            Typeface.createFromAsset(requireContext().assets, "font/ctbiaoSongsj.ttf")
        }

        val typefaceSpan = CustomTypefaceSpan("", typeface)

        // The span covers the whole title, from 0 to its length, with no span flags.
        spSiftName.setSpan(typefaceSpan, 0, spSiftName.length, 0)

        tvName.text = spSiftName

        headSift.findViewById<MyFontTextView>(R.id.tvMore).setOnClickListener {
            startActivity(Intent(requireContext(), ChoicenessListActivity::class.java))
        }

        val rvSift = requireView().findViewById<MyRecyclerView>(R.id.rvSift)
        rvSift.isNestedScrollingEnabled = false
        rvSift.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        rvSift.addItemDecoration(SiftItemDecoration())
        val adapterSift = RecommendHomeSiftAdapter()
        adapterSift.setOnItemClickListener { adapter, view, position ->
            if (adapter is RecommendHomeSiftAdapter) {
                val data = adapter.getItem(position)
                CourseDetailActivity.start(requireContext(), data.id)
            }
        }
        rvSift.adapter = adapterSift

        //课程列表
        val rvList = requireView().findViewById<RecyclerView>(R.id.rvList)
        rvList.isNestedScrollingEnabled = false
        rvList.layoutManager = LinearLayoutManager(requireContext())
        val adapterList = RecommendHomeListAdapter()
        adapterList.setOnItemClickListener { adapter, view, position ->
            if (adapter is CourseTypeAdapter) {
                val data = adapter.getItem(position)
                CourseDetailActivity.start(requireContext(), data.id)
                // The click count rises only in the local item, and just that row is redrawn.
                data.clicks++
                adapter.notifyItemChanged(position)
            }
        }
        adapterList.setOnItemChildClickListener(RecommendItemChildClickListener)
        rvList.adapter = adapterList

    }

    override fun initData() {

    }

    override fun observe() {
        super.observe()

        // Each emission replaces the content of all four sections at once.
        mViewModel.homeData.observe(this) {
            //首页轮播
            requireView().findViewById<Banner<Any, RecommendBannerAdapter>>(R.id.banner).adapter.setDatas(it.banner)
            requireView().findViewById<Banner<Any, RecommendBannerAdapter>>(R.id.banner).adapter.notifyDataSetChanged()
            requireView().findViewById<Banner<Any, RecommendBannerAdapter>>(R.id.banner).start()
            requireView().findViewById<Banner<Any, RecommendBannerAdapter>>(R.id.banner).setCurrentItem(1, false)
            // With a non-empty list, the first banner's url is used at once rather than waiting
            // for onPageSelected; a null or empty list leaves the previous background.
            if (!it.banner.isNullOrEmpty()) {
                setBgColor(it.banner[0].url)
            }

            //热门头部图片
            val ivTop = rankingHeadView.findViewById<RoundedImageView>(R.id.iv)
            ivTop.loadImage(it.hot_img) //设置顶部热门图标

            //热门课程
            val rvTopRanking = requireView().findViewById<RecyclerView>(R.id.rvTopRanking)
            // These casts depend on the adapters installed in initView; a missing or different
            // adapter throws ClassCastException.
            val adapterRvTopRanking = rvTopRanking.adapter as RecommendHomeRankingAdapter
            adapterRvTopRanking.setList(it.hot)

            //精选课程
            val rvSift = requireView().findViewById<MyRecyclerView>(R.id.rvSift)
            val adapterRvSift = rvSift.adapter as RecommendHomeSiftAdapter
            adapterRvSift.setList(it.featured)

            //课程列表
            val rvList = requireView().findViewById<RecyclerView>(R.id.rvList)
            val adapterList = rvList.adapter as RecommendHomeListAdapter
            adapterList.setList(it.is_index)
        }

        mViewModel.loadStatus.observe(this) {
            val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
            // The spinner shows only while the status is LOADING; any other status hides it,
            // including a failure.
            swipe.isRefreshing = (it == LoadStatus.LOADING)
        }

        // Each observer gets the shared MainVM and this fragment, and is tied to the fragment's
        // lifecycle rather than its view's.
        mainVM.bannerStatus.observe(this, BannerStatusObserver(mainVM, this))

        mainVM.navPosition.observe(this, NavPositionObserver(mainVM, this))

        mainVM.tabPosition.observe(this, TabPositionObserver(mainVM, this))
    }

    override fun onResume() {
        super.onResume()
        // Resume sets bannerStatus true whatever the scroll position, until the next scroll event
        // replaces it; pause sets it false.
        mainVM.bannerStatus.value = true
    }

    override fun onPause() {
        super.onPause()
        mainVM.bannerStatus.value = false
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<Banner<Any, RecommendBannerAdapter>>(R.id.banner)?.destroy()
    }

    private fun setBgColor(url: String?) {
        // Glide loads the url as a bitmap and passes it to BgColorTarget, which receives this
        // fragment.
        Glide.with(requireContext())
            .asBitmap()
            .load(url)
            .into(BgColorTarget(this))
    }
}
