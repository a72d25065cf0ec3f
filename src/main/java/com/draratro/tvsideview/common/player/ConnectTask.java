/*
 * Starts a playback connection away from the caller's thread and sends its outcome through an
 * inner BrowseCallback that keeps the player's shared state in step. Under the player's lock, run
 * either replays metadata the player already holds or resets the player and posts a
 * ConnectRunnable to the player's handler. The browse chain then reports into BrowseCallback. On
 * success it caches the metadata on the player; on failure it clears the metadata and adjusts the
 * cache. In both cases it then forwards to the caller's listener.
 */
package com.draratro.tvsideview.common.player;

import browse.MetadataListener;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.ArrayList;

import util.threads.IdTask;

public class ConnectTask extends IdTask {
    final RemotePlayer player;

    final ServerAttribute attribute;

    final String udn;

    final String titleId;

    final MetadataListener listener;

    final BrowseCallback browseCallback;

    public ConnectTask(RemotePlayer player, ServerAttribute attribute, String udn, String titleId, MetadataListener listener) {
        super();
        this.player = player;
        this.attribute = attribute;
        this.udn = udn;
        this.titleId = titleId;
        this.listener = listener;
        this.browseCallback = new BrowseCallback(attribute);
    }

    @Override
    public void run() {
        // 接続済みでメタデータがあればキャッシュを通知し、それ以外は接続からやり直す
        synchronized (player.lock) {
            if (player.getConnectionManager().isStarted() && player.metadata != null) {
                player.handler.post(new ResolveRunnable(this));
            } else {
                startListening(udn, titleId);
            }
        }
    }

    public final void startListening(String udn, String videoTitleId) {
        // reset clears the durations, so they are saved first and put back afterwards. A reconnect
        // therefore keeps them, and RemotePlayCallback skips refetching recording settings when
        // they are non-empty.
        ArrayList<Integer> durations = player.getCache().getDurations();
        player.reset();
        player.getCache().setDurations(durations);
        // ネットワーク接続監視を開始
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.tvsideview.remoteaccess.OnDataConnectionLost");
        filter.addAction("com.draratro.tvsideview.remoteaccess.OnDataConnectionUpdated");
        // reset has just unregistered connectionReceiver, so registering it here leaves one
        // registration per connect attempt for the two connection actions.
        LocalBroadcastManager.getInstance(player.context).registerReceiver(player.connectionReceiver, filter);

        player.handler.post(new ConnectRunnable(this, udn, videoTitleId));
    }

    /**
     * Passed down through ConnectRunnable and RemotePlayCallback as their listener, so every
     * metadata result and failure from the browse chain reaches this class before the caller's
     * listener.
     */
    public class BrowseCallback implements MetadataListener {
        public final ServerAttribute attribute;

        public BrowseCallback(ServerAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public void onMetadata(BrowseMetadataInfo browsedItem, String titleId, int lastPosition) {
            // Metadata without a resolution is refused. The cache is disabled and unlocked, the
            // caller gets CAN_NOT_STREAMING_PLAY_LOCAL, and player.metadata is not updated.
            if (!browsedItem.hasResolution()) {
                player.getCache().setEnabled(false);
                player.getCache().setLocked(false);
                StreamingResult result = StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL;
                listener.onStreamingResult(result);
                DeviceRecord machine = player.getRemoteClient().getRecord(udn);
                player.logPlayback("E4_RCPM1", TelepathyConnectUtil.isLoopbackAttribute(attribute), machine, result.getValue());
                return;
            }

            player.metadata = browsedItem;

            listener.onMetadata(player.metadata, titleId, lastPosition);
        }

        @Override
        public void onStreamingResult(StreamingResult result) {
            // Clearing the metadata makes the next run reconnect. Loopback attributes only lose
            // the lock, while others have streaming disabled. Null durations make the next
            // RemotePlayCallback fetch settings again.
            player.metadata = null;
            if (!TelepathyConnectUtil.isLoopbackAttribute(attribute)) {
                player.getCache().setEnabled(false);
            } else {
                player.getCache().setLocked(false);
            }
            player.getCache().setDurations(null);
            listener.onStreamingResult(result);
            DeviceRecord machine = player.getRemoteClient().getRecord(udn);
            player.logPlayback("E4_RCPM2", TelepathyConnectUtil.isLoopbackAttribute(attribute), machine, result.getValue());
        }
    }
}
