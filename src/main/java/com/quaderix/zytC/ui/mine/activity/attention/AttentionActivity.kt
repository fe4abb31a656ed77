/*
 * Shows the user's followed list in a pull-to-refresh RecyclerView and lets them open a row's
 * detail page or cancel a follow. The list is loaded by AttentionVM.requestData, which runs on
 * first display, on pull-to-refresh, on retry, after a successful cancel and when a true
 * subscription-change event arrives on LiveEventBus. Results come back through the view model's
 * LiveData: listData fills the adapter or shows an empty view, and listStatus drives the refresh
 * spinner and the layout state. Canceling a follow goes through a confirm dialog whose confirm
 * button calls requestCancelAttention.
 */
package com.quaderix.zytC.ui.mine.activity.attention

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.AttentionAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.dialog.AttentionCancelDialog
import com.quaderix.zytC.ui.dialog.OnAttentionCancelListener
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color

/**
 * 关注列表
 */
class AttentionActivity : BaseVmActivity<AttentionVM>() {
    override var layoutId = R.layout.activity_attention


    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        // The back icon comes from getBackIconResource, and tapping it runs onBackPressed.
        findViewById<View>(R.id.ilTitle).findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        findViewById<View>(R.id.ilTitle).setBackgroundColor(color(R.color.colorWhite))
        findViewById<View>(R.id.ilTitle).findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.ilTitle).findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.my_attention)
        findViewById<SwipeRefreshLayout>(R.id.swipe).apply {
            setColorSchemeColors(
                Color.RED, Color.YELLOW, Color.GREEN
            )
            setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                mViewModel.requestData()
            })
            // post queues the first load on the view's message queue, so it runs after initView
            // has finished.
            post { mViewModel.requestData() }
        }
        findViewById<RecyclerView>(R.id.rv).apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Every scroll delta is passed on to onShowFloatChange.
                    onShowFloatChange(recyclerView, dx, dy)
                }
            })
            layoutManager = LinearLayoutManager(this@AttentionActivity)
            adapter = AttentionAdapter().apply {
                // A click on any child view that AttentionAdapter registers opens the cancel
                // dialog for that row's id.
                setOnItemChildClickListener(object : OnItemChildClickListener{
                    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        // The type check gives typed access to getItem, because the listener
                        // receives the adapter as BaseQuickAdapter<*, *>.
                        if (adapter is AttentionAdapter) {
                            showCancelDialog(adapter.getItem(position).id)
                        }
                    }
                })
                setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        if (adapter is AttentionAdapter) {
                            val data = adapter.getItem(position)
                            // A tap on the row itself opens the teacher detail page for the same
                            // id.
                            TeacherDetailActivity.start(this@AttentionActivity, data.id)
                        }

                    }
                })

            }
        }
    }

    override fun onRetry() {
        super.onRetry()
        mViewModel.requestData()
    }

    /**
     * The swipe layout is the view that the base class is given for showing load states.
     */
    override fun getStateView(): View? = findViewById<SwipeRefreshLayout>(R.id.swipe)

    override fun initData() {

    }

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this, Observer {
            findViewById<RecyclerView>(R.id.rv).adapter.let { adapter ->
                adapter as AttentionAdapter
                // Both null and an empty list clear the adapter and show the empty-state view. For
                // example, a response of [] calls setList(null) and then shows the empty image and
                // description.
                if (it.isNullOrEmpty()) {
                    adapter.setList(null)
                    adapter.setEmptyView(
                        getDefaultListEmptyView(
                            R.mipmap.img_empty_focus,
                            R.mipmap.img_empty_focus_night,
                            desc = getString(R.string.empty_attention_desc)
                        )
                    )
                } else {
                    adapter.setList(it)
                }
            }
        })
        mViewModel.listStatus.observe(this, Observer {
            // The spinner shows only while the status is LOADING, and any other status hides it.
            findViewById<SwipeRefreshLayout>(R.id.swipe).run { isRefreshing = it == LoadStatus.LOADING }
            showLayoutState(it)
        })
        // A successful cancel reloads the list.
        mViewModel.cancelStatus.observe(this, Observer {
            //重新刷新列表
            if (it == LoadStatus.SUCCESS) mViewModel.requestData()
        })
        // The event carries a Boolean. Only true reloads the list, and false is ignored.
        LiveEventBus.get("event_subscribe_status_change", Boolean::class.javaObjectType).observe(this, Observer {
            if (it) {
                mViewModel.requestData()
            }
        })
    }

    /**
     * The id may be null and is passed unchanged to the cancel request.
     */
    private fun showCancelDialog(id: Int?) {
        AttentionCancelDialog.newInstance(object : OnAttentionCancelListener {
            override fun onConfirm() {
                mViewModel.requestCancelAttention(id)
            }

            // Choosing cancel sends no request and leaves the list as it is.
            override fun onCancel() {

            }
        }).apply {
            setStyle(
                DialogFragment.STYLE_NORMAL,
                R.style.MyCustomDialogStyle
            )
            // The dialog is shown with the activity's simple class name as its fragment tag.
            show(supportFragmentManager, AttentionActivity::class.simpleName)
        }
    }

    override fun viewModelClass(): Class<AttentionVM> = AttentionVM::class.java
}
