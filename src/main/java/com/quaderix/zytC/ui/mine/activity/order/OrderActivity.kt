/*
 * Shows the user's orders as a paged list with pull-to-refresh. initView connects the swipe layout
 * and the adapter's load-more footer to OrderListVM's refreshList and loadMoreList. observe
 * applies the results: listData replaces the rows, refreshStatus drives the spinner, the load-more
 * switch and the page state, and loadMoreStatus settles the footer. A child-view click on an order
 * opens the matching course detail.
 */
package com.quaderix.zytC.ui.mine.activity.order

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.OrderAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_order.*
import org.jetbrains.anko.backgroundColor

/**
 * 我的订单
 */
class OrderActivity : BaseVmActivity<OrderListVM>() {

    /**
     * The setter ignores its argument, so the layout is always activity_order.
     */
    override var layoutId: Int
        get() = R.layout.activity_order
        set(value) {}

    /**
     * The swipe layout is handed to the base class as the view that load states are shown over.
     */
    override fun getStateView(): View {
        return swipe
    }

    /**
     * Retry reloads from the first page.
     */
    override fun onRetry() {
        super.onRetry()
        mViewModel.refreshList()
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.my_order)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener {
            mViewModel.refreshList()
        }
        // Posting defers the first load to the view's message queue, after this setup pass.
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
        val adapter = OrderAdapter()
        // Load-more may fire even when the first page does not fill the screen. With auto
        // load-more on, it starts as soon as the footer comes into view.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.loadMoreList()
        })
        // The detail action opens the ordered course or live.
        adapter.setOnItemChildClickListener { _, _, position ->
            val order = adapter.getItem(position)
            // live_online of 1 passes true, and any other value passes false. The handler ignores
            // which child was clicked, so every child click the adapter registers opens the same
            // detail.
            CourseDetailActivity.start(this, order.c_id, order.name, order.live_online == 1)
        }
        rv.adapter = adapter
    }

    override fun initData() {
    }

    override fun viewModelClass(): Class<OrderListVM> = OrderListVM::class.java

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this, Observer { list ->
            (rv.adapter as? OrderAdapter)?.let {
                // An empty first page clears old rows and shows the empty view.
                if (list.isNullOrEmpty()) {
                    // A null list takes this branch as well as an empty one.
                    it.setList(null)
                    it.setEmptyView(getDefaultListEmptyView(desc = getString(R.string.empty_order_desc)))
                } else {
                    it.setList(list)
                }
            }
        })
        // During LOADING load-more is switched off, so a pull-to-refresh stops page requests until
        // it succeeds; ERROR also leaves load-more off.
        mViewModel.refreshStatus.observe(this, Observer { status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            // Load-more starts only after a successful first page.
            (rv.adapter as? OrderAdapter)?.loadMoreModule?.isEnableLoadMore = status == LoadStatus.SUCCESS
            showLayoutState(status)
        })
        mViewModel.loadMoreStatus.observe(this, Observer { status ->
            (rv.adapter as? OrderAdapter)?.loadMoreModule?.let {
                // SUCCESS re-arms the footer for the next page, ERROR marks it failed, and
                // LOAD_MORE_END stops paging. LOADING and any other status are ignored.
                when (status) {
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
