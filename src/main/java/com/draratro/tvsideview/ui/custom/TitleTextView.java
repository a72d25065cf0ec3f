/*
 * A text view that keeps the text and buffer type last passed to setText apart from what it
 * displays, runs text set after construction through a WrapTextFilter, and re-sets the stored text
 * whenever layout bounds change so the filter runs again at the new size.
 */
package com.draratro.tvsideview.ui.custom;

import app.drawing.WrapTextFilter;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class TitleTextView extends AppCompatTextView {

    /**
     * The text as given to setText, before any filter runs; getText and length report this, not
     * the displayed content.
     */
    public CharSequence text;
    public TextView.BufferType bufferType;

    public TitleTextView(Context context) {
        super(context);
        text = "";
        bufferType = TextView.BufferType.NORMAL;
        setFilters(new InputFilter[]{new WrapTextFilter(this)});
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super constructor can call the overridden setText for text from attrs, and these
        // fields have no initializers, so a value stored then survives; defaults fill in only when
        // none was set.
        if (text == null) {
            text = "";
            bufferType = TextView.BufferType.NORMAL;
        }
        setFilters(new InputFilter[]{new WrapTextFilter(this)});
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (text == null) {
            text = "";
            bufferType = TextView.BufferType.NORMAL;
        }
        setFilters(new InputFilter[]{new WrapTextFilter(this)});
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-apply the stored text so the filter can lay it out for the new size
        if (changed) {
            super.setText(text, bufferType);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        bufferType = type;
        super.setText(this.text, bufferType);
    }
}
