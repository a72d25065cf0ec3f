/*
 * Bundles one query's outcome: the current item, optional related and search lists, and one
 * notification status per HistoryType. The lists start null until they are set. The status map
 * exists from construction, so getStatus returns null for any type that was never put.
 */
package com.draratro.tvsideview.common.unr;

import com.draratro.tvsideview.common.unr.cers.HistoryType;

import java.util.HashMap;
import java.util.List;

public class ContentResult {
    public ContentInfo current = null;
    public List<ContentInfo> relatedList = null;
    public List<ContentInfo> searchList = null;
    public HashMap<HistoryType, NotificationStatus> statusMap = new HashMap<HistoryType, NotificationStatus>();

    public ContentInfo getCurrent() {
        return current;
    }

    public List<ContentInfo> getSearchList() {
        return searchList;
    }

    public NotificationStatus getStatus(HistoryType type) {
        return statusMap.get(type);
    }

    public void setCurrent(ContentInfo current) {
        this.current = current;
    }

    public void setSearchList(List<ContentInfo> searchList) {
        this.searchList = searchList;
    }

    /**
     * A second put for the same type replaces the earlier status.
     */
    public void putStatus(HistoryType type, NotificationStatus status) {
        this.statusMap.put(type, status);
    }

    public List<ContentInfo> getRelatedList() {
        return relatedList;
    }

    public void setRelatedList(List<ContentInfo> relatedList) {
        this.relatedList = relatedList;
    }
}
