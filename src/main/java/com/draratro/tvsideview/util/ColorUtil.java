package com.draratro.tvsideview.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

/**
 * Reads colours, drawables and texts from resources the same way on every platform version, and
 * names a resource by its android.resource URI.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    /** The text with its styling spans kept. */
    public static CharSequence getStyledText(Resources resources, int stringResId) {
        return resources.getText(stringResId);
    }

    /** For example android.resource://com.draratro.tvsideview.phone/drawable/ic_service. */
    public static Uri getResourceUri(Resources resources, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(resources.getResourceEntryName(resId))
                .build();
    }
}
