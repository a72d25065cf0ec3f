/*
 * Holds one optional id string whose getter declares a length of 1 to 128 characters.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsReportAction {

    @Restriction(max = ID_MAX_LENGTH, min = ID_MIN_LENGTH)
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public static final int ID_MAX_LENGTH      = 128;
    public static final int ID_MIN_LENGTH      = 1;

    private String id = null;
}
