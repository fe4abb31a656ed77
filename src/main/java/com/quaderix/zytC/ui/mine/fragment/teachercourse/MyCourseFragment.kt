/*
 * Shows a paged course list for one category and user id. newInstance stores both values in
 * arguments, and onCreate reads them back. lazyLoadData starts the first refresh, and the
 * adapter's load-more module asks for later pages with the same pair. Three LiveData observers
 * drive the adapter: courseData replaces the list or shows an empty view, refreshStatus gates
 * load-more, and loadMoreStatus settles the load-more footer. initView must set rv.adapter before
 * these observers can act, because each one quietly does nothing while the adapter is missing.
 */
package com.quaderix.zytC.ui.mine.fragment.teachercourse

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.MyCourseAdapter
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import kotlinx.android.synthetic.main.fragment_teacher_course.*

class MyCourseFragment : BaseVmFragment<TeacherCourseFragVM>() {


    // Sent with userId on every refresh and load-more request; both stay 0 if no arguments were
    // set.
    private var cate: Int = 0  //param 1
    private var userId: Int = 0  //param 2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            cate = it.getInt("param1", 0)
            userId = it.getInt("param2", 0)
        }
    }

    override fun initView() {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                onShowFloatChange(rv, dx, dy)
            }
        })
        rv.layoutManager = LinearLayoutManager(requireContext())
        val adapter = MyCourseAdapter()
        // Load-more may run even when the first page doesn't fill the screen, and it fires on its
        // own when the list end is reached.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.loadMoreList(cate, userId)
        }
        // A click opens CourseDetailActivity with the id of the clicked item.
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            if (baseQuickAdapter is MyCourseAdapter) {
                val item = adapter.getItem(position)
                CourseDetailActivity.start(requireContext(), item.id)
            }
        }
        rv.adapter = adapter
    }


    override fun lazyLoadData() {
        super.lazyLoadData()
        // The first fetch happens here, not in initView, so it follows the base class's lazy-load
        // timing.
        mViewModel.refreshList(cate, userId)
    }

    override fun observe() {
        super.observe()
        mViewModel.courseData.observe(this@MyCourseFragment, Observer {
            // Emissions that arrive before the adapter is set are dropped.
            val adapter = rv.adapter as? MyCourseAdapter ?: return@Observer
            // A null or empty result clears the list and shows the empty-course message with no
            // button; otherwise each emission replaces the whole list.
            if (it.isNullOrEmpty()) {
                adapter.setList(null)
                adapter.setEmptyView(
                    getDefaultListEmptyView(
                        desc = getString(R.string.empty_course),
                        showButton = false
                    )
                )
            } else {
                adapter.setList(it)
            }
        })
        // Load-more is enabled only after a successful refresh, so LOADING or ERROR turns the
        // footer off.
        mViewModel.refreshStatus.observe(this@MyCourseFragment, Observer {
            (rv.adapter as? MyCourseAdapter)?.loadMoreModule?.isEnableLoadMore = it == LoadStatus.SUCCESS
        })
        // SUCCESS frees the footer for the next page, ERROR shows the failed state, LOAD_MORE_END
        // marks the end of the list, and other statuses are ignored.
        mViewModel.loadMoreStatus.observe(this@MyCourseFragment, Observer {
            (rv.adapter as? MyCourseAdapter)?.loadMoreModule?.let { module ->
                when(it){
                    LoadStatus.SUCCESS -> module.loadMoreComplete()
                    LoadStatus.ERROR -> module.loadMoreFail()
                    LoadStatus.LOAD_MORE_END -> module.loadMoreEnd()
                    else -> {}
                }
            }
        })
    }

    override fun viewModelClass(): Class<TeacherCourseFragVM> {
        return TeacherCourseFragVM::class.java
    }

    override var layoutId = R.layout.fragment_teacher_course


    override fun initData() {
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *
         * @param cate
         * @param userId 用户Id
         * @return A new instance of fragment MyCourseFragment.
         */
        @JvmStatic
        fun newInstance(cate: Int, userId: Int): MyCourseFragment {
            val fragment = MyCourseFragment()
            val args = Bundle()
            // The keys "param1" and "param2" must match the keys onCreate reads.
            args.putInt("param1", cate)
            args.putInt("param2", userId)
            fragment.arguments = args
            return fragment
        }
    }
}
