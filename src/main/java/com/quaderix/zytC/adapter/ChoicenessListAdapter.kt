/*
 * Binds Course items into a paged list whose rows together look like one white card. Each row
 * shows a cover, name, author, click count, media-type icon, recommend and live tags, and a price
 * with an enlarged integer part. A row's position among the data items decides whether its divider
 * shows and which corners of its white background are rounded, so the first and last rows close
 * the card.
 */
package com.quaderix.zytC.adapter

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage
import org.jetbrains.anko.backgroundDrawable

class ChoicenessListAdapter(
    layoutResId: Int = R.layout.item_choiceness_list
) : BaseQuickAdapter<Course, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Course) {
        with(holder.itemView) {
            val position = holder.absoluteAdapterPosition - headerLayoutCount
            val line = findViewById<View>(R.id.line)
            // The divider is hidden only under the last data item.
            line.visibility = if (position == data.size - 1 ) View.GONE else View.VISIBLE
            val ivCover = findViewById<RoundedImageView>(R.id.iv)
            ivCover.loadImage(item.url)
            val tvName = findViewById<MyFontTextView>(R.id.tvDesc)
            tvName.text = item.name
            val tvAuthor = findViewById<MyFontTextView>(R.id.tvAuthor)
            tvAuthor.text = item.nickname
            val tvHot = findViewById<MyFontTextView>(R.id.tvHot)
            tvHot.text = item.clicks.toString()
            // Type 1 shows the video play icon, and any other type shows the audio icon.
            val isVideo = item.type == 1
            val ivPlay = findViewById<ImageView>(R.id.ivPlay)
            ivPlay.setImageResource(if (isVideo)
                R.mipmap.ic_recommend_home_list_play
            else
                R.mipmap.ic_list_item_audio
            )
            // Each tag is shown only when its flag equals 1, and otherwise is GONE.
            val isRecommend = item.is_recommend == 1
            val tvTag = findViewById<MyFontTextView>(R.id.tvTag)
            tvTag.visibility = if (isRecommend) View.VISIBLE else View.GONE

            val isLive = item.live_online == 1
            val tvLiveTag = findViewById<MyFontTextView>(R.id.tvLiveTag)
            tvLiveTag.visibility = if (isLive) View.VISIBLE else View.GONE

            // A null real_price is formatted from 0.0.
            val result = BigDecimalUtils.decimalFormatMoney("${item.real_price ?: 0.0}")
            val tvPrice = findViewById<MyFontTextView>(R.id.tvMoney)
            val tvPriceText = String.format(context.getString(R.string.rmb) + "%s", result)
            val s = SpannableString(tvPriceText)
            val span = RelativeSizeSpan(1.3f)
            // The span runs from index 1, after the first character of the rmb string, up to the
            // decimal point. For a one-character prefix and 12.50 it covers indices 1 to 3,
            // enlarging 12 to 1.3 times.
            s.setSpan(span, 1, if(tvPriceText.indexOf(".") == -1) s.length else tvPriceText.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvPrice.text = s


            val drawable: Drawable
            // The first row rounds the corners given as the last two arguments, and the last row
            // rounds those given first. A one-item list matches only the first branch.
            if (position == 0) {
                drawable = DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .setCornersRadius(0f, 0f, dpToPx( 5f), dpToPx( 5f)).build()
            } else if (position == data.size - 1) {
                drawable = DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .setCornersRadius(dpToPx( 5f),dpToPx( 5f), 0f, 0f).build()
            } else {
                // Middle rows get a plain white background with square corners, so adjacent rows
                // join seamlessly.
                drawable = DrawableCreator.Builder()
                        .setSolidColor(color(context, R.color.colorWhite))
                        .build()
            }
            // The background is replaced on every bind, so a recycled view never keeps the corner
            // shape of its previous position.
            backgroundDrawable = drawable
        }
    }
}
