/*
 * Draws a stack of single-line, end-ellipsized text rows with small icons: an optional play icon
 * before the first row, an optional plugin icon at its right end and a popup handle that is always
 * shown at the bottom right. Every padding, spacing and row height is derived from the view's
 * height, so onMeasure, onLayout and updateTextSize get the same geometry from the same helpers.
 * onMeasure must run before onLayout because placement uses measured sizes and the first row's
 * baseline. After layout, the popup handle also receives touches from a square at the view's right
 * edge through a TouchDelegate.
 */
package com.velnenor.cardview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.sel.espresso.R;
import com.velnenor.util.SystemUtil;

public class OverlayView extends ViewGroup implements Constants {

    /**
     * Padding per edge as a fraction of view height, with horizontal padding four times it. At
     * height 200 this gives 4 px vertical padding, 16 px horizontal padding and, from the spacing
     * ratio, 20 px between trailing lines.
     */
    private static final float VERTICAL_PADDING_RATIO = 0.02f;
    private static final float VERTICAL_SPACING_RATIO = 0.1f;

    private final TextView[] mTexts;
    private final View mPlayIndicator;
    private final View mPluginIndicator;
    private final View mPopupHandle;

    public OverlayView(Context context, int lines) {
        super(context);

        // TEXT_COLOR needs at least lines entries, since line ii takes color ii.
        mTexts = new TextView[lines];
        for (int ii = 0; ii < mTexts.length; ++ii) {
            TextView tv = new TextView(context);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(TEXT_COLOR[ii]);
            if (SystemUtil.canUseAndroidAPiVer(17)) {
            }
            // Zero-size params are placeholders; onMeasure gives each child an exact size.
            addView(tv, new LayoutParams(0, 0));
            mTexts[ii] = tv;
        }

        mPlayIndicator = new View(context);
        mPlayIndicator.setVisibility(View.GONE);
        addView(mPlayIndicator);

        mPluginIndicator = new View(context);
        mPluginIndicator.setVisibility(View.GONE);
        addView(mPluginIndicator);

        // Unlike the indicators, the popup handle is never hidden, so it is always measured and
        // placed.
        mPopupHandle = new View(context);
        mPopupHandle.setBackgroundResource(R.drawable.tile_context_menu_indicator);
        addView(mPopupHandle);
    }

    @SuppressLint("Override")
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * line must lie between 0 and lines minus one.
     */
    public void setText(int line, CharSequence chars) {
        TextView text = mTexts[line];
        text.setText(chars);
    }

    /**
     * Uses the same inner height and line split as onMeasure, so pass the height the view is
     * measured at if the fonts are to fit their rows.
     */
    public void updateTextSize(int height) {
        int innerHeight = innerHeight(height);
        for (int ii = 0; ii < mTexts.length; ++ii) {
            FontUtil.textSizeFromViewHeight(mTexts[ii], textViewHeight(ii, innerHeight));
        }
    }

    public void setPlayIndicatorResource(int res) {
        mPlayIndicator.setBackgroundResource(res);
        // A resource id of 0 hides the indicator; visibility drives showPlay, which decides both
        // measuring and the first line's indent.
        mPlayIndicator.setVisibility(res == 0 ? View.GONE : View.VISIBLE);
    }

    public void setPopupClickListener(OnClickListener listener) {
        mPopupHandle.setOnClickListener(listener);
    }

