/*
 * Lists one sub-category's courses under a banner header, using RecommendChildOtherVM for data. A
 * swipe and lazyLoadData call refreshList, while the adapter's load-more module calls loadMoreList
 * when the end of the list is reached. observe routes courseData into the adapter or an empty
 * view, refreshStatus into the spinner and the load-more switch, and loadMoreStatus into the
 * load-more footer.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CourseTypeAdapter
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.databinding.FragmentRecommendChildOtherBinding
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity

private const val ARG_CATEGORY_ID = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 子分类课程列表: the sub-category's banner over its courses, with pull-to-refresh and load-more.
 */
class RecommendChildOtherFragment : BaseVmFragment<RecommendChildOtherVM>() {
    private var _binding: FragmentRecommendChildOtherBinding? = null

    /**
     * The sub-category, from the arguments.
     */
    private var categoryId = 0

    private lateinit var bannerView: View

    override fun layoutView(): View {
        _binding = FragmentRecommendChildOtherBinding.inflate(layoutInflater)
        return binding.root

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when the fragment has no arguments.
        categoryId = arguments?.getInt(ARG_CATEGORY_ID) ?: 0
    }

    override fun initView() {
        val swipe = binding.root.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener { mViewModel.refreshList(categoryId) }
        bannerView = categoryBannerView()
        val rv = binding.root.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = CourseTypeAdapter().apply {
            setHeaderView(bannerView)
            // Lets load-more trigger even when the first page does not fill the screen.
            loadMoreModule.isEnableLoadMoreIfNotFullPage = true
            loadMoreModule.isAutoLoadMore = true
            loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
                mViewModel.loadMoreList(categoryId)
            })
            setOnItemClickListener { adapter, _, position ->
                if (adapter is CourseTypeAdapter) {
                    // position excludes the header, so headerLayoutCount is added back for the
                    // notify: with one header, data item 0 is row 1.
                    val data = adapter.getItem(position)
                    CourseDetailActivity.start(requireContext(), data.id)
                    data.clicks++
                    adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                }
            }
        }
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        mViewModel.refreshList(categoryId)
    }

    override fun observe() {
        super.observe()
        // Looked up once; initView must already have set the adapter, or this cast of a null
        // adapter throws.
        val adapter = binding.root.findViewById<RecyclerView>(R.id.rv).adapter as CourseTypeAdapter
        mViewModel.bannerData.observe(viewLifecycleOwner, Observer {
            bannerView.setCategoryBanners(it)
        })
        mViewModel.courseData.observe(viewLifecycleOwner, Observer {
            // A null or empty list clears the rows and shows the default empty view, so a refresh
            // that returns nothing does not leave old courses on screen.
            if (it.isNullOrEmpty()) {
                adapter.setList(null)
                adapter.setEmptyView(getDefaultListEmptyView())
            } else {
                adapter.setList(it)
            }
        })
        mViewModel.refreshStatus.observe(viewLifecycleOwner, Observer {
            binding.root.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = it == LoadStatus.LOADING
            // Load-more stays off while a refresh is loading or after it failed, and is switched
            // on only by a successful refresh, so the load-more listener cannot fire during a
            // refresh.
            adapter.loadMoreModule.isEnableLoadMore = it == LoadStatus.SUCCESS
        })
        mViewModel.loadMoreStatus.observe(viewLifecycleOwner, Observer {
            // Maps each paging outcome onto the footer: SUCCESS ends its spinner, ERROR shows the
            // failure state and LOAD_MORE_END marks that no further pages follow; other statuses
            // leave it as it is.
            when (it) {
                LoadStatus.SUCCESS -> adapter.loadMoreModule.loadMoreComplete()
                LoadStatus.ERROR -> adapter.loadMoreModule.loadMoreFail()
                LoadStatus.LOAD_MORE_END -> adapter.loadMoreModule.loadMoreEnd()
                else -> {}
            }
        })
    }

    /**
     * Throws if read before layoutView has inflated the layout.
     */
    private val binding get() = _binding!!

    companion object {
        @JvmStatic
        fun newInstance(categoryId: Int) =
                RecommendChildOtherFragment().apply {
                    // The id is stored in the arguments Bundle under ARG_CATEGORY_ID, which Android
                    // restores when it recreates the fragment.
                    arguments = Bundle().apply {
                        putInt(ARG_CATEGORY_ID, categoryId)
                    }
                }
    }
}
