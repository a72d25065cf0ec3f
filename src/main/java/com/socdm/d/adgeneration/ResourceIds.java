/*
 * Mirrors Android resource ids for the native ad banner and rect templates in nested holder
 * classes named after R's own groups: drawable, id, layout and string. Each constant copies an int
 * from the generated R class. Some read R entries of the same name directly, while others take
 * entries with different names and are assigned in static blocks. The private constructors keep
 * every holder from being instantiated.
 */
package com.socdm.d.adgeneration;

public final class ResourceIds {

    public static final class drawable {
        public static final int adg_native_ad_template_banner_cta = R.drawable.adg_native_ad_template_banner_cta;
        public static final int adg_native_ad_template_rect_cta = R.drawable.adg_native_ad_template_rect_cta;

        private drawable() {
        }
    }

    public static final class id {
        /**
         * A blank final, assigned once in the static block below; the compiler rejects the class
         * if any of these is left unassigned there.
         */
        public static final int adg_native_ad_template_banner_view;
        public static final int adg_native_ad_template_banner_view_cta_text;
        public static final int adg_native_ad_template_banner_view_media_container;
        public static final int adg_native_ad_template_banner_view_sponsored;
        public static final int adg_native_ad_template_banner_view_title;
        /**
         * Unlike its neighbours, this one reads the R entry of the same name directly.
         */
        public static final int adg_native_ad_template_rect_view = R.id.adg_native_ad_template_rect_view;
        public static final int adg_native_ad_template_rect_view_cta_text;
        public static final int adg_native_ad_template_rect_view_media_container;
        public static final int adg_native_ad_template_rect_view_sponsored;
        public static final int adg_native_ad_template_rect_view_title;

        private id() {
        }

        static {
            // The public field names differ from the R entries they read, so renaming a resource
            // changes only the right-hand side here.
            adg_native_ad_template_banner_view = R.id.resource_ids_id1;
            adg_native_ad_template_banner_view_cta_text = R.id.resource_ids_id2;
            adg_native_ad_template_banner_view_media_container = R.id.resource_ids_id3;
            adg_native_ad_template_banner_view_sponsored = R.id.resource_ids_id4;
            adg_native_ad_template_banner_view_title = R.id.resource_ids_id5;
            adg_native_ad_template_rect_view_cta_text = R.id.resource_ids_id6;
            adg_native_ad_template_rect_view_media_container = R.id.resource_ids_id7;
            adg_native_ad_template_rect_view_sponsored = R.id.resource_ids_id8;
            adg_native_ad_template_rect_view_title = R.id.resource_ids_id9;
        }
    }

    public static final class layout {
        /**
         * Both layout ids are blank finals set in the static block, in the same way as the id
         * holder.
         */
        public static final int adg_native_ad_template_banner_view;
        public static final int adg_native_ad_template_rect_view;

        private layout() {
        }

        static {
            adg_native_ad_template_banner_view = R.layout.resource_ids_layout1;
            adg_native_ad_template_rect_view = R.layout.resource_ids_layout2;
        }
    }

    public static final class string {
        /**
         * The public name app_name maps to a differently named string entry in R.
         */
        public static final int app_name = R.string.app_name_resource_ids;

        private string() {
        }
    }

    private ResourceIds() {
    }
}
