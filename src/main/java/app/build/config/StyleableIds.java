package app.build.config;

import com.draratro.tvsideview.R;

/**
 * Attribute arrays that the code reads by index with obtainStyledAttributes. Each one is a
 * styleable of res/values/attrs.xml, whose attributes stand in the order the readers expect.
 */
public final class StyleableIds {
    private StyleableIds() {
    }

    public static final class Styleable {
        public static final int[] FUNCTION_ATTRS = R.styleable.Function;
        public static final int[] CATEGORY_ATTRS = R.styleable.FunctionCategory;
        public static final int[] LIST_ITEM = R.styleable.ListItem;
        public static final int[] FullRemoteLayout = R.styleable.FullRemoteLayout;
        public static final int[] PelneRaButton = R.styleable.PelneRaButton;
        public static final int[] freePadZoneAttrs = R.styleable.FreePadZone;
        public static final int[] ratioRelativeLayoutAttrs = R.styleable.RatioRelativeLayout;
        public static final int[] service = R.styleable.CssService;

        private Styleable() {
        }
    }
}
