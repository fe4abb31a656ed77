/*
 * Shared screen for one category of messages, loaded page by page. A subclass chooses the category
 * through msgType and supplies the title, the empty text, the adapter, and toItems, which maps the
 * server's MsgInfo rows to the adapter's item type T. Every request to MsgListVM carries msgType.
 * The observers in observe send the results back to the adapter that initView creates.
 */
package com.quaderix.zytC.ui.mine.activity.message

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.MsgInfo
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_msg_list.*
import org.jetbrains.anko.backgroundColor

/**
 * 介绍：一类消息的列表（通知、评论、订阅），分页加载
 */
abstract class MsgListActivity<T> : BaseVmActivity<MsgListVM>() {
    /** MsgListVM.MSG_TYPE_* */
    abstract val msgType: Int
    /**
     * String resource for the title bar.
     */
    abstract val titleRes: Int
    /**
     * String resource for the text under the empty-list image.
     */
    abstract val emptyDescRes: Int
    /**
     * Called once from initView; the adapter it returns becomes rv.adapter, which listAdapter
     * reads back.
     */
    abstract fun createAdapter(): BaseQuickAdapter<T, BaseViewHolder>
    /**
     * Runs on every listData update before setList, so the whole received list is mapped each
     * time.
     */
    abstract fun toItems(list: List<MsgInfo>): List<T>

    override var layoutId: Int
        get() = R.layout.activity_msg_list
        set(value) {}

    override fun getStateView(): View {
        return swipe
    }

    /**
     * Retry reloads from the first page.
     */
    override fun onRetry() {
        mViewModel.refreshList(msgType)
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.backgroundColor = color(R.color.colorWhite)
        // The title is set on tvTitle directly from titleRes.
        tvTitle.setText(titleRes)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener {
            mViewModel.refreshList(msgType)
        }
        // Posting defers the first load until after this setup pass. It uses the msgType the
        // subclass declares as a constant.
        swipe.post {
            mViewModel.refreshList(msgType)
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        val adapter = createAdapter()
        // Load-more may fire before the first page fills the screen, and it starts on its own when
        // the footer comes into view.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.loadMoreList(msgType)
        })
        rv.adapter = adapter
    }

    override fun initData() {
    }

    override fun viewModelClass(): Class<MsgListVM> = MsgListVM::class.java

    /**
     * Because T is erased, the cast is checked only against BaseQuickAdapter. It yields null
     * before rv.adapter is set, and each observer then does nothing.
     */
    @Suppress("UNCHECKED_CAST")
    private val listAdapter get() = rv.adapter as? BaseQuickAdapter<T, BaseViewHolder>

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this, Observer { list ->
            listAdapter?.let {
                // An empty first page clears old rows and shows the empty view.
                if (list.isNullOrEmpty()) {
                    it.setList(null)
                    it.setEmptyView(
                        getDefaultListEmptyView(
                            R.mipmap.img_empty_msg,
                            R.mipmap.img_empty_msg_night,
                            desc = getString(emptyDescRes)
                        )
                    )
                } else {
                    // For the notification and subscribe screens toItems returns the list
                    // unchanged.
                    it.setList(toItems(list))
                }
            }
        })
        // While the status is LOADING, load-more is switched off, so pull-to-refresh and page
        // requests do not run together.
        mViewModel.refreshStatus.observe(this, Observer { status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            // Load-more starts only after a successful first page.
            listAdapter?.loadMoreModule?.isEnableLoadMore = status == LoadStatus.SUCCESS
            showLayoutState(status)
        })
        mViewModel.loadMoreStatus.observe(this, Observer { status ->
            listAdapter?.loadMoreModule?.let {
                // SUCCESS re-arms the footer, ERROR marks it failed and LOAD_MORE_END stops
                // paging. LOADING and any other status leave the footer unchanged.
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
