/*
 * Extends the platform TextView with three additions driven by XML attributes: a font loaded from
 * assets through TypefaceFactory, a shrink-to-fit mode that keeps text within a set number of
 * lines, and shadows chosen by drawable state from an XML resource. Every constructor ends in
 * init(), which reads the styled attributes and converts the current text size to scaled pixels.
 * Shrinking runs across repeated draw passes: onDraw() hides the view while too many lines show
 * and cuts the size by 2, and onLayout() or onDraw() restores full opacity once the text fits.
 * updateShadow() re-applies the parsed shadows whenever drawable state changes.
 */
package com.draratro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.draratro.ui.utils.TypefaceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * TextView with support for fonts from the assets folder, shrinking text to fit a number of lines and
 * state-dependent shadows.
 */
public class TextView extends android.widget.TextView {

    public static final String DEFAULT_FONT = "fonts/SSTRoman.otf";

    private static final String STATE_NORMAL = "normal";
    private static final String STATE_PRESSED = "pressed";
    private static final String STATE_SELECTED = "selected";

    /**
     * Kept beside the platform colour so getTextColor() can return the single int last passed to
     * setTextColor(); the default is opaque white.
     */
    private int mTextColor = 0xffffffff;
    /**
     * Text size in scaled pixels, the unit setTextSize(float) takes; init() replaces this default
     * with the inflated size, and onDraw() lowers it while shrinking.
     */
    private float mTextSize = 18.0f;
    /**
     * True while a shrink pass is running; setSizeToFit() sets it, and it is cleared once the line
     * count fits or the size floor is reached.
     */
    private boolean mSizingToFit = false;
    /**
     * Largest number of lines allowed; zero or less turns shrinking off, because every check
     * requires it to be above zero.
     */
    private int mSizeToFit = 0;

    /**
     * Maps a state attribute id to its shadow; an item that lists several states is stored under
     * each of them, and a later item for the same state replaces an earlier one.
     */
    private final SparseArray<ShadowStateListItem> mShadowStateList = new SparseArray<ShadowStateListItem>();

    public int getSizeToFit() {
        return mSizeToFit;
    }

    /**
     * Sets whether a TextView should shrink its text to always fit its set height so that the number of lines visible
     * will not exceed the number set.
     * <p>
     * Text size will be adjusted to a minimum of 8f in increments of 2f. Any calls to getMeasuredHeight() before text
     * size adjust has completed may return an invalid value. TextView may appear blank while measuring.
     * </p>
     * 
     * @param numberOfLines Makes sure the number of lines set is always visible and use larger font on lines that fit.
     */
    public void setSizeToFit(int numberOfLines) {
        mSizeToFit = numberOfLines;
        mSizingToFit = true;
        // Requesting layout and a redraw starts the measure and draw cycle in which onDraw() does
        // the shrinking.
        requestLayout();
        invalidate();
    }

