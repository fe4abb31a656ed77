/*
 * Shows the free courses as a paged list driven by FreeListVM, using the featured list's layout.
 * initView ties pull-to-refresh, a posted first refresh and automatic load-more to refreshList and
 * loadMoreList. observe sends the list, refresh status and load-more status back to the adapter,
 * spinner, footer and page state. A tap opens the course's detail page and bumps that row's click
 * count locally.
 */
package com.quaderix.zytC.ui.recommend.activity.free

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.FreeListAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_choiceness_list.*
import org.jetbrains.anko.backgroundColor

/**
 * 免费专区: the free courses, with pull-to-refresh and load-more.
 */
class FreeListActivity : BaseVmActivity<FreeListVM>() {

    /**
     * The layout is shared with the featured list; the setter does nothing.
     */
    override var layoutId: Int
        get() = R.layout.activity_choiceness_list
        set(value) {}

    /**
     * The base class is handed the swipe layout as the view its state display applies to.
     */
    override fun getStateView(): View {
        return swipe
    }

    /**
     * Retry reloads from the first page.
     */
    override fun onRetry() {
        // Retrying reloads from the first page.
        super.onRetry()
        mViewModel.refreshList()
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.free_zone)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        // A pull reloads page one; the refreshStatus observer ends the spinner.
        swipe.setOnRefreshListener {
            mViewModel.refreshList()
        }
        // Queued so the first load begins after the setup work in progress is done.
        swipe.post {
            mViewModel.refreshList()
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        val listAdapter = FreeListAdapter()
        // Load-more may fire on a short first page. It fires automatically once the footer shows.
        listAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        listAdapter.loadMoreModule.isAutoLoadMore = true
        listAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.loadMoreList()
        })
        // The type check on the adapter gives getItem the concrete item type.
        listAdapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            if (baseQuickAdapter is FreeListAdapter) {
                baseQuickAdapter.getItem(position).let {
                    CourseDetailActivity.start(this, it.id)
                    // The count rises only in the in-memory item, e.g. from 7 to 7 + 1 = 8, and
                    // notifyItemChanged redraws just that row. A later listData value replaces it.
                    it.clicks += 1
                    baseQuickAdapter.notifyItemChanged(position)
                }
            }
        }
        rv.adapter = listAdapter
    }

    override fun initData() {

    }

    override fun viewModelClass(): Class<FreeListVM> {
        return FreeListVM::class.java
    }

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this, Observer { list ->
            (rv.adapter as? FreeListAdapter)?.let {
                // Null or empty clears the rows and shows the empty view; any other list replaces
                // all rows.
                if (list.isNullOrEmpty()) {
                    it.setList(null)
                    it.setEmptyView(getDefaultListEmptyView())
                } else {
                    it.setList(list)
                }
            }
        })
        mViewModel.refreshStatus.observe(this, Observer { status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            (rv.adapter as? FreeListAdapter)?.let {
                // Load-more is enabled only after a successful refresh, and it is switched off
                // while loading or after an error.
                it.loadMoreModule.isEnableLoadMore = status == LoadStatus.SUCCESS
            }
            // The base class also receives every status for its loading, error and content views.
            showLayoutState(status)
        })
        mViewModel.loadMoreStatus.observe(this, Observer {
            (rv.adapter as? FreeListAdapter)?.let { adapter ->
                when (it) {
                    LoadStatus.SUCCESS -> adapter.loadMoreModule.loadMoreComplete()
                    LoadStatus.ERROR -> adapter.loadMoreModule.loadMoreFail()
                    LoadStatus.LOAD_MORE_END -> adapter.loadMoreModule.loadMoreEnd()
                    else -> {}
                }
            }
        })
    }
}
