/*
 * Mutable season record holding an id and a number, with a converter that copies both from a
 * Season entity.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.entity.video.Season;

public class SeasonInfo {

    public String id;

    public int seasonNumber;
    
    public String getId() {
        return id;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public static class SeasonConverter {
        /**
         * Null input gives null. When num is null, seasonNumber stays at its default 0. A num of
         * "3" gives 3, and a non-numeric num throws NumberFormatException out of this method.
         */
        public static SeasonInfo from(final Season orig) {
            if (orig == null) {
                return null;
            }
            SeasonInfo dest = new SeasonInfo();
            
            dest.setId(orig.id);
            if (orig.num != null) {
                dest.setSeasonNumber(Integer.parseInt(orig.num));
            }
            return dest;
        }
    }
}
