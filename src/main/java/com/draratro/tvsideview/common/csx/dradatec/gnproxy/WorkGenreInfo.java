/*
 * Flattens a WorkGenre into a name and a primary-genre name. The converter reads only the entity's
 * own name and the first entry of its nested genres list.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.entity.video.WorkGenre;

import java.util.List;

public class WorkGenreInfo {
    public String name;
    public String primaryGenre;
    public String subGenre;

    public String getName() {
        return name;
    }

    public String getPrimaryGenre() {
        return primaryGenre;
    }

    public String getSubGenre() {
        return subGenre;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryGenre(String primaryGenre) {
        this.primaryGenre = primaryGenre;
    }

    public void setSubGenre(String subGenre) {
        this.subGenre = subGenre;
    }

    public static class WorkGenreConverter {
        public static WorkGenreInfo from(final WorkGenre orig) {
            if (orig == null) {
                return null;
            }
            WorkGenreInfo dest = new WorkGenreInfo();
            dest.setName(orig.name);
            List<WorkGenre> genres = orig.genres;
            // Only index 0 is used. For nested genres [Drama, Thriller], primaryGenre becomes
            // Drama's name and the rest are dropped. A null or empty list leaves primaryGenre
            // null.
            if (genres != null && genres.size() > 0) {
                dest.setPrimaryGenre(orig.genres.get(0).name);
            }
            return dest;
        }
    }

}
