/*
 * Lists a course's lesson categories, using data from a view model scoped to the host activity and
 * so shared with the other fragments of that activity. Two LiveData values feed the list, the
 * lesson categories and the course detail, and the list is drawn only once both are present. Both
 * observers lead into setAdapterData. That method builds the adapter on its first call and
 * afterwards only replaces its items.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CourseHourListAdapter
import com.quaderix.zytC.adapter.CourseHourListChildAdapter
import com.quaderix.zytC.base.BaseFragment
import com.quaderix.zytC.model.CourseHourCategory
import com.quaderix.zytC.ui.recommend.activity.playdetail.CommonPlayActivity

class CourseHourListFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = CourseHourListFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override var layoutId: Int
        get() = R.layout.fragment_course_hour_list
        set(value) {}

    private val courseDetailVM by activityViewModels<CourseDetailVM>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun initData() {
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(requireContext())

        // Whichever of the two values arrives second triggers the render; an earlier emission is
        // skipped because detailData is still null.
        courseDetailVM.courseHourData.observe(this) {
            val course = courseDetailVM.detailData.value

            course?.let { detail ->
                val isShowTry = !(detail.is_free == 1 || detail.buy_type == 1)
                setAdapterData(isShowTry, it)
            }
        }

        courseDetailVM.detailData.observe(this) {
            val courseHourData = courseDetailVM.courseHourData.value

            courseHourData?.let { courseHour ->
                val isShowTry = !(it.is_free == 1 || it.buy_type == 1)
                setAdapterData(isShowTry, courseHour)
            }
        }
    }

    private fun setAdapterData(isShowTry: Boolean, courseHour: List<CourseHourCategory>) {

        var adapter = requireView().findViewById<RecyclerView>(R.id.rv).adapter as? CourseHourListAdapter

        // isShowTry is read only when the adapter is first built; later calls reuse that adapter
        // and only swap its list.
        if (adapter == null) {
            adapter = CourseHourListAdapter(isShowTry).apply {
                setOnItemClickListener { adapter, view, position ->
                    (adapter as? CourseHourListChildAdapter)?.let {
                        val data = it.getItem(position)
                        CommonPlayActivity.start(requireContext(), data.course_id, data.id)
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
        }

        adapter.setList(courseHour)
    }

}
