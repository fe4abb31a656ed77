/*
 * Binds each Comment to a row that load-more paging can extend. Each row gets a 5dp rounded
 * background in the colour passed to the constructor, plus the avatar, nickname, time, text and a
 * star rating.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Comment
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_comment_msg.view.*
import org.jetbrains.anko.backgroundDrawable

/**
 * color is a colour resource id that is resolved through the context on every bind, not an ARGB
 * value.
 */
class CommentMsgAdapter(
    val color: Int,
    layoutResId: Int = R.layout.item_comment_msg
) : BaseQuickAdapter<Comment, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Comment) {
        val v = holder.itemView
        v.backgroundDrawable = DrawableCreator.Builder()
            .setSolidColor(v.context.color(color))
            .setCornersRadius(5f)
            .build()
        v.ivAvatar.loadImage(item.url)
        v.tvName.text = item.nickname
        v.tvTime.text = item.create_time
        v.tvContent.text = item.comment
        // The score is converted to a Float to drive the rating bar.
        v.rb.rating = item.score.toFloat()
    }


}
