/*
 * A single-line text view that keeps its text scrolling as a marquee whatever the real focus state
 * is. TextView runs a marquee only while it is focused or selected, so isFocused always reports
 * true. The two focus callbacks pass on only focus gains and drop losses, so a focus change never
 * stops the scrolling. Every constructor calls setupMarquee after super, so the marquee setup
 * holds however the view is inflated.
 */
package com.draratro.tvsideview.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView which make sure marquee operation all the time.
 */
public class MarqueeTextView extends AppCompatTextView {

    /**
     * Passed to setMarqueeRepeatLimit; -1 makes the marquee repeat indefinitely.
     */
    public static final int marqueeRepeatLimit = -1;

    public MarqueeTextView(Context context) {
        super(context);
        setupMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupMarquee();
    }

    private void setupMarquee() {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setHorizontallyScrolling(true);
        setMarqueeRepeatLimit(marqueeRepeatLimit);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * A focus loss never reaches super, so TextView is not told to stop the marquee.
     */
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    /**
     * As with onFocusChanged, only window focus gains are passed on.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
