/*
 * Shows the course's comment list. It reads from the CourseDetailVM shared with the host activity.
 * initView first attaches a linear RecyclerView with a CommentMsgAdapter and then observes
 * commentData. A null or empty value clears the list and shows a 200dp empty view, and any other
 * value replaces the list.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CommentMsgAdapter
import com.quaderix.zytC.base.BaseFragment
import com.quaderix.zytC.util.dpToPx

class CourseCommentFragment : BaseFragment() {

    /**
     * Scoped to the activity, so this fragment and the activity see the same commentData.
     */
    private val courseDetailVM by activityViewModels<CourseDetailVM>()


    override var layoutId = R.layout.fragment_course_comment

    override fun initData() {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun initView() {
        // The adapter must be set here, before observing, because the observer casts it back to
        // CommentMsgAdapter.
        requireView().findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(requireContext())

            adapter = CommentMsgAdapter(R.color.colorBackground).apply {
                setOnItemClickListener { adapter, view, position ->
                    if (adapter is CommentMsgAdapter) {

                    }
                }
            }
        }
        // The fragment is the lifecycle owner, so values arrive only while it is started, and the
        // latest value arrives right after registration.
        courseDetailVM.commentData.observe(this, Observer {
            requireView().findViewById<RecyclerView>(R.id.rv).run {
                (adapter as CommentMsgAdapter).run {
                    // Clearing first and then setting the empty view means stale comments never
                    // stay visible.
                    if (it.isNullOrEmpty()) {
                        setList(null)
                        setEmptyView(getDefaultListEmptyView(layoutHeight = 200f.dpToPx().toInt()))
                    } else {
                        setList(it)
                    }
                }
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(): CourseCommentFragment {
            // Always starts with an empty argument Bundle.
            return CourseCommentFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
