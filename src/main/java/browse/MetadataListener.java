/*
 * Streaming callback that also receives browse metadata with the last URL and item position.
 */
package browse;

import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

public interface MetadataListener extends StreamingListener {
    void onMetadata(BrowseMetadataInfo metadataInfo, String lastUrl, int itemPosition);
}
