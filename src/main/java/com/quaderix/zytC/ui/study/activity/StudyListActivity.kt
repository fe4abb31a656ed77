/*
 * Lists the recent study history on a screen of its own. StudyListVM is asked for it once in
 * initView and again on each retry. studyHistoryData fills the list or swaps in the default empty
 * view, while loadStatus drives the base class's layout state around rv.
 */
package com.quaderix.zytC.ui.study.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.StudyRecentlyAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_study_list.*

/**
 * 最近七天的学习记录
 */
class StudyListActivity : BaseVmActivity<StudyListVM>() {

    override var layoutId = R.layout.activity_study_list

    override fun viewModelClass() = StudyListVM::class.java

    // rv is handed to the base class as the view whose state showLayoutState switches.
    override fun getStateView(): View? = rv

    override fun onRetry() {
        super.onRetry()
        // A retry sends the same request as the first load.
        mViewModel.requestStudyHistory()
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ivBack.setImageResource(getBackIconResource())
        ivBack.setOnClickListener { onBackPressed() }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = StudyRecentlyAdapter(needShape = true)
        mViewModel.requestStudyHistory()
    }

    override fun initData() {
    }

    override fun observe() {
        super.observe()
        mViewModel.studyHistoryData.observe(this, Observer {
            (rv.adapter as? StudyRecentlyAdapter)?.let { adapter ->
                if (it.isNullOrEmpty()) {
                    // The old rows are cleared before the empty view is set, so a reload that
                    // comes back empty leaves no stale entries.
                    adapter.setList(null)
                    adapter.setEmptyView(getDefaultListEmptyView())
                } else {
                    adapter.setList(it)
                }
            }
        })
        mViewModel.loadStatus.observe(this, Observer {
            showLayoutState(it)
        })
    }
}
