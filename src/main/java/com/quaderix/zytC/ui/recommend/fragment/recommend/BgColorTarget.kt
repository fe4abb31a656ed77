/*
 * A Glide target that turns a loaded bitmap into one colour and publishes it to the fragment's
 * MainVM.bannerColor LiveData, where other observers pick it up.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Takes the average colour of a banner image (the bitmap scaled to one pixel) as the page's
 * banner colour, which the home header and the status bar follow.
 */
class BgColorTarget(private val f: RecommendMainFragment) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The load is tied to the activity, so it can finish after the page has gone.
        if (!f.isAdded) return
        // Filtered scaling blends the whole image into the single remaining pixel.
        val pixel = Bitmap.createScaledBitmap(resource, 1, 1, true)
        // Fully opaque, so the header does not show through to what lies below it.
        f.mainVM.bannerColor.value = pixel.getPixel(0, 0) or 0xFF000000.toInt()
    }

    /**
     * The bitmap is not kept, so there is nothing to release when the load is cleared.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
