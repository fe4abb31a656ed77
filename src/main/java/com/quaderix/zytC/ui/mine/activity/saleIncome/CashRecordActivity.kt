/*
 * Shows the cash-withdrawal records as a paged list with pull-to-refresh. initView connects the
 * swipe layout and the adapter's load-more footer to CashRecordVM's refreshList and loadMoreList.
 * observe applies the results: listData replaces the rows, refreshStatus drives the spinner, the
 * load-more switch and the page state, and loadMoreStatus settles the footer. Rows have no click
 * handling.
 */
package com.quaderix.zytC.ui.mine.activity.saleIncome

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CashRecordAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_cash_record.*
import org.jetbrains.anko.backgroundColor

/**
 * 介绍：提现记录
 */
class CashRecordActivity : BaseVmActivity<CashRecordVM>() {

    /**
     * The setter ignores its argument, so the layout is always activity_cash_record.
     */
    override var layoutId: Int
        get() = R.layout.activity_cash_record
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
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.cash_record)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener {
            mViewModel.refreshList()
        }
        // Posting defers the first load until after this setup pass.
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
        val adapter = CashRecordAdapter()
        // Load-more may run before the first page fills the screen, and it starts by itself when
        // the footer comes into view.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.loadMoreList()
        })
        rv.adapter = adapter
    }

    override fun initData() {
    }

    override fun viewModelClass(): Class<CashRecordVM> = CashRecordVM::class.java

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this, Observer { list ->
            (rv.adapter as? CashRecordAdapter)?.let {
                // An empty first page clears old rows and shows the empty view.
                if (list.isNullOrEmpty()) {
                    // A null list takes this branch too. The empty view uses the default
                    // arguments, with no description text.
                    it.setList(null)
                    it.setEmptyView(getDefaultListEmptyView())
                } else {
                    it.setList(list)
                }
            }
        })
        // LOADING turns load-more off, so a refresh and a page request never overlap. Only SUCCESS
        // turns it back on.
        mViewModel.refreshStatus.observe(this, Observer { status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            // Load-more starts only after a successful first page.
            (rv.adapter as? CashRecordAdapter)?.loadMoreModule?.isEnableLoadMore = status == LoadStatus.SUCCESS
            showLayoutState(status)
        })
        mViewModel.loadMoreStatus.observe(this, Observer { status ->
            (rv.adapter as? CashRecordAdapter)?.loadMoreModule?.let {
                // SUCCESS re-arms the footer, ERROR marks it failed and LOAD_MORE_END ends paging.
                // Other statuses, such as LOADING, change nothing.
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
