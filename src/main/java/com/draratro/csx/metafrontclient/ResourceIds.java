package com.draratro.csx.metafrontclient;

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
        public static final int ic_launcher = 2131231113;

        private drawable() {
            // prevent from initialization.
        }
    }


    public static final class style {
        public static final int AppBaseTheme = 2131886090;

        public static final int AppTheme = 2131886092;

        private style() {
            // prevent from initialization.
        }
    }
}