    /**
     * A release (pressed false) is always passed on, so a pressed state already set can still be
     * cleared.
     */
    @Override
    public void setPressed(boolean pressed) {
        // Ignore the pressed state propagated from a pressed parent view.
        if (!pressed || (getParent() == null || !(getParent() instanceof View) || !((View) getParent()).isPressed()))
            super.setPressed(pressed);
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        super.setTextColor(color);
        invalidate();
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Null or empty falls back to DEFAULT_FONT; if the asset cannot be loaded the factory returns
     * null and the current typeface stays.
     */
    public void setTypeface(String font) {
        if (font == null || font.length() == 0)
            font = DEFAULT_FONT;

        Typeface tf = TypefaceFactory.fromPath(getContext().getAssets(), font);
        if (tf != null)
            setTypeface(tf);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        TypedArray ta = context.obtainStyledAttributes(resId, R.styleable.TextView);
        // index 2: font path
        String font = ta.getString(2);
        // When the style sets no font, the typeface chosen by the base call is kept.
        if (font != null)
            setTypeface(font);
        ta.recycle();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Tracks the size in the float setter's unit, so onDraw()'s 2f steps are in scaled pixels.
        mTextSize = size;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Re-picks the shadow after every state change, for example when the view becomes pressed
        // or selected.
        updateShadow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ends a shrink pass as soon as layout shows the text within the limit, making the view
        // visible before it draws.
        if (mSizingToFit && mSizeToFit > 0 && getLineCount() <= mSizeToFit) {
            mSizingToFit = false;
            setAlpha(1.0f);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Hides the text while it still overflows, so the oversized intermediate frames are not
        // seen.
        if (mSizingToFit && mSizeToFit > 0 && getLineCount() > mSizeToFit)
            setAlpha(0.0f);

        super.onDraw(canvas);

        if (mSizingToFit && mSizeToFit > 0) {
            // Example: limit 2, size 18 and 3 lines. The size becomes 16, setTextSize() asks for a
            // new layout and draw, and this repeats through 14, 12 and 10 down to 8. At 8 the else
            // branch ends the pass and shows the view even if it still overflows.
            if (getLineCount() > mSizeToFit && mTextSize > 8f) {
                mSizingToFit = true;
                mTextSize -= 2f;
                setTextSize(mTextSize);
            }
            else {
                mSizingToFit = false;
                setAlpha(1.0f);
            }
        }
    }

    /**
     * attrs is null only for the code-only constructor, which then gets no asset font, no
     * shrinking and no shadows.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // A missing font attribute still calls setTypeface(null), which loads DEFAULT_FONT, so
            // every XML-inflated view gets a font.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TextView);
            // indices: 2 font path, 0 number of lines to fit, 1 shadow resource
            setTypeface(ta.getString(2));
            // A missing count gives 0, which marks sizing as running, but the onLayout and onDraw
            // checks skip it because the count is not above zero.
            setSizeToFit(ta.getInt(0, 0));
            parseShadow(ta.getResourceId(1, 0));
            ta.recycle();
        }

        // getTextSize() returns pixels, and dividing by scaledDensity gives scaled pixels; for
        // example 36 px at a scaled density of 2.0 gives 18.
        mTextSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Reads each item element of the resource into a shadow using its color, dx, dy, radius and
     * state attributes. A parse or read error stops reading but keeps the items already stored,
     * and the parser is closed either way. A resId of 0 skips everything.
     */
    private void parseShadow(int resId) {
        if (resId > 0) {
            XmlResourceParser parser = getResources().getXml(resId);

            try {
                int eventType = parser.getEventType();
                List<Integer> states;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equalsIgnoreCase("item")) {
                                ShadowStateListItem shadow = new ShadowStateListItem()
                                        .color(parser.getAttributeValue(null, "color"))
                                        .dx(parser.getAttributeValue(null, "dx"))
                                        .dy(parser.getAttributeValue(null, "dy"))
                                        .radius(parser.getAttributeValue(null, "radius"));

                                // state holds names joined by '|', such as pressed|selected; an
                                // item with no recognised name becomes the normal shadow.
                                states = toStateList(parser.getAttributeValue(null, "state"));
                                if (states.size() > 0) {
                                    for (Integer state : states)
                                        mShadowStateList.put(state, shadow);
                                }
                                else
                                    mShadowStateList.put(R.attr.state_normal, shadow);
                            }
                            break;
                    }

                    eventType = parser.next();
                }

            }
            catch (XmlPullParserException | IOException ignored) {
            }
            finally {
                parser.close();
            }

            updateShadow();
        }
    }

    /**
     * Names are matched ignoring case and unknown names are skipped, so a value made only of
     * unknown names gives an empty list.
     */
    private List<Integer> toStateList(String states) {
        List<Integer> list = new ArrayList<Integer>();

        if (states != null) {
            String[] stateNames = states.split("[|]");

            for (String state : stateNames) {
                if (state.equalsIgnoreCase(STATE_NORMAL))
                    list.add(R.attr.state_normal);
                else if (state.equalsIgnoreCase(STATE_PRESSED))
                    list.add(android.R.attr.state_pressed);
                else if (state.equalsIgnoreCase(STATE_SELECTED))
                    list.add(android.R.attr.state_selected);
            }
        }

        return list;
    }

    /**
     * Starts from the normal shadow, or no shadow when none is defined, then applies the shadow of
     * each current drawable state in turn. The last matching state wins, so with pressed and
     * selected both set, their order in getDrawableState() decides.
     */
    private void updateShadow() {
        if (mShadowStateList.size() == 0)
            return;

        ShadowStateListItem shadow = mShadowStateList.get(R.attr.state_normal);
        if (shadow != null)
            setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
        else
            setShadowLayer(0f, 0f, 0f, 0);

        int[] states = getDrawableState();
        ShadowStateListItem overrideShadow;
        for (int state : states) {
            overrideShadow = mShadowStateList.get(state);
            if (overrideShadow != null)
                setShadowLayer(overrideShadow.radius, overrideShadow.dx, overrideShadow.dy, overrideShadow.color);
        }
    }

    public TextView(Context context) {
        super(context);
        init(null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Builder for one shadow. Each setter parses its string and keeps the default 0 when the
     * string is missing or malformed, so a bad attribute gives a zero offset or a transparent
     * colour instead of an error.
     */
    static final class ShadowStateListItem {
        public int color = 0;
        public float dx;
        public float dy;
        public float radius;

        public ShadowStateListItem color(String color) {
            try {
                this.color = Color.parseColor(color);
            }
            catch (IllegalArgumentException | NullPointerException e) {
            }

            return this;
        }

        public ShadowStateListItem dx(String dx) {
            try {
                this.dx = Float.valueOf(dx);
            }
            catch (NumberFormatException | NullPointerException e) {
            }

            return this;
        }

        public ShadowStateListItem dy(String dy) {
            try {
                this.dy = Float.valueOf(dy);
            }
            catch (NumberFormatException | NullPointerException e) {
            }

            return this;
        }

        public ShadowStateListItem radius(String radius) {
            try {
                this.radius = Float.valueOf(radius);
            }
            catch (NumberFormatException | NullPointerException e) {
            }

            return this;
        }

    }
}
