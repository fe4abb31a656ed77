/*
 * Shows a paged list of score entries with pull-to-refresh and scroll-triggered load-more, driven
 * by ScoreDetailListVM. initView wires the swipe gesture and the adapter's load-more listener to
 * the view model's refreshList and loadMoreList, and lazyLoadData starts the first refresh.
 * observe then turns the view model's three LiveData values into adapter contents, the refresh
 * spinner and the load-more footer state.
 */
package com.quaderix.zytC.ui.mine.fragment.score

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.ScoreDetailAdapter
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.http.LoadStatus
import kotlinx.android.synthetic.main.fragment_score_detail_list.*

class ScoreDetailListFragment : BaseVmFragment<ScoreDetailListVM>() {




    companion object {
        @JvmStatic
        fun newInstance(
        ): ScoreDetailListFragment {
            return ScoreDetailListFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }


    override var layoutId = R.layout.fragment_score_detail_list

    override fun viewModelClass(): Class<ScoreDetailListVM> = ScoreDetailListVM::class.java

    override fun initData() {
    }

    override fun initView() {
        rv.run {
            swipe.setColorSchemeColors(Color.RED,Color.YELLOW,Color.GREEN)
            swipe.setOnRefreshListener { mViewModel.refreshList() }


            addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Every scroll event passes its offsets to onShowFloatChange.
                    onShowFloatChange(recyclerView, dx, dy)
                }
            })
            layoutManager = LinearLayoutManager(requireContext())
            // The observers below reach the adapter through rv.adapter as? ScoreDetailAdapter, so
            // they depend on this adapter being installed before any data arrives.
            adapter = ScoreDetailAdapter().apply { loadMoreModule.setOnLoadMoreListener { mViewModel.loadMoreList() } }
        }
    }


    // The first request is made here rather than in initData, so the list loads only when the
    // fragment's lazy load runs.
    override fun lazyLoadData() {
        super.lazyLoadData()
        mViewModel.refreshList()
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            listData.observe(this@ScoreDetailListFragment) {
                val adapter = rv.adapter as? ScoreDetailAdapter
                adapter?.run {
                    // A null or empty list clears old items and shows the default empty view, so a
                    // refresh that returns nothing does not leave stale rows.
                    if (it.isNullOrEmpty()) {
                        setList(null)
                        setEmptyView(this@ScoreDetailListFragment.getDefaultListEmptyView())
                    } else {
                        setList(it)
                    }
                }
            }
            refreshStatus.observe(this@ScoreDetailListFragment) {
                swipe.isRefreshing = it == LoadStatus.LOADING
                (rv.adapter as? ScoreDetailAdapter)?.loadMoreModule?.isEnableLoadMore = it == LoadStatus.SUCCESS
            }
            loadMoreStatus.observe(this@ScoreDetailListFragment) { loadStatus ->
                (rv.adapter as? ScoreDetailAdapter)?.loadMoreModule?.let {
                    // LOAD_MORE_END shows the end footer and stops further load-more calls;
                    // LOADING and any other state leave the footer unchanged.
                    when (loadStatus) {
                        LoadStatus.SUCCESS -> it.loadMoreComplete()
                        LoadStatus.ERROR -> it.loadMoreFail()
                        LoadStatus.LOAD_MORE_END -> it.loadMoreEnd()
                        else -> {
                        }
                    }
                }
            }
        }

    }

}
