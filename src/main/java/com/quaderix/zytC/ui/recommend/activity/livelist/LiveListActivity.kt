/*
 * Shows a paged list of live sessions from LiveListVM, with pull-to-refresh, automatic load-more,
 * a remind action on each row and a course detail screen opened on tap. initView sets up the
 * title, the swipe layout and the adapter listeners, then posts the first refresh. observe applies
 * the view model's list data and its three status streams to the adapter. A remind tap stores its
 * row index in remindPosition, and a later remindStatus success uses that index to mark the row as
 * reminded.
 */
package com.quaderix.zytC.ui.recommend.activity.livelist

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.LiveListAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_choiceness_list.*
import org.jetbrains.anko.backgroundColor

class LiveListActivity : BaseVmActivity<LiveListVM>() {
    // Position of the item whose remind button was tapped last
    private var remindPosition = -1

    /**
     * The setter ignores writes, so the layout stays fixed to this resource.
     */
    override var layoutId: Int
        get() = R.layout.activity_choiceness_list
        set(value) {}

    override fun getStateView(): View {
        // The swipe layout is the view whose loading, error and empty states showLayoutState
        // switches.
        return swipe
    }

    override fun onRetry() {
        mViewModel.refreshList()
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).setText(getString(R.string.wonderful_live))
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener {
            mViewModel.refreshList()
        }
        // Posting delays the first refresh until the swipe layout has been attached, so the
        // refreshing spinner set by the refreshStatus observer can show.
        swipe.post {
            mViewModel.refreshList()
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled (recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        val listAdapter = LiveListAdapter()
        // This lets a first page too short to fill the screen still trigger loadMoreList.
        listAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        listAdapter.loadMoreModule.isAutoLoadMore = true
        listAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.loadMoreList()
        })
        listAdapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            when(baseQuickAdapter){
                is LiveListAdapter -> {
                    when(view.id){
                        R.id.tvHint -> {
                            // The remind result carries no position, so the index is kept here.
                            // The success handler updates whatever row sits at this index when the
                            // result arrives.
                            remindPosition = position
                            mViewModel.remind(baseQuickAdapter.getItem(position).id)
                        }
                    }
                }
            }
        }
        listAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            when(baseQuickAdapter){
                is LiveListAdapter -> {
                    baseQuickAdapter.getItem(position).let{
                        CourseDetailActivity.start(this, it.id, it.name, true)
                        // The click count is raised locally and only this row is redrawn, so the
                        // new count shows without reloading the list.
                        it.clicks += 1
                        baseQuickAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        rv.adapter = listAdapter
    }

    override fun initData() {

    }

    override fun viewModelClass(): Class<LiveListVM> {
        return LiveListVM::class.java
    }

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this,  Observer{ list ->
            (rv.adapter as? LiveListAdapter)?.let{
                // A null or empty list clears the adapter and shows the default empty view instead
                // of leaving old rows.
                if(list.isNullOrEmpty()){
                    it.setList(null)
                    it.setEmptyView(getDefaultListEmptyView())
                } else{
                    it.setList(list)
                }
            }
        })
        mViewModel.refreshStatus.observe(this, Observer{ status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            (rv.adapter as? LiveListAdapter)?.let{
                // Load-more is on only after a successful refresh. It is off while a refresh loads
                // or after one fails, so paging never starts from a stale or failed first page.
                it.loadMoreModule?.isEnableLoadMore = status == LoadStatus.SUCCESS
            }
            showLayoutState(status)
        })
        // Maps each paging result to the footer state: completed, failed with retry, or no more
        // data. Other statuses leave the footer unchanged.
        mViewModel.loadMoreStatus.observe(this, Observer{
            (rv.adapter as? LiveListAdapter)?.let{ adapter ->
                when (it){
                    LoadStatus.SUCCESS -> {
                        adapter.loadMoreModule?.loadMoreComplete()
                    }
                    LoadStatus.ERROR -> {
                        adapter.loadMoreModule?.loadMoreFail()
                    }
                    LoadStatus.LOAD_MORE_END -> {
                        adapter.loadMoreModule?.loadMoreEnd()
                    }
                    else -> {}
                }
            }
        })
        mViewModel.remindStatus.observe(this, Observer {
            if(it == LoadStatus.SUCCESS){
                (rv.adapter as? LiveListAdapter)?.let{
                    // getItemOrNull gives null for the initial -1 or an index past the list's end.
                    // In that case a success changes nothing.
                    it.getItemOrNull(remindPosition)?.let { item ->
                        item.is_remind = 1
                        it.notifyItemChanged(remindPosition)
                    }
                }
            }
        })
    }
}
