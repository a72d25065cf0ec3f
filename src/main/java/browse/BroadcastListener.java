/*
 * Callback receiving a streaming result plus, for a broadcast, its broadcasting type, channel name
 * and browse metadata.
 */
package browse;

import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

public interface BroadcastListener extends StreamingListener {
    void onBroadcastMetadata(BroadcastingTypeManager.BroadcastingType type, String channelName, BrowseMetadataInfo metadataInfo);
}
