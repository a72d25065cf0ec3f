/*
 * Holds an optional duration as a Long. Its getter's bounds are Long.MIN_VALUE and Long.MAX_VALUE,
 * so no long value falls outside them.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsTerminateAction {

    @Restriction(max = Long.MAX_VALUE, min= Long.MIN_VALUE)
    public Long getDuration() {
        return duration;
    }
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    private Long duration = null;
}
