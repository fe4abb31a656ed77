/*
 * Binds Course items to course rows that stack into one white card with rounded ends. Each row's
 * place in data decides its corner radii and whether its divider shows. The price area has three
 * cases: a free label, a single price, or a struck-through original price next to the real price.
 * Paging comes from LoadMoreModule.
 */
package com.quaderix.zytC.adapter

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_my_course.view.*
import org.jetbrains.anko.backgroundDrawable

class MyCourseAdapter(layoutResId:Int = R.layout.item_my_course):BaseQuickAdapter<Course,BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Course) {
        holder.itemView.apply {
            // Subtracting the header count gives this item's index in data, so the first and last
            // checks ignore headers.
            val p = holder.absoluteAdapterPosition-headerLayoutCount
            // Only the last item hides its divider, because nothing comes below it.
            line.visibility = if (p==data.size-1) View.GONE else View.VISIBLE
            // The first and last rows get 5dp radii on opposite pairs of corners, and middle rows
            // get none. With a single item the first case wins, so only one pair is rounded.
            val drawable = when {
                p==0->DrawableCreator.Builder().setSolidColor(context.color(R.color.colorWhite)).setCornersRadius(0f,0f,5f.dpToPx(),5f.dpToPx()).build()
                p==data.size-1->DrawableCreator.Builder().setSolidColor(context.color(R.color.colorWhite)).setCornersRadius(5f.dpToPx(),5f.dpToPx(),0f,0f).build()
                else->DrawableCreator.Builder().setSolidColor(context.color(R.color.colorWhite)).setCornersRadius(0f).build()
            }
            backgroundDrawable = drawable
            iv.loadImage(item.url)
            tvDesc.text = item.name
            tvUpdate.text = String.format(context.getString(R.string.update_course_count_),item.count)
            // A type of 1 gets the play icon, and any other type gets the audio icon.
            val isVideo = item.type==1
            ivPlay.setImageResource(if (isVideo) R.mipmap.ic_recommend_home_list_play else R.mipmap.ic_list_item_audio)
            val isFree = item.is_free==1
            val price = BigDecimalUtils.decimalFormatMoney(item.price.toString())
            // A null real_price is formatted as 0.00, but that value is used only in the last
            // branch, where real_price is non-null.
            val realPrice = BigDecimalUtils.decimalFormatMoney(item.real_price?.toString()?:"0.00")
            // A free course shows the free label whatever its prices are. Each branch sets
            // tvOriginalPrice visibility, so a reused row never keeps the previous item's state.
            if (isFree){
                tvOriginalPrice.visibility = View.GONE
                val text = SpannableString(context.getString(R.string.for_free)).apply {
                    this.setSpan(RelativeSizeSpan(1.5f),0,this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                tvPrice.text = text
            }else if (item.real_price==null){
                tvOriginalPrice.visibility = View.GONE
                val text = SpannableString(String.format(context.getString(R.string.rmb)+"%s",price)).apply {
                    // The span starts at 1 to skip the first character of the text and ends at the
                    // decimal point, or at the end if there is none. For a one-character prefix
                    // followed by 12.50, only 12 is enlarged.
                    this.setSpan(RelativeSizeSpan(1.3f),1, this.indexOf(".").takeIf { it!=-1 }?:length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                tvPrice.text = text
            }else{
                tvOriginalPrice.visibility = View.VISIBLE
                // The strike-through marks the original price as superseded by the real price
                // shown in tvPrice.
                tvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                tvOriginalPrice.text = SpannableString(String.format(tvOriginalPrice.context.getString(R.string.rmb)+"%s",price)).apply {
                    this.setSpan(RelativeSizeSpan(1.2f),1, this.indexOf(".").takeIf { it!=-1 }?:length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                tvPrice.text = SpannableString(String.format(context.getString(R.string.rmb)+"%s",realPrice)).apply {
                    this.setSpan(RelativeSizeSpan(1.3f),1, this.indexOf(".").takeIf { it!=-1 }?:length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }

        }
    }

}
