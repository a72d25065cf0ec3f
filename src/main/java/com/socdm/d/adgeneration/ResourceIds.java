package com.socdm.d.adgeneration;

/**
 * Mirrors the nested layout of an Android R class. Each value must equal the id the resource build
 * assigns, or view and layout lookups resolve to the wrong resource or none.
 */
public final class ResourceIds {

    public static final class drawable {
        public static final int adg_native_ad_template_banner_cta = 2131230813;
        public static final int adg_native_ad_template_rect_cta = 2131230814;

        private drawable() {
        }
    }

    public static final class id {
        /**
         * Fields set in the static block are not compile-time constants, so callers read them at
         * run time. The ones with initializers are inlined into calling classes and need those
         * classes recompiled after a change.
         */
        public static final int adg_native_ad_template_banner_view;
        public static final int adg_native_ad_template_banner_view_cta_text;
        public static final int adg_native_ad_template_banner_view_media_container;
        public static final int adg_native_ad_template_banner_view_sponsored;
        public static final int adg_native_ad_template_banner_view_title;
        public static final int adg_native_ad_template_rect_view = 2131296357;
        public static final int adg_native_ad_template_rect_view_cta_text;
        public static final int adg_native_ad_template_rect_view_media_container;
        public static final int adg_native_ad_template_rect_view_sponsored;
        public static final int adg_native_ad_template_rect_view_title;

        private id() {
        }

        static {
            // Banner ids run 2131296352 to 2131296356 and continue with the rect ids from
            // 2131296357.
            adg_native_ad_template_banner_view = 2131296352;
            adg_native_ad_template_banner_view_cta_text = 2131296353;
            adg_native_ad_template_banner_view_media_container = 2131296354;
            adg_native_ad_template_banner_view_sponsored = 2131296355;
            adg_native_ad_template_banner_view_title = 2131296356;
            adg_native_ad_template_rect_view_cta_text = 2131296358;
            adg_native_ad_template_rect_view_media_container = 2131296359;
            adg_native_ad_template_rect_view_sponsored = 2131296360;
            adg_native_ad_template_rect_view_title = 2131296361;
        }
    }

    public static final class layout {
        public static final int adg_native_ad_template_banner_view;
        public static final int adg_native_ad_template_rect_view;

        private layout() {
        }

        static {
            adg_native_ad_template_banner_view = 2131492902;
            adg_native_ad_template_rect_view = 2131492903;
        }
    }

    public static final class string {
        public static final int app_name = 2131822115;

        private string() {
        }
    }

    /**
     * Holds only static constants, so it is never instantiated.
     */
    private ResourceIds() {
    }
}
