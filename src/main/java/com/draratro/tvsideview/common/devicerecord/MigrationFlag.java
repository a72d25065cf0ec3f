/*
 * Converts a migration state to and from its stored integer, and derives it from two device
 * capability flags.
 */
package com.draratro.tvsideview.common.devicerecord;

public enum MigrationFlag {

    DONE(-1),
    NONE(99),
    CASE_1(1),
    CASE_2(2),
    CASE_3(3);

    private int mFlag;

    private MigrationFlag(int value) {
        this.mFlag = value;
    }

    public static MigrationFlag[] getAll() {
        return new MigrationFlag[] {
                DONE,
                NONE,
                CASE_1,
                CASE_2,
                CASE_3
        };
    }

    /**
     * Integers that belong to no constant fall back to DONE, so both 0 and -1 return DONE.
     */
    public static MigrationFlag get(int flagValue) {
        for (MigrationFlag flag : MigrationFlag.values()) {
            if (flag.getValue() == flagValue) {
                return flag;
            }
        }
        return DONE;
    }


    public int getValue() {
        return mFlag;
    }

    /**
     * (true, false) gives CASE_1, (false, true) gives CASE_2, (false, false) gives CASE_3, and
     * (true, true) gives NONE.
     */
    public static MigrationFlag get(boolean isJpRecDevice, boolean isJpLiveDevice) {
        if (isJpRecDevice && !isJpLiveDevice) {
            return CASE_1;
        } else if (!isJpRecDevice && isJpLiveDevice) {
            return CASE_2;
        } else if (!isJpRecDevice && !isJpLiveDevice) {
            return CASE_3;
        } else {
            return NONE;
        }
    }

    /**
     * Gives the same result as get(boolean, boolean) for the same pair of arguments.
     */
    public static MigrationFlag getForBDR17G(boolean isJpRecDevice, boolean isNewJpLiveDevice) {
        if (isJpRecDevice && !isNewJpLiveDevice) {
            return CASE_1;
        } else if (!isJpRecDevice && isNewJpLiveDevice) {
            return CASE_2;
        } else if (!isJpRecDevice && !isNewJpLiveDevice) {
            return CASE_3;
        } else {
            return NONE;
        }
    }
}
