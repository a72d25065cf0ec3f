package com.draratro.tvsideview.common.activitylog;

/**
 * Parameter of an action log, one report entry: an id and its value (a TVSReportInfoContentInfo).
 */
public class ReportItem {

    private final String mId;
    private final String mValue;

    public ReportItem(String id, String value) {
        mId = id;
        mValue = value;
    }

    public String getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }
}
