/*
 * Fixed set of durations, each with a short text code and its length in seconds. fromString parses
 * the code without regard to case, and toString prints it back in lower case.
 */
package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.StringUtil;

public enum DurationType {
    ONESECOND("1s") {
        @Override
        public Integer toIntegerSec() {
            return 1;
        }
    },
    ONEHOUR("1h") {
        @Override
        public Integer toIntegerSec() {
            return 1 * 60 * 60;
        }
    },
    THREEHOUR("3h") {
        @Override
        public Integer toIntegerSec() {
            return 3 * 60 * 60;
        }
    },
    /**
     * Seconds come from multiplying out the unit: 6 * 60 * 60 = 21600.
     */
    SIXHOUR("6h") {
        @Override
        public Integer toIntegerSec() {
            return 6 * 60 * 60;
        }
    },
    TWELVEHOUR("12h") {
        @Override
        public Integer toIntegerSec() {
            return 12 * 60 * 60;
        }
    },
    ONEDAY("1d") {
        @Override
        public Integer toIntegerSec() {
            return 1 * 24 * 60 * 60;
        }
    },
    /**
     * A week is 7 * 24 * 60 * 60 = 604800 seconds.
     */
    ONEWEEK("1w") {
        @Override
        public Integer toIntegerSec() {
            return 7 * 24 * 60 * 60;
        }
    };

    private final String duration;

    private DurationType(String duration) {
        this.duration = duration;
    }

    /**
     * Lower-cases the input and compares it with each constant's toString, so "12H" returns
     * TWELVEHOUR. Null throws NullPointerException, and an unmatched code throws
     * IllegalArgumentException carrying the input.
     */
    public static DurationType fromString(String param) {
        if (param == null) {
            throw new NullPointerException("null");
        }
        for (DurationType durationType : DurationType.values()) {
            if (durationType.toString().equals(StringUtil.toLowerCaseEngCheck(param))) {
                return durationType;
            }
        }
        throw new IllegalArgumentException(param);
    }

    public abstract Integer toIntegerSec();

    @Override
    public String toString() {
        return StringUtil.toLowerCaseEngCheck(this.duration);
    }
}
