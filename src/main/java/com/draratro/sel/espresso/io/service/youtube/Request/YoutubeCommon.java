/*
 * Holds shared settings for the YouTube request classes. One lazily created instance exposes the
 * auth key and project id, and a static check reports whether a region code is in the fixed list
 * kept for the most-popular feed.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import java.util.Arrays;

public class YoutubeCommon {
    private String auth_key = "YOUR_AUTH_KEY";
    private String project_id = "YOUR_PROJECT_ID";

    private static String[] sSupportedGeoCodesForMostPopularFeed = {
        "ar", "au", "be", "br", "ca", "cz", "fr", "de",
        "hk", "hu", "in", "ie", "il", "it", "jp", "mx",
        "nl", "nz", "ph", "pl", "ru", "sz", "za", "kr",
        "es", "se", "ch", "tw", "gb", "us"
    };

    YoutubeCommon() {}

    /**
     * The holder class loads on the first getInstance call, so the instance is built once without
     * explicit locking.
     */
    private static class LazyHolder {public static final YoutubeCommon sINSTANCE = new YoutubeCommon(); }
    public static YoutubeCommon getInstance() { return LazyHolder.sINSTANCE; }
    public String getAuthKey() { return auth_key; }
    public String getProjectId() { return project_id; }

    public static boolean isGeoCodeSupportedForMostPopularFeed(String code) {
        // Matching is exact and case-sensitive: "us" passes, while "US" and null do not.
        return Arrays.asList(sSupportedGeoCodesForMostPopularFeed).contains(code);
    }
}
