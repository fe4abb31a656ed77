// Stand-in for BackgroundLibrary's DrawableCreator (com.noober.background.drawable): a Builder
// that makes a rectangle GradientDrawable with a fill or a linear gradient, rounded corners and a
// stroke.
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableCreator {

    public static class Builder {
        private static final GradientDrawable.Orientation[] ORIENTATIONS_BY_45_DEGREES = {
                GradientDrawable.Orientation.LEFT_RIGHT,
                GradientDrawable.Orientation.BL_TR,
                GradientDrawable.Orientation.BOTTOM_TOP,
                GradientDrawable.Orientation.BR_TL,
                GradientDrawable.Orientation.RIGHT_LEFT,
                GradientDrawable.Orientation.TR_BL,
                GradientDrawable.Orientation.TOP_BOTTOM,
                GradientDrawable.Orientation.TL_BR
        };

        private Integer solidColor;
        private float cornersRadius;
        private float[] cornerRadii;
        private int strokeColor;
        private float strokeWidth;
        private float strokeDashWidth;
        private int gradientAngle;
        private int[] gradientColors;

        public Builder setSolidColor(int color) {
            solidColor = color;
            return this;
        }

        public Builder setCornersRadius(float radius) {
            cornersRadius = radius;
            cornerRadii = null;
            return this;
        }

        public Builder setCornersRadius(float bottomLeft, float bottomRight, float topLeft, float topRight) {
            cornerRadii = new float[]{
                    topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft
            };
            return this;
        }

        public Builder setStrokeColor(int color) {
            strokeColor = color;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            strokeWidth = width;
            return this;
        }

        public Builder setStrokeDashWidth(float dashWidth) {
            strokeDashWidth = dashWidth;
            return this;
        }

        /** Degrees as in a shape's gradient: 0 runs left to right, 90 bottom to top, -90 top to bottom. */
        public Builder setGradientAngle(int angle) {
            gradientAngle = angle;
            return this;
        }

        public Builder setGradientColor(int startColor, int endColor) {
            gradientColors = new int[]{startColor, endColor};
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (gradientColors != null) {
                int normalized = ((gradientAngle % 360) + 360) % 360;
                drawable.setOrientation(ORIENTATIONS_BY_45_DEGREES[Math.round(normalized / 45f) % 8]);
                drawable.setColors(gradientColors);
            } else if (solidColor != null) {
                drawable.setColor(solidColor);
            }
            if (cornerRadii != null) {
                drawable.setCornerRadii(cornerRadii);
            } else {
                drawable.setCornerRadius(cornersRadius);
            }
            if (strokeWidth > 0) {
                // The dash gap is fixed at 0, so a dash width still draws a solid line; the
                // library sets the gap with setStrokeDashGap.
                drawable.setStroke(Math.round(strokeWidth), strokeColor, strokeDashWidth, 0f);
            }
            return drawable;
        }
    }
}
