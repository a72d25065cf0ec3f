/*
 * Records a view change as current and previous screen strings, a start point, a scroll flag and
 * the previous viewing time. Each getter declares a bound through @Restriction: string lengths
 * from the constants, a 0 to 1 range for the flag, and the full long range for the time.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsViewAction {

    /**
     * CONNECTED and NOT_CONNECTED also serve as the upper and lower bounds of scrollFlag, giving
     * it the range 0 to 1. The length constants cap current and previous at 128 characters and
     * startFrom at 64.
     */
    public static final int CONNECTED                     = 1;
    public static final int CURRENT_MAX_LENGTH            = 128;
    public static final int CURRENT_MIN_LENGTH            = 1;
    public static final int NOT_CONNECTED                 = 0;
    public static final int PREVIOUS_MAX_LENGTH           = 128;
    public static final int PREVIOUS_MIN_LENGTH           = 1;
    public static final int STARTFROM_MAX_LENGTH          = 64;
    public static final int STARTFROM_MIN_LENGTH          = 1;

    /**
     * All five fields start null, and each setter stores its argument without checking it against
     * these bounds.
     */
    private String current = null;
    private String previous = null;
    private String startFrom = null;
    private Integer scrollFlag = null;
    private Long previousViewingTime = null;

    @Restriction(max = CURRENT_MAX_LENGTH, min = CURRENT_MIN_LENGTH)
    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    @Restriction(max = PREVIOUS_MAX_LENGTH, min = PREVIOUS_MIN_LENGTH)
    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    @Restriction(max = STARTFROM_MAX_LENGTH, min = STARTFROM_MIN_LENGTH)
    public String getStartFrom() {
        return startFrom;
    }

    public void setStartFrom(String startFrom) {
        this.startFrom = startFrom;
    }

    /**
     * With max CONNECTED (1) and min NOT_CONNECTED (0), a flag of 2 or -1 lies outside the
     * declared range.
     */
    @Restriction(max = CONNECTED, min = NOT_CONNECTED)
    public Integer getScrollFlag() {
        return scrollFlag;
    }

    public void setScrollFlag(Integer scrollFlag) {
        this.scrollFlag = scrollFlag;
    }

    /**
     * These bounds are the extremes of long, so every Long value falls within them.
     */
    @Restriction(max = Long.MAX_VALUE, min = Long.MIN_VALUE)
    public Long getPreviousViewingTime() {
        return previousViewingTime;
    }

    public void setPreviousViewingTime(Long previousViewingTime) {
        this.previousViewingTime = previousViewingTime;
    }
}
