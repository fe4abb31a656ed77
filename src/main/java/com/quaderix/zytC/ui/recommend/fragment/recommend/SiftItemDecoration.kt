/*
 * Adds right-hand spacing between the cards of a RecyclerView, worked out per child from its
 * adapter position and the adapter's item count.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.util.dpToPx

/**
 * Spacing of the horizontal featured list: 10dp after every card except the last.
 */
class SiftItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // With 5 items, positions 0 to 3 get 10dp on the right (30px on a 3x screen) and position
        // 4 gets none. A missing adapter counts as 0 items.
        outRect.right = if (position < count - 1) 10f.dpToPx().toInt() else 0
    }
}
