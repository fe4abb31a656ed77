/*
 * Shows one course category as a banner header over a list of sub-category sections, loaded by
 * RecommendChildMainVM. onCreate reads the category id from the arguments, initView wires the
 * pull-to-refresh and the adapter, and both lazyLoadData and a swipe call requestCourseCategory
 * with that id. observe then feeds the view model's banner list into the header, its section list
 * into the adapter and its load status into the refresh spinner.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CourseTypeAdapter
import com.quaderix.zytC.adapter.RecommendChildMainAdapter
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.databinding.FragmentRecommendChildMainBinding
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity

private const val ARG_CATEGORY_ID = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 分类推荐页: the category's banner, then one section per sub-category with its header image and
 * first courses; pull to refresh.
 */
class RecommendChildMainFragment : BaseVmFragment<RecommendChildMainVM>() {
    /**
     * Null until layoutView inflates it; the binding getter asserts non-null, so any view access
     * before layoutView throws.
     */
    private var _binding: FragmentRecommendChildMainBinding? = null

    /**
     * The parent category, from the arguments.
     */
    private var categoryId = 0

    /**
     * Assigned in initView and read by the banner observer, so initView has to run before banner
     * data is delivered.
     */
    private lateinit var bannerView: View

    override fun layoutView(): View {
        _binding = FragmentRecommendChildMainBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when there are no arguments; getInt also gives 0 for a missing key.
        categoryId = arguments?.getInt(ARG_CATEGORY_ID) ?: 0
    }

    override fun initView() {
        val swipe = binding.root.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener { mViewModel.requestCourseCategory(categoryId) }
        bannerView = categoryBannerView()
        val rv = binding.root.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = RecommendChildMainAdapter().apply {
            setHeaderView(bannerView)
            // Set before any row is bound: each section's course list takes it on its first bind.
            setOnItemClickListener { adapter, _, position ->
                if (adapter is CourseTypeAdapter) {
                    // position counts data rows only, while the RecyclerView also counts the
                    // header, so the refresh adds headerLayoutCount: with one header, data item 2
                    // is row 3. The click count is raised on the item itself so that the rebind
                    // shows it.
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
        mViewModel.requestCourseCategory(categoryId)
    }

    override fun observe() {
        super.observe()
        mViewModel.bannerData.observe(viewLifecycleOwner, Observer {
            bannerView.setCategoryBanners(it)
        })
        mViewModel.categoryData.observe(viewLifecycleOwner, Observer {
            (binding.root.findViewById<RecyclerView>(R.id.rv).adapter as RecommendChildMainAdapter).setList(it)
        })
        mViewModel.loadStatus.observe(viewLifecycleOwner, Observer {
            // The spinner shows only while the status is LOADING; any other status hides it.
            binding.root.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = it == LoadStatus.LOADING
        })
    }
    private val binding get() = _binding!!

    companion object {
        @JvmStatic
        fun newInstance(categoryId: Int) =
            RecommendChildMainFragment().apply {
                // Kept in the arguments, which Android restores when it recreates the fragment.
                arguments = Bundle().apply {
                    putInt(ARG_CATEGORY_ID, categoryId)
                }
            }
    }
}
