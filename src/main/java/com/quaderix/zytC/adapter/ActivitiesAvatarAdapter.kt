/*
 * Binds User items into rows that only load each user's image URL into the rounded avatar view; no
 * other field of User is shown.
 */
package com.quaderix.zytC.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.loadImage

class ActivitiesAvatarAdapter constructor(
    layoutResId: Int = R.layout.item_activities_avatar
) : BaseQuickAdapter<User, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: User) {
        with(holder.itemView) {
            val ivAvatar = findViewById<RoundedImageView>(R.id.iv)
            ivAvatar.loadImage(item.url)
        }
    }
}
