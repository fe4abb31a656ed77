/*
 * Holds per-request settings for the Glide loader: crop shape, corner radius and side, and
 * placeholder, error and fallback images.
 */
package com.quaderix.zytC.util

import com.quaderix.zytC.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ImageOptions {
    var circleCrop = false
    var cornersRadius = 0
    var placeholder = R.mipmap.img_default
    var error = R.mipmap.img_default
    var fallback = R.mipmap.img_default
    var cornerType = RoundedCornersTransformation.CornerType.ALL
}
