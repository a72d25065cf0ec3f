/*
 * Fixed set of allowed result limits, each exposed as an Integer; the text form of a constant is
 * its number in decimal.
 */
package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.StringUtil;

public enum LimitType {
    TEN(10),
    TWENTY(20),
    THIRTY(30),
    FIFTY(50),
    ONEHUNDRED(100),
    THREEHUNDRED(300);

    private final Integer limit;

    private LimitType(int limit) {
        this.limit = new Integer(limit);
    }

    /**
     * Matches on the decimal text, so "50" returns FIFTY while "fifty" or "25" throw
     * IllegalArgumentException; null throws NullPointerException.
     */
    public static LimitType fromString(String param) {
        if (param == null) {
            throw new NullPointerException("limit is null");
        }
        for (LimitType limitType : LimitType.values()) {
            if (limitType.toString().equals(StringUtil.toLowerCaseEngCheck(param))) {
                return limitType;
            }
        }
        throw new IllegalArgumentException("No such enum : " + param);
    }

    public Integer toInteger() {
        return this.limit;
    }

    @Override
    public String toString() {
        // Lower-casing leaves digits unchanged, so TEN prints "10".
        return StringUtil.toLowerCaseEngCheck(this.limit.toString());
    }
}
