/*
 * Holds rating fields for a work. Its converter fills them from a WorkDetail, the same detail
 * block that WorkInfo's converter passes in.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.entity.video.WorkDetail;

public class WorkRatingInfo {

    public String rating;

    public String ratingSystem;

    public String ratingDescriptor;

    public String ratingType;

    public String getRating() {
        return rating;
    }

    public String getRatingSystem() {
        return ratingSystem;
    }

    public String getRatingDescriptor() {
        return ratingDescriptor;
    }

    public String getRatingType() {
        return ratingType;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setRatingSystem(String ratingSystem) {
        this.ratingSystem = ratingSystem;
    }

    public void setRatingDescriptor(String ratingDescriptor) {
        this.ratingDescriptor = ratingDescriptor;
    }

    public void setRatingType(String ratingType) {
        this.ratingType = ratingType;
    }

    public static class WorkRatingConverter {
        public static WorkRatingInfo from(final WorkDetail orig) {
            // Null input gives null. WorkInfo's converter only calls this after checking that
            // detail is non-null.
            if (orig == null) {
                return null;
            }
            WorkRatingInfo dest = new WorkRatingInfo();
    
            // Only rating and ratingType are copied; ratingSystem and ratingDescriptor stay null
            // unless their setters are called.
            dest.setRating(orig.rating);
            dest.setRatingType(orig.ratingType);
            return dest;
        }
    }
}
