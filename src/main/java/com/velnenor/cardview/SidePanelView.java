/*
 * A fixed-size Android view group lays out three text rows, up to three icon action buttons,
 * optional play and plugin indicators, and a popup handle, all sized as fractions of the view's
 * height. The constructor creates every child once; setters change content or visibility, and
 * onMeasure and onLayout then size and place the children. The visibility of the play and plugin
 * indicators is shared state: it narrows the title in measure and shifts it in layout.
 * refreshActions hides all actions and returns a menu that fills the button slots in call order
 * and shows the popup handle for anything that does not fit.
 */
package com.velnenor.cardview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnenor.util.SystemUtil;

public class SidePanelView extends ViewGroup implements Constants {
    private static final int TEXT_ROW_COUNT = 3;
    public static final int ACTION_COUNT = 3;

    private static final float VERTICAL_SPACING_RATIO = 0.05f;
    private static final float VERTICAL_PADDING_RATIO = 0.03f;
    /**
     * Row 0 is the title; the measure and layout code treats every later row as a secondary line.
     */
    private TextView[] mTexts = new TextView[TEXT_ROW_COUNT];
    /**
     * Slots are filled by index in refreshActions; unfilled slots stay INVISIBLE, so they still
     * take up space in layout.
     */
    ImageButton[] mActions;
    private final View mPlayIndicator;
    private final View mPluginIndicator;
    /**
     * A square of the title's 'A' height, anchored bottom-right; its touch area is widened by a
     * TouchDelegate in onLayout.
     */
    final View mPopupHandle;
    /**
     * A fraction of the inner height; onMeasure passes it as an AT_MOST limit, so buttons may be
     * shorter.
     */
    private static final float ACTION_HEIGHT = 0.48f;

    private static final float ACTION_PADDING_DP = 4;

