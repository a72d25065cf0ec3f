/*
 * Holds an id and value pair as plain mutable strings that both start null. The bounds sit on the
 * getters as Restriction annotations: both fields are mandatory, with lengths from 1 to 128. The
 * setters do no checking, so a null id or a 200-character value is stored as given.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * {@link TvsReportInfoContent}のinfo部
 */
public class TvsReportInfoContentInfo {

    public static final int ID_MAX_LENGTH = 128;

    public static final int ID_MIN_LENGTH = 1;

    public static final int VALUE_MAX_LENGTH = 128;

    public static final int VALUE_MIN_LENGTH = 1;

    private String id = null;

    private String value = null;

    /**
     * @return id
     */
    @Restriction(mandatory = true, min = ID_MIN_LENGTH, max = ID_MAX_LENGTH)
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
     * @return value
     */
    @Restriction(mandatory = true, min = VALUE_MIN_LENGTH, max = VALUE_MAX_LENGTH)
    public String getValue() {
        return value;
    }

    /**
     * @param value セットする value
     */
    public void setValue(final String value) {
        this.value = value;
    }

}
