/*
 * Lists course categories as titled sections, each with a nested vertical list of its courses. The
 * title uses a font chosen from the app's current language. The nested CourseTypeAdapter is built
 * on a row's first bind and is only refilled with setList when the row is recycled. Item clicks
 * and child clicks in the nested lists go to this adapter's listeners, and taps on tvMore arrive
 * through its child click listener.
 */
package com.quaderix.zytC.adapter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.CustomTypefaceSpan
import com.quaderix.zytC.model.CourseCategory
import com.yariksoffice.lingver.Lingver
import java.util.Locale

class RecommendHomeListAdapter(layoutResId: Int = R.layout.item_recommend_home) :
    BaseQuickAdapter<CourseCategory, BaseViewHolder>(layoutResId) {

    init {
        addChildClickViewIds(R.id.tvMore)
    }

    override fun convert(holder: BaseViewHolder, item: CourseCategory) {
        with(holder.itemView) {
            val tv = findViewById<View>(R.id.title).findViewById<TextView>(R.id.tvName)
            val name = item.name
            val stringBuilder = SpannableStringBuilder(name)
            // Tibetan (language code bo) selects the Jomolhari asset font, and every other
            // language gets the other font. The asset is loaded again on each bind.
            val typeface = Typeface.createFromAsset(context.assets, if(Lingver.getInstance().getLanguage() == Locale("bo").language) "font/Jomolhari.ttf"  else "font/ctbiaoSongsj.ttf")
            val span = CustomTypefaceSpan("", typeface)
            stringBuilder.setSpan(span, 0, stringBuilder.length, 0)
            tv.text = stringBuilder
            val rv = findViewById<RecyclerView>(R.id.rv)
            if (rv.adapter == null) {
                rv.run {
                    // Turning off nested scrolling leaves scrolling to the outer list. The
                    // listeners below are copied only once, at creation, so they must be set on
                    // this adapter before rows bind.
                    isNestedScrollingEnabled = false
                    layoutManager = LinearLayoutManager(context)
                    adapter = CourseTypeAdapter().apply {
                        setList(item.item)
                        setOnItemClickListener(this@RecommendHomeListAdapter.getOnItemClickListener())
                        setOnItemChildClickListener(this@RecommendHomeListAdapter.getOnItemChildClickListener())
                    }
                }
            } else {
                rv.run {
                    (adapter as CourseTypeAdapter).setList(item.item)
                }
            }
        }
    }
}
