package com.velnenor.cardview;

public interface CardViewConfig {
        /**
         * Returns the number of grid levels.
         * @return Number of levels.
         */
        public int getLevelCount();
        /**
         * Constructs a layout helper grid for the specified grid level.
         * @param level The grid level.
         * @param minHorizontalMargin Whether the grid is mirrored horizontally.
         * @return The new grid object.
         */
        public Grid createGrid(int level, boolean minHorizontalMargin);
        /**
         * Aspect ratio of tiles at the given grid level.
         */
        public float getTileAspect(int level);
        /**
         * Returns the space reserved before the category title, as a factor.
         */
        public float categoryHeaderTopSpace();
        /**
         * Separation between categories.
         * @return spacing in DP units between categories.
         */
        public float categorySpacingDp();
        /**
         * @return the spacing between tiles
         */
        public float getSpacingDp();
        /**
         * Margin in DP units.
         */
        public float getMarginDp();
}
