/*
 * A related-content list for a recognized track that changes only how InfoRelatedFragment logs
 * actions: each action is sent as music info from the music service, with the related-content
 * placement.
 */
package com.draratro.tvsideview.functions.trackid;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger$Placement;
import com.draratro.tvsideview.common.info.InfoType;
import com.draratro.tvsideview.functions.search.detail.InfoRelatedFragment;

public class TrackIdRelatedFragment extends InfoRelatedFragment {
    @Override
    protected void sendActionLog(String genreId, String artist) {
        com.draratro.tvsideview.common.actionlog.ActionLogHelper.send(getActivity(), genreId, InfoType.MUSIC, artist,
                com.draratro.tvsideview.common.info.ServiceType.MUSIC_UNLIMITED,
                TVSideViewActionLogger$Placement.RELATED_CONTENT);
    }
}
