package com.draratro.tvsideview.common.epg.like;

import com.draratro.txp.data.like.LikeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Like counts known for programs, by program id. Nothing in this version fetches likes
 * (LikeEpgManager has no implementation), so lookups find no entry until one is stored.
 */
public class LikeInfoManager {

    private static final LikeInfoManager INSTANCE = new LikeInfoManager();

    private final Map<String, LikeInfo> likes = new HashMap<>();

    public static LikeInfoManager getInstance() {
        return INSTANCE;
    }

    /** Returns null when no like information is known for the program. */
    public synchronized LikeInfo getLikeInfo(String programId) {
        return likes.get(programId);
    }
}
