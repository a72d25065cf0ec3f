/*
 * Plain data holder for one broadcast program, with public fields and no behavior;
 * mBroadcastingCategory holds one of the category codes declared here.
 */
package com.draratro.txp.data.epg;

public class AribProgram {
    public static final int BROADCASTING_CATEGORY_TERR = 2;
    public static final int BROADCASTING_CATEGORY_BS = 3;
    public static final int BROADCASTING_CATEGORY_CS = 4;
    public static final int BROADCASTING_CATEGORY_SKP = 5;
    public static final int BROADCASTING_CATEGORY_AU_IP = 10;
    public static final int BROADCASTING_CATEGORY_BS4K = 23;
    public static final int BROADCASTING_CATEGORY_CS4K = 24;

    /**
     * Start and end times are kept as strings and nothing here checks that mDuration matches them.
     */
    public int mEventId;
    public String mTitle;
    public String mStartTime;
    public String mEndTime;
    public long mDuration;
    public int mServiceId;
    public int mBroadcastingCategory;
}
