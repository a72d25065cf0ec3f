/*
 * Turns a template of tile indices into a cell position and span for each tile, then continues
 * past the template with single-cell tiles filled row by row. Callers ask for column, row, width
 * and height by tile index, and getTotalHeight returns how many rows the first n tiles occupy.
 * When mirroring is on, template tiles are flipped across the column count and extra tiles fill
 * rows from the right.
 */
package com.velnenor.cardview;

class Grid {
    private final int[] mXs;
    private final int[] mYs;
    private final int[] mHs;
    private final int[] mWs;
    private final int[] mTotalHeights;
    private final int mCount;
    private final int mColumns;
    private final boolean mMirror;

    /**
     * @param template Rows of tile indices; a tile spans every cell holding its index.
     * @param mirrorX Whether to mirror the layout horizontally.
     */
    public Grid(int[][] template, boolean mirrorX) {
        // count ends as the highest tile index plus one, and it sizes every per-tile array.
        int count = -1;
        for (int y = 0; y < template.length; y++) {
            for (int x = 0; x < template[y].length; x++) {
                count = Math.max(count, template[y][x] + 1);
            }
        }

        mXs = new int[count];
        mYs = new int[count];
        mWs = new int[count];
        mHs = new int[count];
        mTotalHeights = new int[count];

        // Scanning backwards leaves each tile's last write at its topmost, leftmost cell, which is
        // its origin.
        for (int y = template.length - 1; y >= 0; y--) {
            for (int x = template[y].length - 1; x >= 0; x--) {
                int index = template[y][x];
                mXs[index] = x;
                mYs[index] = y;
            }
        }
        // Scanning forwards leaves the last write at the bottom-right cell, so width and height
        // run from the origin to that cell; tile 0 of level 1 in TEMPLATE_NORMAL gets 2x2.
        for (int y = 0; y < template.length; y++) {
            for (int x = 0; x < template[y].length; x++) {
                int i = template[y][x];
                mWs[i] = x - mXs[i] + 1;
                mHs[i] = y - mYs[i] + 1;
            }
        }

        int totalHeight = 0;
        // mTotalHeights[i] is the number of rows covered by tiles 0 to i, kept as a running
        // maximum of their bottom edges.
        for (int i = 0; i < count; i++) {
            totalHeight = Math.max(totalHeight, mYs[i] + mHs[i]);
            mTotalHeights[i] = totalHeight;
        }

        mCount = count;
        mColumns = template[0].length;
        mMirror = mirrorX;

        if (mirrorX) {
            for (int i = 0; i < mCount; i++) {
                // Example: with three columns, tile 0 of width 2 at x 0 moves to x 1.
                mXs[i] = mColumns - mXs[i] - mWs[i];
            }
        }
    }

    public int getColumnCount() {
        return mColumns;
    }

    public int getX(int i) {
        if (i < mCount) {
            return mXs[i];
        } else {
            // Extra tiles fill rows left to right, or right to left when mirrored.
            i = (i - mCount) % mColumns;
            return (mMirror ? (mColumns - i - 1) : i);
        }
    }

    public int getY(int i) {
        if (i < mCount) {
            return mYs[i];
        } else {
            // Extra rows start below the lowest template tile. Example: level 1 of
            // TEMPLATE_NORMAL, index 9 gives row 4.
            return (i - mCount) / mColumns + mTotalHeights[mCount - 1];
        }
    }

    public int getWidth(int i) {
        return i < mCount ? mWs[i] : 1;
    }

    public int getHeight(int i) {
        return i < mCount ? mHs[i] : 1;
    }

    public int getTotalHeight(int i) {
        i--;
        // Example: for level 1 of TEMPLATE_NORMAL, i of 6 gives 3 rows and i of 7 gives 4.
        return i == -1 ? 0
                : i < mCount ? mTotalHeights[i] : (i - mCount) / mColumns + 1
                        + mTotalHeights[mCount - 1];
    }
}
