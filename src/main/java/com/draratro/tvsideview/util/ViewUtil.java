package com.draratro.tvsideview.util;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Resets views before a recycled card shows other content.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** Empties the text; a missing view is skipped. */
    public static void clear(TextView view) {
        if (view != null) {
            view.setText(null);
        }
    }

    /** Removes the image; a missing view is skipped. */
    public static void clear(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }
}
