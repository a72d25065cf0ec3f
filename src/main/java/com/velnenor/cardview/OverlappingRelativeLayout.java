/*
 * A RelativeLayout that returns false from hasOverlappingRendering, so the framework may apply
 * alpha without an offscreen buffer.
 */
package com.velnenor.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A {@link RelativeLayout} that reports no overlapping rendering.
 */
public class OverlappingRelativeLayout extends RelativeLayout {

    public OverlappingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

}
