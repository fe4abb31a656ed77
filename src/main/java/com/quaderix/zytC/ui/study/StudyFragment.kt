/*
 * Shows the study tab: a header image, a row of purchased courses, a recent-study list, a
 * cached-download count and a pull-to-refresh spinner. The fragment never loads data itself.
 * lazyLoadData and every pull call requestStudy, and the views are filled only from what StudyVM's
 * LiveData publish afterwards. Purchased rows open CourseDetailActivity, the more link opens
 * StudyListActivity and the download area opens DownloadActivity.
 */
package com.quaderix.zytC.ui.study

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.StudyOrderAdapter
import com.quaderix.zytC.adapter.StudyRecentlyAdapter
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.mine.activity.download.DownloadActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.ui.study.activity.StudyListActivity
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.fragment_study.*

/**
 * 学习
 */
class StudyFragment : BaseVmFragment<StudyVM>() {

    override var layoutId = R.layout.fragment_study

    override fun viewModelClass() = StudyVM::class.java

    override fun initView() {
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        // A pull re-requests the whole page. The spinner stops once loadStatus leaves LOADING.
        swipe.setOnRefreshListener { mViewModel.requestStudy() }

        //已购课程
        rvOrder.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvOrder.adapter = StudyOrderAdapter().apply {
            setOnItemClickListener { _, _, position ->
                getItem(position).let {
                    // live_online == 1 is passed on as true; any other value gives false.
                    CourseDetailActivity.start(requireContext(), it.c_id, it.name, it.live_online == 1)
                }
            }
        }

        //最近学习
        rvRecently.layoutManager = LinearLayoutManager(requireContext())
        // Starts empty; studyHistoryData fills it.
        rvRecently.adapter = StudyRecentlyAdapter()
        tvMore.setOnClickListener {
            startActivity(Intent(requireContext(), StudyListActivity::class.java))
        }

        //默认隐藏缓存文件数量
        tvDownloadCount.visibility = View.GONE
        llDownload.setOnClickListener {
            DownloadActivity.start(requireContext(), null, "")
        }
    }

    override fun initData() {
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        // initData is empty, so this call and pulls are the only places a load starts.
        mViewModel.requestStudy()
    }

    override fun observe() {
        super.observe()
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed. A
        // recreated view therefore gets one fresh set, not duplicates writing into dead views.
        mViewModel.studyData.observe(viewLifecycleOwner, Observer { study ->
            ivImage.loadImage(study?.img)
            (rvOrder.adapter as? StudyOrderAdapter)?.setList(study?.order)
        })
        mViewModel.studyHistoryData.observe(viewLifecycleOwner, Observer {
            (rvRecently.adapter as? StudyRecentlyAdapter)?.setList(it)
        })
        mViewModel.downloadData.observe(viewLifecycleOwner, Observer {
            // A null or empty download list keeps the count hidden; 3 downloads show "3".
            tvDownloadCount.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
            tvDownloadCount.text = "${it?.size ?: 0}"
        })
        mViewModel.loadStatus.observe(viewLifecycleOwner, Observer {
            // Any status other than LOADING stops the spinner, success and error alike.
            swipe.isRefreshing = it == LoadStatus.LOADING
        })
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            StudyFragment().apply {
                arguments = Bundle()
            }
    }
}
