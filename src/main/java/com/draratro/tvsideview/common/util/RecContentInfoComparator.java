/*
 * Orders recorded-content entries by display title, ascending or descending per sortOrder, with a
 * fixed placement for nulls.
 */
package com.draratro.tvsideview.common.util;

import com.draratro.tvsideview.common.recording.db.RecContentInfo;

import java.util.Comparator;

public class RecContentInfoComparator implements Comparator<RecContentInfo> {

    public static final int ASCENDING = 1;
    public static final int DESCENDING = -1;
    /**
     * Multiplier applied to every result: ASCENDING (1) keeps natural order and DESCENDING (-1)
     * flips it. The no-arg constructor uses 1.
     */
    public int sortOrder;

    public RecContentInfoComparator() {
        this.sortOrder = 1;
    }

    public RecContentInfoComparator(int order) {
        this.sortOrder = order;
    }

    @Override
    public int compare(RecContentInfo lhs, RecContentInfo rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }
        // A null lhs compares greater than any non-null rhs when ascending, so nulls sort last;
        // descending puts them first.
        if (lhs == null) {
            return this.sortOrder;
        }
        if (rhs == null) {
            return this.sortOrder * -1;
        }
        return lhs.getDisplayTitle().compareTo(rhs.getDisplayTitle()) * this.sortOrder;
    }
}
