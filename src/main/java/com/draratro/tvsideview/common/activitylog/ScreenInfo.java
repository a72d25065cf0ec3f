/*
 * Mutable holder for one screen's id, category, tab and status strings. ScreenViewActionLog reads
 * these through the getters to fill the action and a TVSScreenContentInfo.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * {@link ActionLogFactory.ActionLogAPI#VIEW_SCREEN}で使用される画面情報
 */
public class ScreenInfo {

    /**
     * A null or empty id leaves the screen out of the action's current or previous field, though
     * its content info is still added.
     */
    public String id;

    public String categoryId;

    public String tabId;

    public String status;

    public String getCategoryId() {

        return categoryId;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTabId() {
        return tabId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