    private boolean showPlay() {
        return mPlayIndicator.getVisibility() != View.GONE;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(16)
    public void setPluginIndicatorDrawable(Drawable d) {
        if (SystemUtil.canUseAndroidAPiVer(16)) {
            mPluginIndicator.setBackground(d);
        } else {
            mPluginIndicator.setBackgroundDrawable(d);
        }
        // A null drawable hides the indicator and removes it from the first line's width budget.
        mPluginIndicator.setVisibility(d == null ? View.GONE : View.VISIBLE);
    }

    private boolean showPlugin() {
        return mPluginIndicator.getVisibility() != View.GONE;
    }

    private int horizontalPadding(int viewHeight) {
        return verticalPadding(viewHeight) * 4;
    }

    private int verticalPadding(int viewHeight) {
        return (int) ((viewHeight * VERTICAL_PADDING_RATIO) + 0.5f);
    }

    private int verticalSpacing(int viewHeight) {
        return (int) ((viewHeight * VERTICAL_SPACING_RATIO) + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Sizes are used whatever the measure mode, so the parent is expected to pass a real width
        // and height.
        int textWidth = width - horizontalPadding(height) * 2;

        int innerHeight = innerHeight(height);

        // Icons are square, sized to the height of an 'A' in the first line's paint.
        int iconSize = FontUtil.charHeight('A', mTexts[0].getPaint());
        for (int ii = 0; ii < mTexts.length; ++ii) {
            int numIndicators = indicatorCount(ii);
            // Each icon on a line costs half the horizontal padding plus its size; at height 200
            // with iconSize 14 and both indicators shown, the first line is 2 × (8 + 14) = 44 px
            // narrower.
            int iconWidth = numIndicators * (horizontalPadding(height) / 2 + iconSize);

            measureExactly(mTexts[ii], textWidth - iconWidth, textViewHeight(ii, innerHeight));
        }

        if (showPlay()) {
            measureExactly(mPlayIndicator, iconSize, iconSize);
        }

        if (showPlugin()) {
            measureExactly(mPluginIndicator, iconSize, iconSize);
        }

        measureExactly(mPopupHandle, iconSize, iconSize);

        setMeasuredDimension(width, height);
    }

    /**
     * Height left for text after three paddings and the trailing-line spacing; at height 200 with
     * three lines, 200 - 3×4 - 1×20 = 168.
     */
    private int innerHeight(int viewHeight) {
         return viewHeight
                 - verticalPadding(viewHeight) * 3
                 - verticalSpacing(viewHeight) * textSpacingCount();
    }

    /**
     * Only lines after the second get spacing, so one or two lines need none.
     */
    private int textSpacingCount() {
        return Math.max(0, mTexts.length - 2);
    }

    /**
     * The first line holds the play and plugin icons and the last line the popup handle; with a
     * single line the first branch wins, so the handle takes no width from it.
     */
    private int indicatorCount(int index) {
        if (index == 0) {
            int n = 0;
            if (showPlay()) ++n;
            if (showPlugin()) ++n;
            return n;
        } else if (index == mTexts.length - 1) {
            return 1;
        }
        return 0;
    }

    private int textViewHeight(int line, int innerHeight) {
        float primaryLineFactor = 1.35f;
        float primaryLineHeightRatio = primaryLineFactor
        /(mTexts.length - 1 + primaryLineFactor);
        if (line == 0) {
            return (int) (innerHeight * primaryLineHeightRatio + 0.5f);
        } else {
            return ((int) ((innerHeight * (1.0f - primaryLineHeightRatio)+ 0.5f))
            /(mTexts.length - 1));
        }
    }

    private void measureExactly(View v, int width, int height) {
        measureMode(
                v,
                width,
                height,
                MeasureSpec.EXACTLY,
                MeasureSpec.EXACTLY);
    }

    private void measureMode(View v,
            int width,
            int height,
            int widthMode,
            int heightMode) {
        v.measure(
                MeasureSpec.makeMeasureSpec(width, widthMode),
                MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Paddings come from the assigned height, matching the height onMeasure used.
        int h = b - t;
        int w = r - l;

        int horizontalPadding = horizontalPadding(h);
        int verticalPadding = verticalPadding(h);

        int verticalSpacing = verticalSpacing(h);

        int offsetY = verticalPadding;
        // Only the first line is indented past the play icon; offsetX resets to zero after it.
        int offsetX = showPlay() ? (mPlayIndicator.getMeasuredWidth() + horizontalPadding / 2) : 0;

        // Only the trailing lines get extra spacing above them
        int index = textSpacingCount() - mTexts.length;
        for (TextView tv : mTexts) {
            if (index++ >= 0) {
                offsetY += verticalSpacing;
            }
            placeChild(tv,
                    offsetX + horizontalPadding,
                    offsetY);
            offsetY += tv.getMeasuredHeight();
            offsetX = 0;
        }

        // getBaseline is measured within the TextView, and the first line's top is
        // verticalPadding, so adding verticalPadding below sets the indicators' bottoms on that
        // baseline in this view's coordinates.
        final int topTextBaseline = mTexts[0].getBaseline();

        if (showPlay()) {
            placeChild(mPlayIndicator,
                    horizontalPadding,
                    topTextBaseline + verticalPadding - mPlayIndicator.getMeasuredHeight());
        }

        if (showPlugin()) {
            placeChild(mPluginIndicator,
                    w - horizontalPadding - mPluginIndicator.getMeasuredWidth(),
                    topTextBaseline + verticalPadding - mPluginIndicator.getMeasuredHeight());
        }

        TextView bottomText = mTexts[mTexts.length - 1];
        // Distance from the last line's baseline to its bottom; the handle's bottom is raised by
        // it above the bottom padding.
        final int bottomTextBaseline = bottomText.getMeasuredHeight() - bottomText.getBaseline();
        placeChild(mPopupHandle,
                w - horizontalPadding - mPopupHandle.getMeasuredWidth(),
                h - verticalPadding - bottomTextBaseline - mPopupHandle.getMeasuredHeight());
        // Redone on every layout so the touch area follows size changes.
        updateTouchDelegate(mPopupHandle);
    }

    private void placeChild(View v, int left, int top) {
        v.layout(
                left,
                top,
                left + v.getMeasuredWidth(),
                top + v.getMeasuredHeight());
    }

    /**
     * The square's side equals the view height, so it spans the full height: at 300 × 200 the rect
     * is (100, 0, 300, 200), and taps there go to mPopupHandle.
     */
    private void updateTouchDelegate(View v) {
        // Square touch area of the view's height in the bottom right corner
        int size = getHeight();
        Rect rect = new Rect(getWidth() - size
                , getHeight() - size
                , getWidth()
                , getHeight());
        setTouchDelegate(new TouchDelegate(rect, mPopupHandle));
    }

}
