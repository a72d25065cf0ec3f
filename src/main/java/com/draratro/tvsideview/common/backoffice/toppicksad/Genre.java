/*
 * Holds one genre's id, its inherited top ad and its "ranking-ad" list, and finds ranking ads by
 * position: getRankingAdBy scans the list in decoded order, while getRankingBottomAdBy walks a
 * copy sorted by location that is built on first use and then reused.
 */
package com.draratro.tvsideview.common.backoffice.toppicksad;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Comparator;

public class Genre extends AdContainer {
    public String id;

    @JsonProperty("ranking-ad")
    private Ad[] rankingAds;

    @JsonIgnore
    private Ad[] sortedRankingAds;

    @JsonIgnore
    private Ad[] getSortedRankingAds() {
        if (sortedRankingAds == null && rankingAds != null) {
            // Sorting a clone keeps rankingAds in decoded order for getRankingAdBy.
            sortedRankingAds = rankingAds.clone();
            Arrays.sort(sortedRankingAds, new Comparator<Ad>() {
                @Override
                public int compare(Ad first, Ad second) {
                    return first.location.compareTo(second.location);
                }
            });
        }

        return sortedRankingAds;
    }

    public Ad getRankingAdBy(int location) {
        if (rankingAds == null) {
            return null;
        }

        for (Ad ranking : rankingAds) {
            if (ranking.location == location && ranking.isSupported()) {
                return ranking;
            }
        }

        return null;
    }

    public Ad getRankingBottomAdBy(int location) {
        Ad[] sorted = getSortedRankingAds();

        if (sorted == null || location == 0) {
            return null;
        }

        // A supported ad exactly at location blocks the result; otherwise the first supported one
        // after it wins: with supported ads at 2 and 5, location 3 gives the ad at 5 and location
        // 2 gives null.
        for (Ad ranking : sorted) {
            if (ranking.isSupported()
                    && ranking.location == location) {

                return null;

            } else if (ranking.isSupported()
                    && ranking.location > location) {

                return ranking;
            }
        }

        return null;
    }

}
