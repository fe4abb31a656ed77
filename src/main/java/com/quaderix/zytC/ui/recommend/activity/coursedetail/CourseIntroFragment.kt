/*
 * Shows the course description as rich text. It observes detailData from the view model scoped to
 * the host activity and renders into the layout's text view. The RichText state tied to this
 * fragment is cleared when its view is destroyed.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.graphics.drawable.LevelListDrawable
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseFragment
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText

class CourseIntroFragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance() =
            CourseIntroFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }

    private val courseDetailVM by activityViewModels<CourseDetailVM>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override var layoutId: Int
        get() = R.layout.fragment_course_intro
        set(value) {}

    override fun initData() {
    }

    private val mDrawable = LevelListDrawable()


    override fun initView() {
        courseDetailVM.detailData.observe(this) {
            // Each detail emission parses desc again, with embedded images stretched to fit_xy.
            RichText.from(it.desc).scaleType(ImageHolder.ScaleType.fit_xy)
                .into(requireView().findViewById<MyFontTextView>(R.id.tv))
        }
    }
    override fun onDestroyView() {
        // Runs before super, while the fragment's view still exists, so pending RichText work
        // bound to this fragment is released.
        RichText.clear(this)
        super.onDestroyView()
    }
}
