/*
 * Runs the course search screen: hot and history keywords sit in flow layouts inside a scroll
 * view, and results fill a paged list below. Tapping a keyword or pressing the keyboard's search
 * key hides the history panel, shows the result list and the state layout, and hands the key to
 * SearchVM. SearchVM reports back through LiveData, which observe() wires to the adapters, to the
 * state layout and to the load-more footer. Hot keywords are requested once from initView(), and
 * further pages are requested through the result adapter's load-more listener.
 */
package com.quaderix.zytC.ui.recommend.activity.search

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.SearchAdapter
import com.quaderix.zytC.adapter.SearchResultListAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.FlowLayoutManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.hideSoftInput
import com.quaderix.zytC.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseVmActivity<SearchVM>() {


    // The layout never changes, so the setter ignores every assignment.
    override var layoutId: Int
        get() = R.layout.activity_search
        set(value) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The state layout stays hidden while the history panel shows, and requestSearch() makes
        // it visible again.
        layoutState?.visibility = View.GONE
    }

    override fun initData() {

    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorBackgroundWhite))
        tvCancel.setOnClickListener { onBackPressed() }
        //软键盘回车事件
        etInput.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput(v)
                // A search typed on the keyboard is always saved to history, and returning true
                // consumes the IME action.
                requestSearch(etInput.text.toString(), true)
                true
            } else {
                false
            }
        }

        //删除历史
        ivDelete.setOnClickListener { mViewModel.deleteAllHistory() }

        nsvHistory.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }

        rvHot.layoutManager = FlowLayoutManager(this, true)
        // With nested scrolling off, the flow list scrolls along with nsvHistory rather than on
        // its own.
        rvHot.isNestedScrollingEnabled = false
        rvHot.adapter = SearchAdapter(true).apply {
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                // A null key puts an empty string in the input, but requestSearch() still receives
                // the null.
                etInput.setText(item.key ?: "")
                requestSearch(item.key, true)
            }
        }

        rvHistory.layoutManager = FlowLayoutManager(this, true)
        rvHistory.isNestedScrollingEnabled = false
        rvHistory.adapter = SearchAdapter(false).apply {
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                etInput.setText(item.key ?: "")
                // Unlike hot keywords, a history key is searched with needSaveKey false.
                requestSearch(item.key, false)
            }
        }

        // The 160dp bottom padding is applied only if isFloatServiceRunning() is true when the
        // view is built, and it is not updated later.
        rvResult.updatePadding(bottom = if (isFloatServiceRunning()) dpToPx(160f).toInt() else 0)
        rvResult.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        rvResult.layoutManager = LinearLayoutManager(this)
        rvResult.adapter = SearchResultListAdapter().apply {
            // Load-more may fire even when the first page does not fill the screen, and it starts
            // by itself when the list reaches its end.
            loadMoreModule.isEnableLoadMoreIfNotFullPage = true
            loadMoreModule.isAutoLoadMore = true
            loadMoreModule.setOnLoadMoreListener {
                mViewModel.loadMoreSearchData()
            }
            setOnItemClickListener { adapter, _, position ->
                if (adapter is SearchResultListAdapter) {
                    adapter.getItem(position).run {
                        CourseDetailActivity.start(this@SearchActivity, id)
                        // Only the local item is changed: its clicks count goes up by one and the
                        // row is redrawn, so the view count updates without a reload.
                        clicks++
                        adapter.notifyItemChanged(position)  // 更新浏览量
                    }
                }

            }
        }
        mViewModel.requestHotData()
    }

    fun requestSearch(key: String?, needSaveKey: Boolean) {
        // Switches from the history panel to the results; nothing in this class switches back.
        if (nsvHistory.visibility == View.VISIBLE) nsvHistory.visibility = View.GONE
        if (rvResult.visibility == View.GONE) rvResult.visibility = View.VISIBLE
        if (layoutState?.visibility == View.GONE) layoutState?.visibility = View.VISIBLE
        mViewModel.requestSearch(key, needSaveKey)
    }

    // The base class places its loading, error and empty states over rvResult.
    override fun getStateView(): View {
        return rvResult
    }

    override fun onRetry() {
        super.onRetry()
        // A retry searches the current input text and saves it, even if the failed search came
        // from a history key.
        mViewModel.requestSearch(etInput.text.toString(), true)
    }

    override fun observe() {
        super.observe()
        mViewModel.hotData.observe(this, Observer {
            (rvHot.adapter as SearchAdapter).setList(it)
        })
        mViewModel.historyData.observe(this, Observer {
            (rvHistory.adapter as SearchAdapter).setList(it)
        })
        mViewModel.searchStatus.observe(this, Observer {
            showLayoutState(it)
        })
        // Load-more statuses map onto the footer states, and any other status leaves the footer
        // unchanged.
        mViewModel.loadMoreSearchStatus.observe(this, Observer {
            (rvResult.adapter as SearchResultListAdapter).loadMoreModule.run {
                when (it) {
                    LoadStatus.SUCCESS -> loadMoreComplete()
                    LoadStatus.ERROR -> loadMoreFail()
                    LoadStatus.LOAD_MORE_END -> loadMoreEnd()
                    else -> {}
                }
            }
        })
        mViewModel.searchData.observe(this, Observer {
            (rvResult.adapter as SearchResultListAdapter).run {
                // Null and empty results both clear the list and show the default empty view.
                if (it == null || it.isEmpty()) {
                    setList(null)
                    setEmptyView(getDefaultListEmptyView())
                } else {
                    setList(it)
                }
            }
        })
    }

    override fun viewModelClass(): Class<SearchVM> {
        // The base class uses this class to create mViewModel.
        return SearchVM::class.java
    }
}
