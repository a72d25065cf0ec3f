/*
 * Declares a content record with type id 1015 that passes null instead of a restriction table and
 * adds no keys or setters of its own.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;

/**
 * VideoContent ActionLog.
 */
public class TVSVideoContentInfo extends ActionLog.ContentInfo<TVSVideoContentInfo> {
    private static final int CONTENT_TYPE_ID = 1015;

    public TVSVideoContentInfo() {
        super(null);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }
}
