/*
 * Classifies top-picks category and service identifiers by comparing them against fixed id
 * strings, and by looking at substrings or the URI authority of a Service id. One helper also
 * builds a thumbnail address from a suffix stored in a program's data. The checks are independent
 * of one another and keep no state.
 */
package com.draratro.sel.espresso.util;

import android.net.Uri;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;

public class TopPicksUtil {
    private static final String AUTHORITY_WEB = "web";

    public static boolean isProgramCategory(String categoryId) {
        if (TextUtils.isEmpty(categoryId)) {
            return false;
        }

        // The matches are exact and case-sensitive; one of the accepted ids is a full service URI
        // rather than a dotted name.
        return ("most.viewed".equals(categoryId)
                || "most.popular".equals(categoryId)
                || "genre.tab".equals(categoryId)
                || "service://tv?type=favorite-genre".equals(categoryId)
                );
    }

    public static boolean isMultipleAiringsNotRequired(String categoryId) {

        if (!TextUtils.isEmpty(categoryId)) {

            // This set overlaps with isProgramCategory but is not the same: "broadcast" is
            // included and "most.viewed" is not.
            return (categoryId.equals("broadcast") ||
                    categoryId.equals("most.popular") ||
                    categoryId.equals("genre.tab")
                    );
        }

        return false;
    }

    public static boolean isGenreTabCategory(Service pPicksService) {
        //check of service id is valid
        if (pPicksService != null) {
            if (pPicksService.id != null) {
                //the "new season top" category is not a genre tab category
                if (pPicksService.id.contains("&genre") && !pPicksService.id.contains("type=new-season-top")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String getVODCategorySpecialThumbnailUrlForJP(Trend<?> item, boolean isPhone) {

        // item.data() must be a Program or the cast throws; a missing or empty suffix gives null
        // instead of an address.
        String category_id = ((Program)item.data()).data().getString("trends_category_thumbnail_suffix", null);
        if (TextUtils.isEmpty(category_id)) {
            return null;
        }

        // isPhone picks the phone or tablet path, and the suffix is appended as it is, without
        // encoding.
        if (isPhone) {
            return "http://cds.example/TVCompanion/thumbnail/android/phone/" + category_id;
        } else {
            return "http://cds.example/TVCompanion/thumbnail/android/tablet/" + category_id;
        }
    }

    public static boolean isWebCategory(Service service) {
        if ((service != null) && (service.id != null)) {
            Uri uri = Uri.parse(service.id);
            if (AUTHORITY_WEB.equals(uri.getAuthority())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBroadcast(String service) {
        if (TextUtils.isEmpty(service)) {
            return false;
        }
        // Exact case-sensitive matches against a fixed list of ids; empty or null input is false.
        return service.equals("broadcast")
                   || service.equals("genre.tab")
                   || service.equals("most.popular")
                   || service.equals("most.viewed")
                   || service.equals("genre.tab")
                   || service.equals("recording.reminder");
    }
}
