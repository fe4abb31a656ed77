// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex): material's
// BottomNavigationView with per-item icon sizes and icon top margins, and one label text size
// and typeface for all items. The values are kept and put on the item views at each measure,
// since the item views reset their icon margin whenever the checked item changes.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewEx extends BottomNavigationView {

    private final SparseIntArray iconWidths = new SparseIntArray();
    private final SparseIntArray iconHeights = new SparseIntArray();
    private final SparseIntArray iconTopMargins = new SparseIntArray();
    private float textSizeSp;
    private Typeface typeface;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Every item's icon size, in dp. */
    public void setIconSize(float widthDp, float heightDp) {
        for (int index = 0; index < getMenu().size(); index++) {
            keepIconSize(index, widthDp, heightDp);
        }
        applyToItems();
    }

    public void setIconSizeAt(int index, float widthDp, float heightDp) {
        keepIconSize(index, widthDp, heightDp);
        applyToItems();
    }

    /** Every item's icon top margin, in pixels. */
    public void setIconsMarginTop(int marginTop) {
        for (int index = 0; index < getMenu().size(); index++) {
            iconTopMargins.put(index, marginTop);
        }
        applyToItems();
    }

    public void setIconMarginTop(int index, int marginTop) {
        iconTopMargins.put(index, marginTop);
        applyToItems();
    }

    /** The labels' text size, in sp. */
    public void setTextSize(float sp) {
        textSizeSp = sp;
        applyToItems();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyToItems();
    }

    private void keepIconSize(int index, float widthDp, float heightDp) {
        float density = getResources().getDisplayMetrics().density;
        iconWidths.put(index, Math.round(widthDp * density));
        iconHeights.put(index, Math.round(heightDp * density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyToItems();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Puts the kept values on the item views, touching only what differs. */
    private void applyToItems() {
        ViewGroup menuView = (ViewGroup) getMenuView();
        for (int index = 0; index < menuView.getChildCount(); index++) {
            View item = menuView.getChildAt(index);
            ImageView icon = findChild(item, ImageView.class);
            if (icon != null && icon.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                int width = iconWidths.get(index, params.width);
                int height = iconHeights.get(index, params.height);
                int topMargin = iconTopMargins.get(index, params.topMargin);
                if (width != params.width || height != params.height || topMargin != params.topMargin) {
                    params.width = width;
                    params.height = height;
                    params.topMargin = topMargin;
                    icon.setLayoutParams(params);
                }
            }
            applyToLabels(item);
        }
    }

    private void applyToLabels(View view) {
        if (view instanceof TextView) {
            TextView label = (TextView) view;
            if (textSizeSp > 0) {
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics());
                if (label.getTextSize() != pixels) {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
                }
            }
            if (typeface != null && label.getTypeface() != typeface) {
                label.setTypeface(typeface);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToLabels(group.getChildAt(i));
            }
        }
    }

    private static <T extends View> T findChild(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findChild(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
