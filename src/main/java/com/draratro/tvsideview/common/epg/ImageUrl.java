/*
 * Lets an object give an image URL per size. pickBestImageUrl chooses one by trying LARGE, then
 * MEDIUM, then SMALL; XLARGE and THUMBNAIL are never tried.
 */
package com.draratro.tvsideview.common.epg;

public interface ImageUrl {

    enum Size {
        SMALL,
        MEDIUM,
        LARGE,
        XLARGE,
        THUMBNAIL;
        public static Size[] getAll() {
            return new Size[] {SMALL, MEDIUM, LARGE, XLARGE, THUMBNAIL};
        }
    };

    String getImageUrl(Size size);

    public static class ImageUrlUtils {

        /**
         * A null source, or none of the three sizes present, yields an empty string rather than
         * null.
         */
        public static String pickBestImageUrl(final ImageUrl imageUrl) {
            if (imageUrl == null) {
                return "";
            }

            if (imageUrl.getImageUrl(Size.LARGE) != null) {
                return imageUrl.getImageUrl(Size.LARGE);
            }
            if (imageUrl.getImageUrl(Size.MEDIUM) != null) {
                return imageUrl.getImageUrl(Size.MEDIUM);
            }
            if (imageUrl.getImageUrl(Size.SMALL) != null) {
                return imageUrl.getImageUrl(Size.SMALL);
            }
            return "";
        }
    }
}
