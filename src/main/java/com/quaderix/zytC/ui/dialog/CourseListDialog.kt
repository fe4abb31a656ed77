/*
 * Shows a course-hour catalogue in a dialog anchored to the bottom of the screen. newInstance
 * keeps the click listener on a field and puts the categories, the playing course id and showTry
 * into arguments. onCreate reads those arguments back. onCreateView then builds a styled title and
 * a flattened list for CourseListAdapter, with each category header followed by its items. A click
 * on a course row dismisses the dialog and then forwards the click to the listener.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CourseListAdapter
import com.quaderix.zytC.model.CourseHourCategory
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.spToPx

class CourseListDialog : BaseDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(
            categoryList: ArrayList<CourseHourCategory>,
            playCourseId: Int,
            showTry: Boolean,
            listener: OnItemClickListener
        ): CourseListDialog {
            // The listener is set on a field, while the categories, the playing id and showTry
            // travel in the arguments Bundle that onCreate reads.
            val fragment = CourseListDialog()
            fragment.listener = listener
            val bundle = Bundle()
            bundle.putParcelableArrayList(COURSE_CATEGORY, categoryList)
            bundle.putBoolean(SHOW_TRY, showTry)
            bundle.putInt(PLAY_COURSE_ID, playCourseId)
            fragment.arguments = bundle
            return fragment
        }

        private const val PLAY_COURSE_ID = "course_id"
        private const val COURSE_CATEGORY = "course_category"
        private const val SHOW_TRY = "show_try"
    }

    /**
     * Set in onCreate from the arguments and read by onCreateView, so the arguments must be
     * present before the view is built; a missing list becomes empty.
     */
    private lateinit var course: ArrayList<CourseHourCategory>

    /**
     * Passed to the adapter as playCourseId; it stays 0 when the argument is absent.
     */
    private var courseId: Int = 0

    var listener: OnItemClickListener? = null

    private var showTry = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            course =
                it.getParcelableArrayList<CourseHourCategory>(COURSE_CATEGORY)
                    ?: ArrayList()
            courseId = it.getInt(PLAY_COURSE_ID, 0)
            showTry = it.getBoolean(SHOW_TRY, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_course_list_dialog, container, false)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            var size = 0;
            // The total in the title is the sum of each category's items_count, not the size of
            // its items list; categories with counts 3 and 5 give the string "8".
            course.forEach {
                size += it.items_count
            }
             val total = size.toString()
            val title = tvTitle.context.getString(R.string.course_list)
            val totalText =  tvTitle.context.getString(R.string.total)
            val courseText =  tvTitle.context.getString(R.string.course)
           // With title "T" this gives "T(" + totalText + "8" + courseText + ")".
           val  text="$title($totalText$total$courseText)"
            // Both spans start at title.length, so the title keeps its own style and only the
            // bracketed part turns gray at 11sp; with title "T", the styled range runs from index
            // 1 to the end.
            val spanString = SpannableString(text)
            val color = requireContext().color(R.color.textColorGray)

            spanString.setSpan(
                ForegroundColorSpan(color),
                title.length,
                spanString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // AbsoluteSizeSpan with a single argument reads pixels, so 11sp is converted with
            // spToPx first.
            spanString.setSpan(
                AbsoluteSizeSpan(spToPx(11f).toInt()),
                title.length,
                spanString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvTitle.text = spanString
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        // Each header is followed by its items, so categories A(a1, a2) and B(b1) become [A, a1,
        // a2, B, b1]; adapter positions index this flattened list, not the items inside a
        // category.
        val itemList = ArrayList<MultiItemEntity>()
        this.course.forEach {
            itemList.add(it)
            itemList.addAll(it.items)
        }
        val rvCourse = view.findViewById<RecyclerView>(R.id.rvCourse)
        rvCourse.layoutManager = LinearLayoutManager(requireContext())
        val adapter = CourseListAdapter(showTry)
        // Only rows of type COURSE_ITEM react, so header clicks do nothing. The dialog is
        // dismissed before the listener runs, and the listener receives the flattened position,
        // which must be mapped back through the same header-then-items order.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (adapter is CourseListAdapter && adapter.getItem(position).itemType == CourseListAdapter.COURSE_ITEM) {
                dismiss()
                listener?.onItemClick(adapter, view, position)
            }
        }
        adapter.playCourseId = courseId
        adapter.setList(itemList)
        rvCourse.adapter = adapter

        return view
    }

    /**
     * The window attributes are set before super.onResume: full width, bottom gravity, and a
     * height of 70% of the display height, so a 2000px screen gives 1400px. Without a window, the
     * fallback params are built but the last assignment does nothing.
     */
    override fun onResume() {
        val window = dialog?.window
        val layoutParams =
            window?.attributes ?: WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = (resources.displayMetrics.heightPixels * 0.7f).toInt()
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        dialog?.window?.attributes = layoutParams
        super.onResume()
    }
}
