/*
 * Shows rich-text content from AgreementVM inside a pull-to-refresh scroll view. initView wires
 * the refresh gesture and queues a first request, both calling requestData with 3. observe maps
 * loadStatus onto the refresh spinner and renders each agreement's content into tvContent.
 * onDestroyView clears RichText work tagged with this fragment before the view is torn down.
 */
package com.quaderix.zytC.ui.mine.fragment.score

import android.graphics.Color
import android.os.Bundle
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.mine.activity.setting.AgreementVM
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.fragment_score_rule.*

class ScoreRuleFragment : BaseVmFragment<AgreementVM>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun viewModelClass(): Class<AgreementVM> {
        return AgreementVM::class.java
    }

    override fun initView() {

        // Scroll changes are passed with all five values to onShowFloatChange from the base class.
        nsv.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        // The manual refresh and the automatic one queued with swipe.post send the same argument,
        // so both reload the same content.
        swipe.setOnRefreshListener { mViewModel.requestData(3) }

        //自动刷新
        swipe.post { mViewModel.requestData(3) }
    }


    override var layoutId = R.layout.fragment_score_rule

    override fun initData() {
    }

    override fun onDestroyView() {
        // RichText work is tagged with this fragment and cleared before super, while tvContent
        // still exists.
        RichText.clear(this);
        super.onDestroyView()
    }


    // Parses content as rich text and shows its images center-cropped in tvContent; runs again on
    // each agreement emission.
    private fun loadData(content: String){
        RichText.from(content)
            .scaleType(ImageHolder.ScaleType.center_crop)
            .into(tvContent)

    }

    override fun observe() {
        super.observe()
        mViewModel.loadStatus.observe(this, Observer {
            // Pull-to-refresh stays on until a load succeeds: LOADING enables it with the spinner,
            // ERROR enables it without the spinner, and SUCCESS disables it.
            swipe.isEnabled = it != LoadStatus.SUCCESS
            swipe.isRefreshing = it == LoadStatus.LOADING
        })
        mViewModel.agreement.observe(this, Observer {
            loadData(it.content)
        })

    }

    companion object {


        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         *
         * @return A new instance of fragment ScoreRuleFragment.
         */
        @JvmStatic
        fun newInstance(): ScoreRuleFragment {
            val fragment = ScoreRuleFragment()
            val args = Bundle()
            // The bundle is empty, but arguments are non-null; onCreate reads nothing from them.
            fragment.arguments = args
            return fragment
        }
    }
}
