package com.draratro.tvsideview.common.activitylog;

/**
 * Parameter of an action log, one chosen or error entry: an id and its additional info (a TVSErrorInfoContentInfo).
 */
public class ChooseItem {

    private final String mId;
    private final String mAdditionalInfo;

    public ChooseItem(String id, String additionalInfo) {
        mId = id;
        mAdditionalInfo = additionalInfo;
    }

    public String getId() {
        return mId;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }
}
