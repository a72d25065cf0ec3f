/*
 * Wraps one metadata delivery so StreamingPlayer can post it to its main-thread handler. The
 * listener is then called on the UI thread, not on the worker thread that received the metadata.
 */
package com.draratro.tvsideview.common.player;

import browse.BroadcastListener;

import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

class NotifyMetadataRunnable implements Runnable {
    public final BroadcastListener listener;
    private final BroadcastingTypeManager.BroadcastingType type;
    private final String streamUri;
    private final BrowseMetadataInfo info;

    public NotifyMetadataRunnable(BroadcastListener listener, BroadcastingTypeManager.BroadcastingType type, String streamUri, BrowseMetadataInfo info) {
        this.listener = listener;
        this.type = type;
        this.streamUri = streamUri;
        this.info = info;
    }

    @Override
    public void run() {
        // A null listener is allowed; the metadata is then silently dropped.
        if (listener != null) {
            listener.onBroadcastMetadata(type, streamUri, info);
        }
    }
}
