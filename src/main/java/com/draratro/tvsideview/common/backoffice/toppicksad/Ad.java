/*
 * Models one JSON ad entry, exposing the private "type" and "ad-type" strings only as enums.
 * Absent keys default to an AdGen banner, the only pair isSupported accepts, and getLocationType
 * picks a slot from id and location.
 */
package com.draratro.tvsideview.common.backoffice.toppicksad;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Ad {
    public String adid = null;
    public String id = null;
    public Integer location = -1;

    @JsonProperty("type")
    private String typeString = null;

    @JsonProperty("ad-type")
    private String adTypeString = null;

    public enum Platforms {
        AdGen,
        Unknown;
    }

    public enum AdTypes {
        Banner,
        Native,
        Unknown;
    }

    public enum LocationTypes {
        Top,
        Section,
        Ranking;
    }

    @JsonIgnore
    public Platforms getPlatform() {
        // A missing "type" counts as AdGen; any text other than exactly "adgen" is Unknown.
        if (typeString == null) {
            return Platforms.AdGen;
        } else if (typeString.equals("adgen")) {
            return Platforms.AdGen;
        }

        return Platforms.Unknown;
    }

    @JsonIgnore
    public AdTypes getAdType() {
        // Matching is exact, so "Banner" or "BANNER" gives Unknown.
        if (adTypeString == null) {
            return AdTypes.Banner;
        } else if (adTypeString.equals("banner")) {
            return AdTypes.Banner;
        } else if (adTypeString.equals("native")) {
            return AdTypes.Native;
        }

        return AdTypes.Unknown;
    }

    @JsonIgnore
    public Boolean isSupported() {
        return getPlatform() == Platforms.AdGen
               && getAdType() == AdTypes.Banner;
    }

    @JsonIgnore
    public LocationTypes getLocationType() {
        // id wins over location: an id with location 3 gives Section, no id with location 3 gives
        // Ranking, and the default -1 gives Top.
        if (id != null) {
            return LocationTypes.Section;
        } else if (location > 0) {
            return LocationTypes.Ranking;
        }

        return LocationTypes.Top;
    }

}
