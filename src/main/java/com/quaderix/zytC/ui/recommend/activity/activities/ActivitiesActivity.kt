/*
 * Loads the activity zone in one unpaged request, ActivitiesListVM.requestData, whose single
 * result carries both the avatar users and the courses. The avatars live in their own horizontal
 * list inside a header view that sits above the course list. observe fills both lists from that
 * one value, hiding the header when there are no users. Tapping a course opens its detail page.
 * The course adapter's countdown timers are cancelled in onDestroy.
 */
package com.quaderix.zytC.ui.recommend.activity.activities

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.ActivitiesAvatarAdapter
import com.quaderix.zytC.adapter.ActivitiesLimitItemAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_choiceness_list.*
import org.jetbrains.anko.backgroundColor

/**
 * 活动专区: the courses on offer, each counting down to the end of its activity, under a row of
 * avatars of the users leading the open group buys.
 */
class ActivitiesActivity : BaseVmActivity<ActivitiesListVM>() {

    /**
     * Shares its layout with the featured list; the setter ignores its value.
     */
    override var layoutId: Int
        get() = R.layout.activity_choiceness_list
        set(value) {}

    /**
     * The avatar row, the list's header.
     */
    private lateinit var avatarView: View

    /**
     * The swipe layout is given to the base class as the view whose state showLayoutState sets.
     */
    override fun getStateView(): View {
        return swipe
    }

    /**
     * A retry repeats the whole single request, users and courses together.
     */
    override fun onRetry() {
        super.onRetry()
        mViewModel.requestData()
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.activities_zone)
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener {
            mViewModel.requestData()
        }
        // Queued on the swipe layout so the first request starts after the current setup has
        // finished.
        swipe.post {
            mViewModel.requestData()
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        // Inflated without a parent, so it is attached only when setHeaderView adds it to the
        // course list.
        avatarView = layoutInflater.inflate(R.layout.item_activities, null)
        // This rv is the header's own horizontal list, found inside avatarView, and not the
        // activity's rv.
        avatarView.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@ActivitiesActivity, RecyclerView.HORIZONTAL, false)
            adapter = ActivitiesAvatarAdapter()
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = ActivitiesLimitItemAdapter().apply {
            // The header stays in the adapter for good; observe hides it by visibility, not by
            // removing it.
            setHeaderView(avatarView)
            setOnItemClickListener { baseQuickAdapter, _, position ->
                if (baseQuickAdapter is ActivitiesLimitItemAdapter) {
                    CourseDetailActivity.start(this@ActivitiesActivity, baseQuickAdapter.getItem(position).id)
                }
            }
        }
    }

    /**
     * Stops the course adapter's countdown timers before the page is torn down, so they do not
     * keep ticking afterwards.
     */
    override fun onDestroy() {
        (rv.adapter as ActivitiesLimitItemAdapter).cancelDownTimers()
        super.onDestroy()
    }

    override fun initData() {

    }

    override fun viewModelClass(): Class<ActivitiesListVM> {
        return ActivitiesListVM::class.java
    }

    override fun observe() {
        super.observe()
        // A null result is treated like an empty one: no avatars and the empty view.
        mViewModel.listData.observe(this, Observer { activities ->
            val users = activities?.users.orEmpty()
            (avatarView.findViewById<RecyclerView>(R.id.rv).adapter as ActivitiesAvatarAdapter).setList(users)
            // GONE collapses the header so an empty avatar row takes no space.
            avatarView.visibility = if (users.isEmpty()) View.GONE else View.VISIBLE
            (rv.adapter as ActivitiesLimitItemAdapter).run {
                if (activities?.course.isNullOrEmpty()) {
                    setList(null)
                    setEmptyView(getDefaultListEmptyView())
                } else {
                    setList(activities?.course)
                }
            }
        })
        // There is no paging here, so only the spinner and the page state follow the status.
        mViewModel.listStatus.observe(this, Observer { status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            showLayoutState(status)
        })
    }
}
