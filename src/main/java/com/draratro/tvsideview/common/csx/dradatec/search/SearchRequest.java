/*
 * Mutable parameter bag for a search call, created with the query text and filled through plain
 * void setters. The constructor reads the search API key from CsxConfig at construction time, so
 * the request carries whatever key is in effect then. Numeric fields start at -1 and most object
 * fields at null, so a 0 or empty string set by a caller stays distinguishable from a value never
 * set.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import com.draratro.csx.meta.entity.SortType;
import com.draratro.txp.csx.CsxConfig;

import dial.devices.DialDeviceInfo;

import java.util.List;

public class SearchRequest {

    public static final String DEFAULT_KIND = "d";

    public String sourceId;

    public String genre = null;

    public String apiKey = null;

    public String categoryName = null;

    public String subCategory = null;

    public String area = null;

    /**
     * format, sourceId, query and filters have no initialiser but still start as null, the Java
     * default for object fields.
     */
    public String format;

    public int startIndex = -1;

    public int episodeCount = -1;

    public String locale = null;

    public String category = null;

    public String keyword = null;

    public boolean freeOnly = false;

    public String queryText;

    public String ageRating = null;

    public String station = null;

    public List<DialDeviceInfo> filters;

    public String query;

    public int season = -1;

    public SortType sortType = null;

    public int pageSize = -1;

    public int year = -1;

    public String genreId = null;

    /**
     * The argument goes into queryText, not into query; the separate query field is only filled by
     * setQuery.
     */
    public SearchRequest(String query) {
        this.queryText = query;
        this.apiKey = CsxConfig.getSearchApiKey();
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFilters(List<DialDeviceInfo> filters) {
        this.filters = filters;
    }

    public void setFreeOnly(boolean freeOnly) {
        this.freeOnly = freeOnly;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Replaces the text given to the constructor, leaving the query field untouched.
     */
    public void setQueryText(String query) {
        this.queryText = query;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
