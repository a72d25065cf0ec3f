/*
 * Draws a two-part progress bar inside a LinearLayout: a filled view and an empty view sized by
 * the layout weights value/max and the remainder. An instance keeps the layout, max, value and
 * context; setValue stores the value and redraws through the static drawSegments, while setMax
 * only stores. Constructors store a max and a value of 0 without drawing.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draratro.tvsideview.R;

public class SegmentedProgressBar {

    public LinearLayout layout;

    public int value;

    public int max;

    public Context context;

    public static final String TAG = "a";

    /**
     * Does nothing for a null layout or context or a max of zero or less, leaving existing
     * children in place.
     */
    public static void drawSegments(final LinearLayout layout, final int max, final int value, final Context context) {

        if (layout == null) {
            return;
        }

        if (context == null) {
            return;
        }

        if (max <= 0) {
            return;
        }

        // Clamps into 0..max; with max 200, 250 becomes 200 and -5 becomes 0.
        int validValue = 0;
        if (value < 0) {
            validValue = 0;
        } else if (value > max) {
            validValue = max;
        } else {
            validValue = value;
        }

        double v = validValue;

        double m = max;

        // With max 200 and value 50 the ratio is 0.25, so the filled part gets weight 0.25 and the
        // rest 0.75.
        float ratio = (float) (v / m);

        View leftView = new View(context);
        float leftWeight = ratio;
        // Zero width lets the weight alone decide each part's share.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, leftWeight);
        leftView.setLayoutParams(leftParams);
        leftView.setBackgroundResource(R.drawable.wt_download_progress_left);

        View rightView = new View(context);
        float rightWeight = 1 - ratio;
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, rightWeight);
        rightView.setLayoutParams(rightParams);
        rightView.setBackgroundResource(R.drawable.wt_download_progress_right);

        // Clearing first replaces the previous pair, so repeated draws don't add views.
        layout.removeAllViews();
        layout.addView(leftView);
        layout.addView(rightView);
    }

    /**
     * Unlike drawSegments, a null layout or context throws here.
     */
    public final void initialize(LinearLayout layout, int max, int value, Context context) {
        if (layout == null) {
            throw new RuntimeException();
        }

        if (context == null) {
            throw new RuntimeException();
        }

        this.layout = layout;
        this.max = max;
        this.value = value;
        this.context = context;
    }

    public SegmentedProgressBar(LinearLayout layout, Context context) {
        // Default scale runs from 0 to 100.
        int max = 100;
        int v = 0;
        initialize(layout, max, v, context);
    }

    public SegmentedProgressBar(LinearLayout layout, int max, Context context) {
        int v = 0;
        initialize(layout, max, v, context);
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public synchronized int getValue() {
        return value;
    }

    public synchronized void setValue(int v) {
        this.value = v;
        drawSegments(this.layout, this.max, this.value, this.context);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int m) {
        this.max = m;
    }

}
