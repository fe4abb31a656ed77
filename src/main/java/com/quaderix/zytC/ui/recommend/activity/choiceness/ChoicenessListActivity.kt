/*
 * Shows the featured courses as a paged list driven by ChoicenessListVM. Paging follows the shared
 * pattern: a posted first refresh, pull-to-refresh, and automatic load-more enabled only after a
 * successful refresh. Footer states are driven by loadMoreStatus. Tapping a course opens
 * CourseDetailActivity and raises that row's click count on screen at once.
 */
package com.quaderix.zytC.ui.recommend.activity.choiceness

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.ChoicenessListAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_choiceness_list.*
import org.jetbrains.anko.backgroundColor

/**
 * 精选课程: the featured courses, with pull-to-refresh and load-more.
 */
class ChoicenessListActivity : BaseVmActivity<ChoicenessListVM>() {

    /**
     * The setter ignores its value, so the layout stays fixed.
     */
    override var layoutId: Int
        get() = R.layout.activity_choiceness_list
        set(value) {}

    /**
     * The swipe layout is the view the base class's showLayoutState acts on.
     */
    override fun getStateView(): View {
        return swipe
    }

    /**
     * Retry reloads from the first page.
     */
    override fun onRetry() {
        // A retry after an error starts again from the first page.
        super.onRetry()
        mViewModel.refreshList()
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.course_sift)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        // Pulling always restarts from page one; refreshStatus turns the spinner off when it ends.
        swipe.setOnRefreshListener {
            mViewModel.refreshList()
        }
        // Posted so the first load runs after the current setup has finished.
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
        val listAdapter = ChoicenessListAdapter()
        // Load-more may fire even when the first page is shorter than the screen. It triggers by
        // itself when the footer is reached.
        listAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        listAdapter.loadMoreModule.isAutoLoadMore = true
        listAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.loadMoreList()
        })
        // The adapter itself is checked before getItem so the item has its concrete type.
        listAdapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            if (baseQuickAdapter is ChoicenessListAdapter) {
                baseQuickAdapter.getItem(position).let {
                    CourseDetailActivity.start(this, it.id)
                    // Only the loaded row changes, e.g. 41 clicks shows 42 at once. The next
                    // listData value replaces it with whatever the view model then holds.
                    it.clicks += 1
                    baseQuickAdapter.notifyItemChanged(position)
                }
            }
        }
        rv.adapter = listAdapter
    }

    override fun initData() {

    }

    override fun viewModelClass(): Class<ChoicenessListVM> {
        return ChoicenessListVM::class.java
    }

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this, Observer { list ->
            (rv.adapter as? ChoicenessListAdapter)?.let {
                // A null or empty list clears the rows and shows the empty view; otherwise setList
                // replaces all rows with the list.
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
            (rv.adapter as? ChoicenessListAdapter)?.let {
                // Load-more is on only while the latest refresh succeeded, so no later page is
                // requested on top of a failed or loading first page.
                it.loadMoreModule.isEnableLoadMore = status == LoadStatus.SUCCESS
            }
            // Every status also goes to the base class to switch between loading, error and
            // content.
            showLayoutState(status)
        })
        mViewModel.loadMoreStatus.observe(this, Observer {
            (rv.adapter as? ChoicenessListAdapter)?.let { adapter ->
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
