/*
 * Linear layout that fixes its own height the first time it gets window focus. The new height is
 * its measured height scaled by the number of blocks it should show, out of a default of 19. The
 * block count comes from a styled XML attribute or from setNumberOfBlocks, and the sized flag
 * makes the resize happen only once.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.build.config.StyleableIds;

public class FullRemoteLayout extends LinearLayout {
    public static final String TAG = "FullRemoteLayout";
    public static final int DEFAULT_BLOCKS = 19;

    public FragmentActivity activity;

    public boolean sized = false;
    public int numberOfBlocks;

    public FullRemoteLayout(final Context context) {
        super(context);
    }

    public FullRemoteLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.FullRemoteLayout);
        // Reads the attribute at index 2 of the FullRemoteLayout styleable, with DEFAULT_BLOCKS
        // when the attribute is absent.
        numberOfBlocks = a.getInteger(2, DEFAULT_BLOCKS);
        try {
            a.recycle();
        } catch (RuntimeException e) {
            e.getMessage();
        }
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public int getNumberOfBlocks() {
        // Zero or negative counts fall back to DEFAULT_BLOCKS; this includes the unset 0 left by
        // the one-argument constructor.
        return numberOfBlocks > 0 ? numberOfBlocks : DEFAULT_BLOCKS;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (sized) {
            return;
        }
        // Multiplies before dividing so integer division loses little: a 950-pixel layout with 10
        // blocks gets 950 * 10 / 19 = 500 pixels.
        final int height = getHeight() * getNumberOfBlocks() / DEFAULT_BLOCKS;
        final LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(params);
        // Without this flag, each later focus change would scale the already resized height again.
        sized = true;
    }

    public void setActivity(final FragmentActivity activity) {
        this.activity = activity;
    }

    public void setNumberOfBlocks(int numberOfBlocks) {
        this.numberOfBlocks = numberOfBlocks;
    }
}
