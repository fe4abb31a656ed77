package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.os.Bundle
import android.view.View
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.databinding.FragmentRecommendChildMainBinding

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class RecommendChildMainFragment : BaseVmFragment<RecommendChildMainVM>() {
    private var _binding: FragmentRecommendChildMainBinding? = null
    override fun layoutView(): View {
        _binding = FragmentRecommendChildMainBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun lazyLoadData() {
    }

    override fun observe() {
    }
    /**
     * Throws NullPointerException if read before layoutView() has assigned _binding, so
     * layoutView() must inflate before returning binding.root.
     */
    private val binding get() = _binding!!

    companion object {
        @JvmStatic
        fun newInstance() =
            RecommendChildMainFragment().apply {
                // The arguments Bundle is set but holds no values.
                arguments = Bundle().apply {

                }
            }
    }
}
