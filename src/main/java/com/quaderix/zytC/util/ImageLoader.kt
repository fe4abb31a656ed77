package com.quaderix.zytC.util

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.quaderix.zytC.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

fun ImageView.loadImage(url: String?, imageOptions: ImageOptions? = ImageOptions()) {
    Glide.with(context).load(url).apply(requestOptions(imageOptions)).into(this)
}
fun ImageView.loadImage(url: Uri?, imageOptions: ImageOptions? = ImageOptions()) {
    Glide.with(context).load(url).apply(requestOptions(imageOptions)).into(this)
}


/**
 * A null imageOptions gives empty RequestOptions, so there is no transform, placeholder or crop.
 */
private fun requestOptions(imageOptions: ImageOptions?): RequestOptions {
    val options = RequestOptions()
    imageOptions?.apply {
        // Rounded corners go with the center crop, even when cornersRadius is 0, with a margin of 0.
        val corners =
            RoundedCornersTransformation(
                cornersRadius,
                0,
                imageOptions.cornerType
            )
        options.placeholder(placeholder)
        options.error(error)
        options.fallback(fallback)
        // Exactly one crop is requested: circle when circleCrop is set, otherwise center, which the
        // rounded corners follow. A later transform replaces an earlier one, so the two go together.
        if (circleCrop) {
            options.circleCrop()
        } else {
            options.transform(CenterCrop(), corners)
        }
    }
    return options
}

/**
 * One avatar image serves as the loading, failure and null-URL image.
 */
fun defaultAvatarOptions() =
    ImageOptions().apply {// 默认的options
        placeholder = R.mipmap.ic_default_avatar_small
        error = R.mipmap.ic_default_avatar_small
        fallback = R.mipmap.ic_default_avatar_small
    }

fun loadImage(imageView: ImageView, url: String?) = imageView.loadImage(url)
