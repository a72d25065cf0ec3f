/*
 * A RelativeLayout whose height is set from its width by a ratio plus a fixed extra height. Static
 * helpers classify a ratio as 4:3, 16:9 or 1:1 and choose an image scale type from those classes.
 * The ratio and extra height come from XML attributes or from setRatio.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.build.config.StyleableIds;

public class RatioRelativeLayout extends RelativeLayout {
    public static final int RATIO_16_9 = 2;
    public static final int RATIO_1_1 = 3;
    public static final int RATIO_4_3 = 1;
    public static final int RATIO_NONE = 0;

    public int ratioHeight;
    public int ratioType;
    public int ratioWidth;
    public int extraHeight;
    /**
     * Params built from the XML attributes; onMeasure installs them when the view has none, which
     * is the case for a root view inflated without a parent.
     */
    public LayoutParams layoutParams;

    public RatioRelativeLayout(Context context) {
        super(context);
        this.ratioHeight = 1;
        this.ratioWidth = 1;
        this.extraHeight = 0;
        this.ratioType = 0;
        init(context, null);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ratioHeight = 1;
        this.ratioWidth = 1;
        this.extraHeight = 0;
        this.ratioType = 0;
        this.layoutParams = generateLayoutParams(attrs);
        init(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ratioHeight = 1;
        this.ratioWidth = 1;
        this.extraHeight = 0;
        this.ratioType = 0;
        this.layoutParams = generateLayoutParams(attrs);
        init(context, attrs);
    }

    /**
     * Reads two ratio ints (default 1) and the extra height in pixels (default 0) by index from
     * the styleable array; without attrs, the defaults set by the constructor stay.
     */
    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.ratioRelativeLayoutAttrs);
            this.ratioWidth = a.getInt(1, 1);
            this.ratioHeight = a.getInt(2, 1);
            this.extraHeight = a.getDimensionPixelSize(0, 0);
            updateRatioType(this.ratioWidth, this.ratioHeight);
            a.recycle();
        }
    }

    public void setRatio(int ratioWidth, int ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        updateRatioType(ratioWidth, ratioHeight);
    }

    public final void updateRatioType(int ratioWidth, int ratioHeight) {
        // Example: 3 and 4 give 0.75, which is RATIO_4_3; a zero second factor gives an infinite
        // quotient and RATIO_NONE.
        this.ratioType = ratioTypeOf(((float) ratioWidth) / ((float) ratioHeight));
    }

    public int getRatioType() {
        return this.ratioType;
    }

    /**
     * These are exact float matches: 0.75 and 0.5625 are exactly representable, so 3/4 and 9/16
     * land on them, but ratios only close to these give RATIO_NONE.
     */
    public static int ratioTypeOf(float ratio) {
        if (ratio == 0.75f) {
            return 1;
        }
        if (ratio == 0.5625f) {
            return 2;
        }
        if (ratio == 1.0f) {
            return 3;
        }
        return 0;
    }

    public static int getDrawableRatioType(Drawable d) {
        // Uses height over width, e.g. a 1600 x 900 drawable gives 0.5625, which is RATIO_16_9.
        return ratioTypeOf(((float) d.getIntrinsicHeight()) / ((float) d.getIntrinsicWidth()));
    }

    public static ImageView.ScaleType getScaleType(int ratioType, Drawable d) {
        int drawableRatioType = getDrawableRatioType(d);
        // CENTER_CROP applies only when the layout and the drawable share one of the three named
        // ratios; any mismatch, or RATIO_NONE, falls back to FIT_CENTER.
        if ((ratioType == 1 && drawableRatioType == 1) || ((ratioType == 2 && drawableRatioType == 2) || (ratioType == 3 && drawableRatioType == 3))) {
            return ImageView.ScaleType.CENTER_CROP;
        }
        return ImageView.ScaleType.FIT_CENTER;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height is the width times ratioWidth / ratioHeight: width 400 with 3 and 4 gives
        // 300, then extraHeight is added and the result is forced as EXACTLY.
        int ratioHeightPx = Math.round(((float) menuWidth) * (((float) this.ratioWidth) / ((float) this.ratioHeight)));
        if (getLayoutParams() == null) {
            setLayoutParams(this.layoutParams);
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(ratioHeightPx + this.extraHeight, View.MeasureSpec.EXACTLY));
    }
}
