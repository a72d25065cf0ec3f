/*
 * Holds five optional screen descriptors (id, name, tab id, status and category id) as mutable
 * strings that start null. Each getter carries a Restriction whose min and max come from the
 * paired constants here. None of them sets mandatory, unlike the report info's fields. The setters
 * store values without any checks, so the length limits exist only as metadata on the getters.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * {@link TvsScreenContent}のinfo部
 */
public class TvsScreenContentInfo {

    public static final int ID_MAX_LENGTH = 128;

    /**
     * Name is the one field allowed 256 characters; every other field in this class stops at 128,
     * and all of them share a minimum of 1.
     */
    public static final int NAME_MAX_LENGTH = 256;

    public static final int TABID_MAX_LENGTH = 128;

    public static final int STATUS_MAX_LENGTH = 128;

    public static final int CATEGORYID_MAX_LENGTH = 128;

    public static final int ID_MIN_LENGTH = 1;

    public static final int NAME_MIN_LENGTH = 1;

    public static final int TABID_MIN_LENGTH = 1;

    public static final int STATUS_MIN_LENGTH = 1;

    public static final int CATEGORYID_MIN_LENGTH = 1;

    /**
     * Null means the field was never set; no getter substitutes a default.
     */
    private String id = null;

    private String name = null;

    private String tabId = null;

    private String status = null;

    private String categoryId = null;

    /**
     * 画面のアプリ内一意ID
     *
     * @return id
     */
    @Restriction(min = ID_MIN_LENGTH, max = ID_MAX_LENGTH)
    public String getId() {
        return id;
    }

    /**
     * @param id セットする id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * 画面名
     *
     * @return name
     */
    @Restriction(min = NAME_MIN_LENGTH, max = NAME_MAX_LENGTH)
    public String getName() {
        // Returns the stored reference as it is, so a name longer than 256 characters that was set
        // earlier comes back unchanged.
        return name;
    }

    /**
     * @param name セットする name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 画面のタブID
     *
     * @return tabId
     */
    @Restriction(min = TABID_MIN_LENGTH, max = TABID_MAX_LENGTH)
    public String getTabId() {
        return tabId;
    }

    /**
     * @param tabId セットする tabId
     */
    public void setTabId(final String tabId) {
        this.tabId = tabId;
    }

    /**
     * 画面のステータス
     *
     * @return status
     */
    @Restriction(min = STATUS_MIN_LENGTH, max = STATUS_MAX_LENGTH)
    public String getStatus() {
        return status;
    }

    /**
     * @param status セットする status
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * 画面のカテゴリID
     *
     * @return categoryId
     */
    @Restriction(min = CATEGORYID_MIN_LENGTH, max = CATEGORYID_MAX_LENGTH)
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId セットする categoryId
     */
    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

}
