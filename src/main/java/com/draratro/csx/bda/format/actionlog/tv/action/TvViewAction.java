/*
 * Holds one mandatory Integer view flag for a view action log entry.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvViewAction extends TvActionBase {
    private Integer viewFlag = null;
    /**
     * STOP and START double as the Restriction min and max on getViewFlag, so the allowed range is
     * 0 to 1.
     */
    public static final int STOP = 0;
    public static final int START = 1;

    public TvViewAction() {

    }

    @Restriction(max = START, min = STOP, mandatory = true)
    public Integer getViewFlag() {
        return viewFlag;
    }

    public void setViewFlag(Integer viewFlag) {
        this.viewFlag = viewFlag;
    }

}
