package com.draratro.csx.metafrontclient;

import com.draratro.tvsideview.R;

/**
 * Resource id constants.
 * this class is used only internally.
 */
public final class ResourceIds {
    private ResourceIds() {
        // prevent from initialization.
    }

    /**
     * References read as ResourceIds.drawable.ic_launcher, in the same shape as an Android R class
     * reference.
     */
    public static final class drawable {
        public static final int ic_launcher = R.drawable.ic_launcher;

        private drawable() {
            // prevent from initialization.
        }
    }


    public static final class style {
        public static final int AppBaseTheme = R.style.AppBaseTheme;

        public static final int AppTheme = R.style.AppTheme;

        private style() {
            // prevent from initialization.
        }
    }
}
