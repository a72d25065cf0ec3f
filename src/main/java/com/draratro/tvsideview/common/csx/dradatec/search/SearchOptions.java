/*
 * Mutable, chainable holder of search options, parallel to SearchCriteria but with tags held as a
 * list of DialDeviceInfo and content ids taken as an already-joined string. It has no genre field.
 * A new instance starts with limit TEN and offset 0; other fields stay null until set.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.SortType;

import dial.devices.DialDeviceInfo;

import java.util.List;

public class SearchOptions {

    public List<DialDeviceInfo> tags;

    public String contentIds;

    public String language;

    public LimitType limitType;

    public Integer offset = 0;

    public SortType sortType;

    public String title;

    public String region;

    public SearchOptions() {
        this.limitType = LimitType.TEN;
    }

    public String getLanguage() {
        return language;
    }

    public LimitType getLimitType() {
        return limitType;
    }

    public Integer getOffset() {
        return offset;
    }

    public List<DialDeviceInfo> getTags() {
        return tags;
    }

    public SortType getSortType() {
        return sortType;
    }

    public String getTitle() {
        return title;
    }

    public String getContentIds() {
        return contentIds;
    }

    public String getRegion() {
        return region;
    }

    public SearchOptions setLanguage(String language) {
        this.language = language;
        return this;
    }

    public SearchOptions setLimitType(LimitType limitType) {
        this.limitType = limitType;
        return this;
    }

    public SearchOptions setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * The list reference is kept as passed, with no joining or copying here, so later changes the
     * caller makes to that list show through getTags.
     */
    public SearchOptions setTags(List<DialDeviceInfo> tags) {
        this.tags = tags;
        return this;
    }

    public SearchOptions setSortType(SortType sortType) {
        this.sortType = sortType;
        return this;
    }

    public SearchOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Takes the ids as one string, so callers join them themselves, unlike
     * SearchCriteria.setContentIds.
     */
    public SearchOptions setContentIds(String contentIds) {
        this.contentIds = contentIds;
        return this;
    }

    public SearchOptions setRegion(String region) {
        this.region = region;
        return this;
    }

}
