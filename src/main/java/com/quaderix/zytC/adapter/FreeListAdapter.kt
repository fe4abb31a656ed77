/*
 * Binds Course records to a card-style list that can load more pages, showing each row's image,
 * name, author, click count, a live tag and a media-type icon. Row position decides the shape: the
 * first and last rows get rounded corners and the last row hides its divider. Both read data.size
 * at bind time, so a row bound as the last one keeps that look after more data is appended, until
 * it is rebound.
 */
package com.quaderix.zytC.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage

import kotlinx.android.synthetic.main.item_free_list.view.*

import org.jetbrains.anko.backgroundDrawable

class FreeListAdapter(layoutResId: Int = R.layout.item_free_list) : BaseQuickAdapter<Course, BaseViewHolder>(layoutResId, null), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Course) {
        holder.itemView.run {
            // Subtracting headerLayoutCount gives the index within data, which the divider and
            // shape checks below compare against data.size.
            val position = holder.absoluteAdapterPosition - headerLayoutCount

            line.visibility = if (position == data.size - 1) View.GONE else View.VISIBLE
            iv.loadImage(item.url)
            tvDesc.text = item.name
            tvAuthor.text = item.nickname
            tvHot.text = item.clicks.toString()
            // Only live_online equal to 1 counts as live and shows the tag.
            val isLive = item.live_online == 1

            tvLiveTag.visibility = if (isLive) View.VISIBLE else View.GONE
            // Only type 1 gets the play icon; every other type gets the audio icon.
            ivPlay.setImageResource(if (item.type == 1) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio)

            // The first row rounds the last two radius arguments and the last row the first two,
            // each by 5dp; middle rows are square. With a single item, position 0 matches first,
            // so that row takes the first-row shape.
            backgroundDrawable = when (position) {
                0 -> DrawableCreator.Builder().setSolidColor(context.color(R.color.colorWhite)).setCornersRadius(0f, 0f, dpToPx(5f), dpToPx(5f)).build()
                data.size - 1 -> DrawableCreator.Builder().setSolidColor(context.color(R.color.colorWhite)).setCornersRadius(dpToPx(5f), dpToPx(5f), 0f, 0f).build()
                else ->
                    DrawableCreator.Builder().setSolidColor(context.color(R.color.colorWhite)).build()
            }
        }
    }
}
