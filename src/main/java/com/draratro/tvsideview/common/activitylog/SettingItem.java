package com.draratro.tvsideview.common.activitylog;

import java.util.List;

/**
 * Parameter of an action log, one setting: an id and its results (a TVSSettingContentInfo).
 */
public class SettingItem {

    private final String mId;
    private final List<String> mResults;

    public SettingItem(String id, List<String> results) {
        mId = id;
        mResults = results;
    }

    public String getId() {
        return mId;
    }

    public List<String> getResults() {
        return mResults;
    }
}
