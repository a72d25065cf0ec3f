/*
 * Sort options, each carrying an external string, the key sorted on and a direction. fromString
 * maps the string back to its constant by a linear scan over values(). Several constants share a
 * key: BY_TIME_ASC and BY_TIME_DSC both sort on "time" and differ only in Order.
 */
package com.draratro.csx.meta.entity;

/**
 * Sort types with their key and order
 */
public enum SortType {

    /**
     * time (asc)
     *
     */
    BY_TIME_ASC("by_time_asc", "time", Order.ASC),
    /**
     * episode order (asc)
     *
     */
    BY_EPISODE_ASC("by_episode_asc", "episode", Order.ASC),
    /**
     * time (dsc)
     *
     */
    BY_TIME_DSC("by_time_dsc", "time", Order.DSC),
    /**
     * episode order (dsc)
     *
     */
    BY_EPISODE_DSC("by_episode_dsc", "episode", Order.DSC),
    /**
     * published date (dsc)
     *
     */
    BY_PUBLISHED_DSC("by_published_dsc", "published", Order.DSC),
    /**
     * relevance (dsc)
     *
     */
    BY_RELEVANCE_DSC("by_relevance_dsc", "relevance", Order.DSC),
    /**
     * view count (dsc)
     *
     */
    BY_VIEWCOUNT_DSC("by_viewcount_dsc", "viewcount", Order.DSC),
    /**
     * rating (dsc)
     *
     */
    BY_RATING_DSC("by_rating_dsc", "rating", Order.DSC),;

    public enum Order {
        ASC, DSC;
    }

    private final String value;
    private final String by;
    private final Order order;

    private SortType(String value, String by, Order order) {
        this.value = value;
        this.by = by;
        this.order = order;
    }

    /**
     * Matching is exact and case-sensitive against getStr, so "by_time_asc" yields BY_TIME_ASC
     * while "BY_TIME_ASC" throws IllegalArgumentException; null throws NullPointerException before
     * the scan starts.
     */
    public static SortType fromString(String sort) {
        if (null == sort) {
            throw new NullPointerException("sort is null");
        }

        SortType enumVal = null;

        for (SortType sortType : SortType.values()) {
            if (sortType.getStr().equals(sort)) {
                enumVal = sortType;
                break;
            }
        }
        if (null == enumVal) {
            throw new IllegalArgumentException("No such enum : " + sort);
        }

        return enumVal;
    }

    public String getBy() {
        return by;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Returns the external string such as "by_time_dsc", not the key "time" that getBy returns.
     */
    public String getStr() {
        return value;
    }
}
