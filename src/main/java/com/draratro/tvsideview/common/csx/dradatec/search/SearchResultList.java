/*
 * Wraps a list of search items, keeping the given reference; final stops reassignment, not changes
 * to the list.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import java.util.List;

public class SearchResultList {

    public final List<BaseSearchItem> items;

    public SearchResultList(List<BaseSearchItem> items) {
        this.items = items;
    }

    public List<BaseSearchItem> getItems() {
        return items;
    }

}
