/*
 * Drives the subscribe tab: a course banner above a paged course list, whose adapter also shows
 * study history. Pulls and the lazy first load call refreshList, and reaching the end of the list
 * calls loadMoreList. SubscribeVM answers through listData, bannerData, studyHistoryData and two
 * status streams. refreshStatus owns the spinner and gates load-more, while loadMoreStatus settles
 * the load-more footer. Banner pages and list rows both open CourseDetailActivity.
 */
package com.quaderix.zytC.ui.subscribe

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.SubscribeAdapter
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.loadImage
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import kotlinx.android.synthetic.main.fragment_subscribe.*

/**
 * 订阅
 */
class SubscribeFragment : BaseVmFragment<SubscribeVM>() {

    override var layoutId = R.layout.fragment_subscribe

    override fun viewModelClass() = SubscribeVM::class.java

    /**
     * The layout's banner, typed with the items it shows.
     */
    private fun banner() =
        requireView().findViewById<Banner<com.quaderix.zytC.model.Banner, BannerImageAdapter<com.quaderix.zytC.model.Banner>>>(R.id.banner)

    override fun initView() {
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener { mViewModel.refreshList() }

        //Banner轮播
        banner().apply {
            // The banner starts with no pages; bannerData later replaces them through setDatas.
            // The model Banner is written out in full because com.youth.banner.Banner holds the
            // short name in this file.
            setAdapter(object : BannerImageAdapter<com.quaderix.zytC.model.Banner>(listOf()) {
                override fun onBindView(holder: BannerImageHolder, data: com.quaderix.zytC.model.Banner, position: Int, size: Int) {
                    holder.imageView.loadImage(data.url)
                }
            })
            // The clicked page's model Banner is opened as a course by its id.
            setOnBannerListener { data, _ ->
                CourseDetailActivity.start(requireContext(), data.id)
            }
            // Tied to the view's lifecycle, so the banner's automatic looping follows the view
            // rather than the fragment.
            addBannerLifecycleObserver(viewLifecycleOwner)
        }

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = SubscribeAdapter().apply {
            loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
                // Called by the adapter's load-more module when the list is scrolled to its end
                // while load-more is enabled.
                mViewModel.loadMoreList()
            })
            setOnItemClickListener { _, _, position ->
                getItem(position).let { CourseDetailActivity.start(requireContext(), it.id, it.name) }
            }
        }
    }

    override fun initData() {
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        // initData is empty, so the first page is requested here.
        mViewModel.refreshList()
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            // Each listData value replaces the whole list. An empty answer shows the default empty
            // view without its button.
            listData.observe(viewLifecycleOwner, Observer {
                (rv.adapter as? SubscribeAdapter)?.run {
                    if (it.isNullOrEmpty()) {
                        setList(null)
                        setEmptyView(this@SubscribeFragment.getDefaultListEmptyView(showButton = false))
                    } else {
                        setList(it)
                    }
                }
            })
            bannerData.observe(viewLifecycleOwner, Observer {
                // banner() looks the view up through requireView on every call, which throws when
                // the fragment has no view. These observers only run while the view exists.
                banner().setDatas(it)
            })
            studyHistoryData.observe(viewLifecycleOwner, Observer {
                (rv.adapter as? SubscribeAdapter)?.setHistory(it)
            })
            refreshStatus.observe(viewLifecycleOwner, Observer {
                // Load-more is enabled only after a refresh succeeds.
                swipe.isRefreshing = it == LoadStatus.LOADING
                (rv.adapter as? SubscribeAdapter)?.loadMoreModule?.isEnableLoadMore = it == LoadStatus.SUCCESS
            })
            loadMoreStatus.observe(viewLifecycleOwner, Observer { loadStatus ->
                (rv.adapter as? SubscribeAdapter)?.loadMoreModule?.let {
                    // SUCCESS readies the footer for the next page, ERROR shows the failed footer,
                    // and LOAD_MORE_END marks the last page. LOADING and any other status leave
                    // the footer as it is.
                    when (loadStatus) {
                        LoadStatus.SUCCESS -> it.loadMoreComplete()
                        LoadStatus.ERROR -> it.loadMoreFail()
                        LoadStatus.LOAD_MORE_END -> it.loadMoreEnd()
                        else -> {
                        }
                    }
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            SubscribeFragment().apply {
                arguments = Bundle()
            }
    }
}
