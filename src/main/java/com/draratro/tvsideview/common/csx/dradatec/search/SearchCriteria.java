/*
 * Collects search parameters in a mutable object whose setters return this, so calls chain, as in
 * new SearchCriteria().setTitle(t).setOffset(20). A new instance starts with limit TEN and offset
 * 0, and every other field null. Tag and content-id lists are flattened into single strings when
 * set, so only the joined form is kept.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.SortType;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;

import java.util.List;

public class SearchCriteria {

    /**
     * Assigning this public field directly skips the joinNonEmpty step that setTags applies.
     */
    public String tags;

    public String contentIds;

    public String language;

    public LimitType limitType;

    /**
     * Boxed Integer initialised to 0; setOffset takes an int, so the setter cannot make it null,
     * though direct assignment to the public field can.
     */
    public Integer offset = 0;

    public SortType sortType;

    public String title;

    public String region;

    public String genre;

    public SearchCriteria() {
        limitType = LimitType.TEN;
    }

    public String getTags() {
        return tags;
    }

    public String getContentIds() {
        return contentIds;
    }

    public String getLanguage() {
        return language;
    }

    public String getGenre() {
        return genre;
    }

    public LimitType getLimitType() {
        return limitType;
    }

    public Integer getOffset() {
        return offset;
    }

    public SortType getSortType() {
        return sortType;
    }

    public String getTitle() {
        return title;
    }

    public String getRegion() {
        return region;
    }

    /**
     * The list is stored already joined by DradaTecUtils.joinNonEmpty, so getTags returns the
     * joined string, not a list.
     */
    public SearchCriteria setTags(List<String> tags) {
        this.tags = DradaTecUtils.joinNonEmpty(tags);
        return this;
    }

    /**
     * Joins the same way as setTags; the resulting string, not the list, is what getContentIds
     * returns.
     */
    public SearchCriteria setContentIds(List<String> contentIds) {
        this.contentIds = DradaTecUtils.joinNonEmpty(contentIds);
        return this;
    }

    public SearchCriteria setLanguage(String language) {
        this.language = language;
        return this;
    }

    public SearchCriteria setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public SearchCriteria setLimitType(LimitType limitType) {
        this.limitType = limitType;
        return this;
    }

    public SearchCriteria setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public SearchCriteria setSortType(SortType sortType) {
        this.sortType = sortType;
        return this;
    }

    public SearchCriteria setTitle(String title) {
        this.title = title;
        return this;
    }

    public SearchCriteria setRegion(String region) {
        this.region = region;
        return this;
    }

}
