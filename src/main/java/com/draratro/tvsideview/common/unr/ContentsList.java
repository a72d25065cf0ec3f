/*
 * An ArrayList of ContentInfo with wrapper names; getContentInfo throws IndexOutOfBoundsException
 * for an index outside 0 to getContentNum minus one.
 */
package com.draratro.tvsideview.common.unr;

import java.util.ArrayList;

public class ContentsList extends ArrayList<ContentInfo> {
    private static final long serialVersionUID = 1L;

    public void addContentInfo(ContentInfo contentInfo) {
        add(contentInfo);
    }

    public ContentInfo getContentInfo(int index) {
        return get(index);
    }

    public int getContentNum() {
        return size();
    }
}
