/*
 * Binds Course rows as white cards that read as one block: the first and last rows round their
 * outer corners, and the divider under the last row is hidden. Each row shows an image, name,
 * author, click count and a video or audio icon. Its price takes one of three forms: a free label,
 * a single price, or a struck original price beside the real price. Positions are counted without
 * header views, so they match indexes in data.
 */
package com.quaderix.zytC.adapter

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_course_detail_like.view.*
import org.jetbrains.anko.backgroundDrawable

class CourseDetailLikeAdapter(layoutResId: Int = R.layout.item_course_detail_like) : BaseQuickAdapter<Course, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: Course) {
        with(holder.itemView) {
            // Subtracting the header count makes 0 the first data item; without it, a list with a
            // header would give the first card the middle-row shape.
            val position = holder.absoluteAdapterPosition - headerLayoutCount
            line.visibility = if (position == data.size - 1) View.GONE else View.VISIBLE
            // Cases are tried in order, so with one item position 0 wins and it takes the
            // first-row shape. The first row rounds the last two corner arguments, the last row
            // the first two, and middle rows none.
            val background = when (position) {
                0 -> {
                    DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .setCornersRadius(0f, 0f, dpToPx(5f), dpToPx(5f))
                        .build()
                }
                data.size - 1 -> {
                    DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .setCornersRadius(dpToPx(5f), dpToPx(5f), 0f, 0f)
                        .build()
                }
                else -> {
                    DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .setCornersRadius(0f)
                        .build()
                }
            }
            backgroundDrawable = background
            iv.loadImage(item.url)
            tvDesc.text = item.name
            tvAuthor.text = item.nickname
            tvHot.text = item.clicks.toString()
            // Here type 1 marks a video, and any other value gets the audio icon.
            val isVideo = item.type == 1
            ivPlay.setImageResource(if (isVideo) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio)
            val isFree = item.is_free == 1
            val price = item.price
            val realPrice = item.real_price
            // Both strings are formatted up front. presentPrice falls back to "0.00" when
            // realPrice is null, but it is only shown in the branch where realPrice is set.
            val originPrice = BigDecimalUtils.decimalFormatMoney(price.toString())
            val	presentPrice = BigDecimalUtils.decimalFormatMoney(if (realPrice != null) realPrice.toString() else "0.00")
            // is_free == 1 takes precedence over any price. Otherwise a null real_price means
            // there is no second price, so only the regular one is shown.
            if (isFree) {
                tvOriginalPrice.visibility = View.GONE
                val span = SpannableString(context.getString(R.string.for_free))
                // The free label is enlarged 1.5 times over its whole length.
                span.setSpan(RelativeSizeSpan(1.5f), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvPrice.text = span
            } else if (realPrice == null) {
                tvOriginalPrice.visibility = View.GONE
                val text = String.format(context.getString(R.string.rmb) + "%s", originPrice)
                val span = SpannableString(text)
                // Enlarges text from index 1 up to the decimal point, or to the end when there is
                // none. With a one-character currency string and "12.50", indexes 1 and 2 ("12")
                // grow 1.3 times while ".50" stays normal.
                span.setSpan(RelativeSizeSpan(1.3f), 1,
                            if (span.indexOf(".") == -1)
                                span.length else span.indexOf("."),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                tvPrice.text = span
            } else{
                tvOriginalPrice.visibility = View.VISIBLE
                // Assigning the paint flags draws a line through the original price.
                tvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                var text = String.format(tvOriginalPrice.context.getString(R.string.rmb) + "%s", originPrice)
                var span = SpannableString(text)
                // Uses the same split as the single-price case, but the original price is scaled
                // by 1.2 rather than 1.3.
                span.setSpan(RelativeSizeSpan(1.2f),
                    1,
                    if (span.indexOf(".") == -1)
                        span.length
                    else
                        span.indexOf("."),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                tvOriginalPrice.text = span
                // text and span are reused for the real price, which gets the 1.3 scale.
                text = String.format(context.getString(R.string.rmb) + "%s", presentPrice)
                span = SpannableString(text)
                span.setSpan(RelativeSizeSpan(1.3f),
                    1,
                    if (span.indexOf(".") == -1)
                        span.length else
                        span.indexOf("."),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                tvPrice.text = span
            }
        }
    }
}
