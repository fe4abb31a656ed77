/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.WXImageObject (a plain
 * stand-in: no WeChat app here): a shared image, kept as PNG bytes (the app recycles the bitmap
 * right after building this).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }
}
