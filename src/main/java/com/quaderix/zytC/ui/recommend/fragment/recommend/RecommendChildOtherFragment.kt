package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.os.Bundle
import android.view.View
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.databinding.FragmentRecommendChildOtherBinding

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class RecommendChildOtherFragment : BaseVmFragment<RecommendChildOtherVM>() {
    private var _binding: FragmentRecommendChildOtherBinding? = null
    override fun layoutView(): View {
        _binding = FragmentRecommendChildOtherBinding.inflate(layoutInflater)
        return binding.root

    }

    override fun lazyLoadData() {

    }

    override fun observe() {
    }

    /**
     * Throws NullPointerException if read before layoutView() assigns _binding; nothing here
     * clears it afterwards.
     */
    private val binding get() = _binding!!

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                RecommendChildOtherFragment().apply {
                    // Both strings are stored in the arguments Bundle under ARG_PARAM1 and
                    // ARG_PARAM2, which Android restores when it recreates the fragment.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
