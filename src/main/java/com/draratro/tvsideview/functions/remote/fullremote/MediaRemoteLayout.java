/*
 * Adds no behavior to FullRemoteLayout; it sizes itself the same way and only adds the
 * MEDIA_SUFFIX constant.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.content.Context;
import android.util.AttributeSet;

public class MediaRemoteLayout extends FullRemoteLayout {

    public static final String MEDIA_SUFFIX = "_media";

    public MediaRemoteLayout(final Context context) {
        super(context);
    }

    public MediaRemoteLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

}
