/*
 * Two user categories, each with a fixed string id that is readable through getId or the public
 * mId field.
 */
package com.draratro.tvsideview.common.nps;

public enum NPSUserCategory {
    NPS_REC_TIME_USER("nps_rec_timer_user"),
    NPS_PLAYBACK_USER("nps_playback_user");

    public final String mId;

    private NPSUserCategory(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
