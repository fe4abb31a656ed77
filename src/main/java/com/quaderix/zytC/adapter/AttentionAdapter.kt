/*
 * Binds teacher User items into rows with a name and a direction line, each built from a format
 * string, plus the avatar image and a VIP badge. Taps on the follow view go to the adapter's
 * child-click listener rather than to the row click.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.loadImage
import android.view.View
import android.widget.ImageView

/**
 *  老师列表
 */
class AttentionAdapter(
    layoutResId: Int = R.layout.item_attention
) : BaseQuickAdapter<User, BaseViewHolder>(layoutResId) {

    init {
        // Registering tvFollow lets the owner's item-child click listener receive follow taps
        // along with the item position.
        addChildClickViewIds(R.id.tvFollow)
    }

    override fun convert(holder: BaseViewHolder, item: User) {
        with(holder.itemView) {
            val tvName = findViewById<MyFontTextView>(R.id.tvName)
            tvName.text = String.format(context.getString(R.string.tearch_), item.nickname)
            val ivAvatar = findViewById<RoundedImageView>(R.id.ivAvatar)
            ivAvatar.loadImage(item.url)
            val ivVip = findViewById<ImageView>(R.id.ivVip)
            // Only an is_vip value of 1 shows the badge; any other value uses GONE, so the badge
            // takes no space.
            ivVip.visibility = if (item.is_vip == 1) View.VISIBLE else View.GONE
            val tvDesc = findViewById<MyFontTextView>(R.id.tvDesc)
            tvDesc.text = String.format(context.getString(R.string.tearch_direction_), item.cate)
        }
    }
}
