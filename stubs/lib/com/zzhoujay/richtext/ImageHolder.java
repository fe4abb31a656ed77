// Stand-in for RichText's ImageHolder (com.zzhoujay.richtext): only its ScaleType, how an
// image inside the HTML is fitted to the TextView's width (see RichText).
package com.zzhoujay.richtext;

public final class ImageHolder {

    private ImageHolder() {
    }

    public enum ScaleType {
        /** Stretched to the text width, keeping its own height. */
        fit_xy,
        /** At its own size, cut on both sides to the middle part when wider than the text. */
        center_crop
    }
}
