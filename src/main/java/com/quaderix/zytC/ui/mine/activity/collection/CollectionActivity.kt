/*
 * Shows the user's collected courses as a paged list with pull-to-refresh. initView connects the
 * swipe layout and the adapter's load-more footer to CollectionListVM's refreshList and
 * loadMoreList. observe feeds the view model's results back: listData replaces the adapter rows,
 * refreshStatus drives the spinner, the load-more switch and the page state, and loadMoreStatus
 * settles the footer. A bus event reporting a changed collection status reloads from the first
 * page, so the list stays in step with the course detail page.
 */
package com.quaderix.zytC.ui.mine.activity.collection

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quaderix.zytC.Constant
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CollectionListAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_collection.*
import org.jetbrains.anko.backgroundColor

/**
 * 我的收藏
 */
class CollectionActivity : BaseVmActivity<CollectionListVM>() {

    /**
     * The setter ignores its argument, so the layout is always activity_collection.
     */
    override var layoutId: Int
        get() = R.layout.activity_collection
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
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.my_collection)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener {
            mViewModel.refreshList()
        }
        // Posting defers the first load to the view's message queue, so it runs after this setup
        // pass rather than during it.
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
        val adapter = CollectionListAdapter()
        // Load-more may fire even when the first page does not fill the screen. With auto
        // load-more on, the request starts as soon as the footer comes into view, without a tap.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.loadMoreList()
        })
        // Rows are looked up by adapter position, so the id comes from the list that setList last
        // installed.
        adapter.setOnItemClickListener { _, _, position ->
            CourseDetailActivity.start(this, adapter.getItem(position).id)
        }
        rv.adapter = adapter
    }

    override fun initData() {
    }

    override fun viewModelClass(): Class<CollectionListVM> = CollectionListVM::class.java

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this, Observer { list ->
            (rv.adapter as? CollectionListAdapter)?.let {
                // An empty first page clears old rows and shows the empty view.
                if (list.isNullOrEmpty()) {
                    // A null list takes this branch as well as an empty one.
                    it.setList(null)
                    it.setEmptyView(getDefaultListEmptyView(desc = getString(R.string.empty_collection_desc)))
                } else {
                    it.setList(list)
                }
            }
        })
        // While the status is LOADING the flag is false, so a pull-to-refresh also stops page
        // requests until it succeeds. An ERROR leaves load-more off.
        mViewModel.refreshStatus.observe(this, Observer { status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            // Load-more starts only after a successful first page.
            (rv.adapter as? CollectionListAdapter)?.loadMoreModule?.isEnableLoadMore = status == LoadStatus.SUCCESS
            showLayoutState(status)
        })
        mViewModel.loadMoreStatus.observe(this, Observer { status ->
            (rv.adapter as? CollectionListAdapter)?.loadMoreModule?.let {
                // SUCCESS re-arms the footer for the next page, ERROR puts it in its failed state,
                // and LOAD_MORE_END stops further requests. LOADING and any other status leave the
                // footer as it is.
                when (status) {
                    LoadStatus.SUCCESS -> it.loadMoreComplete()
                    LoadStatus.ERROR -> it.loadMoreFail()
                    LoadStatus.LOAD_MORE_END -> it.loadMoreEnd()
                    else -> {
                    }
                }
            }
        })
        // Collecting or uncollecting a course on its detail page reloads the list.
        LiveEventBus.get(Constant.EVENT_COLLECTION_STATUS_CHANGE, Boolean::class.javaObjectType).observe(this, Observer {
            // The event's Boolean value is ignored; any post reloads the first page.
            mViewModel.refreshList()
        })
    }
}
