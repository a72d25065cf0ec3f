/*
 * Base for ad groups that carry a "top-ad" entry; getTopAd returns null unless that ad is present
 * and isSupported holds.
 */
package com.draratro.tvsideview.common.backoffice.toppicksad;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AdContainer {
    @JsonProperty("top-ad")
    private Ad topAd;

    @JsonIgnore
    public Ad getTopAd() {
        if (topAd != null && topAd.isSupported()) {
            return topAd;
        }

        return null;
    }

}