    public SidePanelView(Context context) {
        super(context);
        for (int i = 0; i < mTexts.length; i++) {
            TextView text = new TextView(context);
            text.setMaxLines(SIDE_PANEL_MAX_LINES[i]);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextColor(TEXT_COLOR[i]);
            if (SystemUtil.canUseAndroidAPiVer(17)) {
            }
            addView(text);
            mTexts[i] = text;
        }
        mActions = new ImageButton[ACTION_COUNT];
        for (int i = 0; i < mActions.length; i++) {
            ImageButton action = new ImageButton(context);
            float density = context.getResources().getDisplayMetrics().density;
            // The added 0.5 rounds to the nearest pixel: at density 2.0, 4 * 2 + 0.5 = 8.5, giving
            // 8.
            int padding = (int) ((ACTION_PADDING_DP * density) + 0.5f);
            action.setPadding(padding, padding, padding, padding);
            action.setAdjustViewBounds(true);
            addView(action);
            mActions[i] = action;
        }
        mPlayIndicator = new View(context);
        mPlayIndicator.setVisibility(GONE);
        addView(mPlayIndicator);
        mPluginIndicator = new View(context);
        mPluginIndicator.setVisibility(GONE);
        addView(mPluginIndicator);

        mPopupHandle = new View(context);
        addView(mPopupHandle);
    }
    /**
     * Returning false lets the framework apply alpha without an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
    /**
     * lineNr must be 0 to 2, or the array access throws.
     */
    public void setText(int lineNr, CharSequence text) {
        mTexts[lineNr].setText(text);
    }
    /**
     * Uses the same height helpers as onMeasure, so each row's font matches the space it will get.
     * Each row's height is divided by its line limit, giving the height of one line.
     */
    public void updateTextSize(int height) {
        int inH = innerHeight(height);
        int textMargin = textMargin(height);
        for (int i = 0; i < mTexts.length; i++) {
            int numOfLines = SIDE_PANEL_MAX_LINES[i];
            int lineHeight = textViewHeight(i, inH, textMargin) / numOfLines;
            FontUtil.textSizeFromViewHeight(mTexts[i], lineHeight);
        }
    }
    /**
     * A resId of 0 hides the indicator with GONE, which removes it from indicatorCount and from
     * the title offset in layout.
     */
    public void setPlayIndicatorResource(int resId) {
        mPlayIndicator.setBackgroundResource(resId);
        mPlayIndicator.setVisibility(resId == 0 ? GONE : VISIBLE);
    }
    public void setPopupClickListener(OnClickListener listener) {
        mPopupHandle.setOnClickListener(listener);
    }
    /**
     * All buttons are hidden and unhooked first, so actions from an earlier refresh cannot remain.
     */
    public CardItemView.ActionMenu refreshActions(final CardItemView.ActionListener listener) {
        for (ImageButton actionView : mActions) {
            actionView.setVisibility(INVISIBLE);
            actionView.setOnClickListener(null);
        }
        mPopupHandle.setVisibility(INVISIBLE);

        return new CardItemView.ActionMenuAdapter(getContext()) {
            // This counter belongs to each returned menu, so every refresh starts filling at slot
            // 0.
            private int mIndex = 0;

            @Override
            public void add(final int id, CharSequence description) {
                mPopupHandle.setVisibility(VISIBLE);
            }

            @Override
            public void add(final int id, CharSequence description, int iconRes) {
                // A fourth or later iconed entry also goes to the popup handle instead of a
                // button.
                if (mIndex >= ACTION_COUNT) {
                    mPopupHandle.setVisibility(VISIBLE);
                } else {
                    ImageButton button = mActions[mIndex++];
                    button.setImageResource(iconRes);
                    button.setVisibility(VISIBLE);
                    button.setContentDescription(description);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAction(id);
                        }
                    });
                }
            }
        };
    }
    private boolean showPlay() {
        return mPlayIndicator.getVisibility() != GONE;
    }
    @TargetApi(16)
    public void setPluginIndicatorDrawable(Drawable drawable) {
        if (SystemUtil.canUseAndroidAPiVer(16)) {
            mPluginIndicator.setBackground(drawable);
        } else {
            mPluginIndicator.setBackgroundDrawable(drawable);
        }
        // A null drawable hides the indicator with GONE, like resId 0 does for the play indicator.
        mPluginIndicator.setVisibility(drawable == null ? GONE : VISIBLE);
    }
    private boolean showPlugin() {
        return mPluginIndicator.getVisibility() != GONE;
    }

    private int horizontalPadding(int height) {
        return verticalPadding(height);
    }
    private int verticalPadding(int height) {
        // Rounded share of the height: at height 100, 0.03 * 100 + 0.5 = 3.5, giving 3.
        return (int) (VERTICAL_PADDING_RATIO * height + 0.5f);
    }
    private int verticalSpacing(int height) {
        return (int) (VERTICAL_SPACING_RATIO * height + 0.5f);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Every size derives from the given height, so only EXACTLY specs are accepted; any other
        // mode throws.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException("No support for dynamic view size");
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int innerWidth = width - 2 * horizontalPadding(height);

        int inH = innerHeight(height);
        int textSmallMargin = textMargin(height);

        int pluginIndicatorSize = FontUtil.charHeight('A', mTexts[0].getPaint());
        /* leave space for plugin indicator in title
         * adding extra padding so there is no direct adjacent to title
         */
        int titleWidth = indicatorCount() > 0 ?
                innerWidth - indicatorCount() * (verticalPadding(height) / 2 + pluginIndicatorSize) :
                innerWidth;
        measureText(mTexts[0], titleWidth, textViewHeight(0, inH, textSmallMargin));
        for (int i = 1; i < mTexts.length; i++) {
            measureText(mTexts[i], innerWidth, textViewHeight(i, inH, textSmallMargin));
        }
        int actionMargin = 2 * horizontalPadding(height);
        // The width left after the indicator size, one padding and a two-padding margin is split
        // evenly over the buttons.
        int actionWidth = (innerWidth - pluginIndicatorSize -
                horizontalPadding(height) - actionMargin) / mActions.length;
        int actionHeight = (int) (ACTION_HEIGHT * inH + 0.5f);
        for (ImageButton action : mActions) {
            measureChildMode(action, actionWidth, actionHeight, MeasureSpec.AT_MOST);
        }

        int playIndicatorSize = pluginIndicatorSize;
        if (showPlay()) {
            measureChildMode(mPlayIndicator, playIndicatorSize, playIndicatorSize, MeasureSpec.EXACTLY);
        }
        if (showPlugin()) {
            measureChildMode(mPluginIndicator, pluginIndicatorSize, pluginIndicatorSize, MeasureSpec.EXACTLY);
        }

        int overflowActionSize = pluginIndicatorSize;
        measureChildMode(mPopupHandle, overflowActionSize, overflowActionSize, MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
    }

    /**
     * At height 100, padding is 3 and spacing is 5, so the inner height is 100 - 6 - 5 * 1 = 89.
     */
    private int innerHeight(int height) {
        return height - 2 * verticalPadding(height) - verticalSpacing(height) * textSpacingCount();
    }

    /**
     * With three rows this reserves one vertical spacing; onLayout inserts it only before the last
     * row.
     */
    private int textSpacingCount() {
        return Math.max(0, mTexts.length - 2);
    }

    private int indicatorCount() {
        return (showPlay() ? 1 : 0) + (showPlugin() ? 1 : 0);

    }

    private int textMargin(int height) {
        return verticalPadding(height) / 2;
    }

    private void measureText(View v, int w, int h) {
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    }

    /**
     * The text rows share 52% of the inner height, less one margin between each pair of rows. The
     * title gets titleFraction of that, and the other rows split the rest equally. For example,
     * with inH 200 and margin 3: tH = 104, sideH = 98, and with a fraction of about 0.574 the
     * title gets 56 and each other row gets 42 / 2 = 21.
     */
    private int textViewHeight(int index, int inH, int textMargin) {
        int tH = (int) (inH * 0.52f + 0.5f);
        int space = (mTexts.length - 1) * textMargin;
        int sideH = tH - space;
        if (index == 0) {
            return (int) (sideH * titleFraction() + 0.5f);
        } else {
            float nonTitleFraction = 1 - titleFraction();
            // The cast applies before the division, so the split uses integer division.
            return (int) (sideH * nonTitleFraction + 0.5f) / (mTexts.length - 1);
        }
    }

    /**
     * The title's line limit is weighted by 1.35 against the plain line limits of the other rows.
     * For example, limits 2, 1, 1 give 2.7 / (4 - 2 + 2.7), about 0.574.
     */
    private float titleFraction() {
        final float TITLE_WEIGHT = 1.35f;
        int titleSize = SIDE_PANEL_MAX_LINES[0];
        int sumLines = 0;
        for (int i : SIDE_PANEL_MAX_LINES) {
            sumLines += i;
        }
        float weightedTitleLines = TITLE_WEIGHT * titleSize;
        return weightedTitleLines / (sumLines - titleSize + weightedTitleLines);
    }

    private void measureChildMode(View child, int width, int height, int mode) {
        child.measure(MeasureSpec.makeMeasureSpec(width, mode), MeasureSpec.makeMeasureSpec(height, mode));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int sideWidth = r - l;
        int sideHeight = b - t;
        int horizontalPadding = horizontalPadding(sideHeight);
        int verticalPadding = verticalPadding(sideHeight);
        int verticalSpacing = verticalSpacing(sideHeight);
        int y = verticalPadding;
        int x = horizontalPadding;
        // Starts negative so that only the final iteration adds spacing: with three rows it goes
        // -2, -1, 0, so spacing comes before the third row only.
        int unusedSpacing = textSpacingCount() - mTexts.length;
        if (showPlay()) {
            // Moves only the title right of the play indicator; x is reset after the first row.
            x += mPlayIndicator.getMeasuredWidth() + horizontalPadding / 2;
        }
        for (View text : mTexts) {
            if (unusedSpacing++ >= 0) {
                y += verticalSpacing;
            }
            placeChild(text, x, y);
            x = horizontalPadding;
            y += text.getMeasuredHeight();
        }
        x = horizontalPadding;
        for (ImageButton action : mActions) {
            // The buttons are aligned to the bottom padding, left to right, with one padding
            // between them.
            placeChild(action, x, sideHeight - verticalPadding - action.getMeasuredHeight());
            x += action.getMeasuredWidth() + horizontalPadding;
        }

        /* Place the indicators on the baseline of the title text */
        int titleBaseLine = mTexts[0].getBaseline();
        if (showPlay()) {
            // The title's top is at verticalPadding, so adding it to the baseline puts each
            // indicator's bottom on the title baseline.
            placeChild(mPlayIndicator, horizontalPadding, titleBaseLine + verticalPadding - mPlayIndicator.getMeasuredHeight());
        }
        if (showPlugin()) {
            placeChild(mPluginIndicator, sideWidth - horizontalPadding - mPluginIndicator.getMeasuredWidth(),
                    titleBaseLine + verticalPadding - mPluginIndicator.getMeasuredHeight());
        }
        placeChild(mPopupHandle, sideWidth - horizontalPadding - mPopupHandle.getMeasuredWidth(),
                sideHeight - horizontalPadding - mPopupHandle.getMeasuredHeight());
        updateTouchDelegate(mPopupHandle);
    }

    private void placeChild(View child, int x, int y) {
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
    }

    private void updateTouchDelegate(View visibleActionView) {
        // The touch target is a square of one third of the view height in the bottom-right corner,
        // forwarded to the popup handle.
        Rect r = new Rect(getWidth() - getHeight() / TEXT_ROW_COUNT, getHeight() - getHeight() / TEXT_ROW_COUNT,
                getWidth(), getHeight());
        setTouchDelegate(new TouchDelegate(r, mPopupHandle));
    }

}
