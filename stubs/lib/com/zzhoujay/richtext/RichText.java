// Stand-in for RichText (com.zzhoujay.richtext): HTML rendered into a TextView through
// android.text.Html. Each <img> is loaded with Glide and shown as ImageHolder.ScaleType says;
// clear(tag) stops the image loads of the TextViews that belong to that Activity or Fragment.
package com.zzhoujay.richtext;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RichText {

    /** The texts shown and not cleared yet; used on the main thread only. */
    private static final List<RichText> SHOWN = new ArrayList<>();
    private static Context imageContext;

    private final String source;
    private final ImageHolder.ScaleType scaleType;
    private final TextView textView;
    private final List<CustomTarget<Bitmap>> imageLoads = new ArrayList<>();

    private RichText(String source, ImageHolder.ScaleType scaleType, TextView textView) {
        this.source = source;
        this.scaleType = scaleType;
        this.textView = textView;
    }

    /** Keeps the application context for the image loads; Glide keeps the image cache. */
    public static void initCacheDir(Context context) {
        imageContext = context.getApplicationContext();
    }

    public static Builder from(String source) {
        return new Builder(source);
    }

    public static Builder fromHtml(String source) {
        return new Builder(source);
    }

    /**
     * Here the tag is matched against each TextView's Context chain, or for a Fragment against its
     * view tree; RichText instead clears the texts that were bound to that tag with bind on the
     * builder.
     */
    public static void clear(Object tag) {
        Iterator<RichText> iterator = SHOWN.iterator();
        while (iterator.hasNext()) {
            RichText richText = iterator.next();
            if (richText.belongsTo(tag)) {
                richText.cancelImageLoads();
                iterator.remove();
            }
        }
    }

    public static final class Builder {
        private final String source;
        private ImageHolder.ScaleType scaleType = ImageHolder.ScaleType.fit_xy;

        private Builder(String source) {
            this.source = source;
        }

        public Builder scaleType(ImageHolder.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public RichText into(TextView textView) {
            RichText richText = new RichText(source, scaleType, textView);
            richText.show();
            return richText;
        }
    }

    private void show() {
        Iterator<RichText> iterator = SHOWN.iterator();
        while (iterator.hasNext()) {
            RichText previous = iterator.next();
            if (previous.textView == textView) {
                previous.cancelImageLoads();
                iterator.remove();
            }
        }
        SHOWN.add(this);
        textView.setText(Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY, this::loadImage, null));
    }

    private Drawable loadImage(String url) {
        // Until the bitmap arrives, and for good when the load fails, the image takes no room in
        // this stub; RichText shows its placeholder or error drawable in that place.
        ImageDrawable drawable = new ImageDrawable(scaleType);
        if (url == null || url.isEmpty()) {
            return drawable;
        }
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                drawable.setBitmap(bitmap, textWidth());
                // Setting the same text again lays it out with the image's new size.
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                drawable.setBitmap(null, 0);
                textView.invalidate();
            }
        };
        imageLoads.add(target);
        Glide.with(glideContext()).asBitmap().load(url).into(target);
        return drawable;
    }

    private Context glideContext() {
        return imageContext != null ? imageContext : textView.getContext().getApplicationContext();
    }

    private int textWidth() {
        int width = textView.getWidth();
        if (width <= 0) {
            width = textView.getResources().getDisplayMetrics().widthPixels;
        }
        return Math.max(width - textView.getPaddingLeft() - textView.getPaddingRight(), 1);
    }

    private void cancelImageLoads() {
        for (CustomTarget<Bitmap> target : imageLoads) {
            Glide.with(glideContext()).clear(target);
        }
        imageLoads.clear();
    }

    private boolean belongsTo(Object tag) {
        if (tag instanceof Fragment) {
            View root = ((Fragment) tag).getView();
            for (ViewParent parent = textView.getParent(); root != null && parent != null; parent = parent.getParent()) {
                if (parent == root) {
                    return true;
                }
            }
            return textView == root;
        }
        Context context = textView.getContext();
        while (context instanceof ContextWrapper && context != tag) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == tag;
    }

    /** Holds an image's place in the text; its size is set once the bitmap has loaded. */
    private static final class ImageDrawable extends Drawable {
        private final ImageHolder.ScaleType scaleType;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect part = new Rect();
        private Bitmap bitmap;

        ImageDrawable(ImageHolder.ScaleType scaleType) {
            this.scaleType = scaleType;
        }

        void setBitmap(Bitmap bitmap, int textWidth) {
            this.bitmap = bitmap;
            if (bitmap == null) {
                setBounds(0, 0, 0, 0);
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (scaleType == ImageHolder.ScaleType.center_crop) {
                int shownWidth = Math.min(width, textWidth);
                int left = (width - shownWidth) / 2;
                part.set(left, 0, left + shownWidth, height);
                setBounds(0, 0, shownWidth, height);
            } else {
                part.set(0, 0, width, height);
                setBounds(0, 0, textWidth, height);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, part, getBounds(), paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
