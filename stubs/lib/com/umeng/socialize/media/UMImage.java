/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (not served): an image to
 * share, kept as PNG bytes (the app recycles the bitmap right after), with an optional thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class UMImage {
    private final byte[] data;
    private UMImage thumb;

    public UMImage(Context context, byte[] data) {
        this.data = data;
    }

    public UMImage(Context context, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        this.data = out.toByteArray();
    }

    public byte[] toBytes() {
        return data;
    }

    public UMImage getThumb() {
        return thumb;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
