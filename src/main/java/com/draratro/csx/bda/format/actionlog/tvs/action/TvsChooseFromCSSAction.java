/*
 * Holds three optional strings: id, service and keyword. Each getter carries a @Restriction length
 * bound built from the constants below. The setters store whatever they are given, null included,
 * so nothing in this class itself rejects a value.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsChooseFromCSSAction {

    /**
     * @return id
     */
    @Restriction(max = ID_MAX_LENGTH, min = ID_MIN_LENGTH)
    public String getId() {
        return id;
    }

    /**
     * @param id セットする id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return service
     */
    @Restriction(max = SERVICE_MAX_LENGTH, min = SERVICE_MIN_LENGTH)
    public String getService() {
        return service;
    }

    /**
     * @param service セットする service
     */
    public void setService(String service) {
        this.service = service;
    }

    /**
     * @return keyword
     */
    @Restriction(max = KEYWORD_MAX_LENGTH, min = KEYWORD_MIN_LENGTH)
    public String getKeyword() {
        return keyword;
    }

    /**
     * @param keyword セットする keyword
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Bounds per field are id 1 to 256, service 1 to 64 and keyword 1 to 1024 characters. A min of
     * 1 puts the empty string, of length 0, below every bound.
     */
    public static final int ID_MAX_LENGTH      = 256;
    public static final int ID_MIN_LENGTH      = 1;
    public static final int SERVICE_MAX_LENGTH      = 64;
    public static final int SERVICE_MIN_LENGTH      = 1;
    public static final int KEYWORD_MAX_LENGTH      = 1024;
    public static final int KEYWORD_MIN_LENGTH      = 1;

    /**
     * All three start null, and none of the getters sets mandatory = true, so each may stay unset.
     */
    private String id = null;
    private String service = null;
    private String keyword = null;
}
