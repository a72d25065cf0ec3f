/*
 * Holds one optional control type string. Its getter declares a length bound of 1 to 64
 * characters, and its setter stores any value as given.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsControlAction {

    @Restriction(max = CONTROL_TYPE_MAX_LENGTH, min = CONTROL_TYPE_MIN_LENGTH)
    public String getControlType() {
        return controlType;
    }
    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public static final int CONTROL_TYPE_MAX_LENGTH      = 64;
    public static final int CONTROL_TYPE_MIN_LENGTH      = 1;

    private String controlType = null;
}
