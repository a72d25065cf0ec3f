/*
 * Maps numeric content category codes to the string resource ids of their display names, filled
 * once in the constructor; code 0 is the all-categories entry.
 */
package com.draratro.tvsideview.functions.axelspringer;

import com.draratro.beamly.R;

import java.util.HashMap;

final class CategoryResourceMap extends HashMap<Integer, Integer> {

    private static final long serialVersionUID = -2290220659219189242L;

    CategoryResourceMap() {
        put(0, R.string.IDMR_TEXT_ALL_STRING);
        put(1, R.string.IDMR_TEXT_AXELSPRINGER_NEWS);
        put(2, R.string.IDMR_TEXT_AXELSPRINGER_TECHNOLOGY);
        put(3, R.string.IDMR_TEXT_AXELSPRINGER_AUTO);
        put(4, R.string.IDMR_TEXT_AXELSPRINGER_MOVIES);
        put(5, R.string.IDMR_TEXT_AXELSPRINGER_SPORT);
        put(6, R.string.IDMR_TEXT_AXELSPRINGER_HEALTH);
        // Codes 7, 8 and 13 have no entry, so a lookup for them returns null.
        put(9, R.string.IDMR_TEXT_AXELSPRINGER_LIFESTYLE);
        put(10, R.string.IDMR_TEXT_AXELSPRINGER_CHILDREN);
        put(11, R.string.IDMR_TEXT_AXELSPRINGER_TRAVEL);
        put(12, R.string.IDMR_TEXT_AXELSPRINGER_ENTERTAINMENT);
        put(14, R.string.IDMR_TEXT_AXELSPRINGER_CULTURE);
    }
}
