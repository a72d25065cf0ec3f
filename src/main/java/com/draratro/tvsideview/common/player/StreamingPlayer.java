/*
 * Runs a live-channel streaming session against a recorder. connectAndPlay queues a
 * ConnectAndPlayTask on the shared thread pool, which under the player lock either replays cached
 * metadata or resets the player, registers connectionReceiver and calls startStreaming.
 * startStreaming has the ChannelTuner resolve the channel, checks the returned play status against
 * whether the attribute is loopback, then browses channel metadata through MetadataListener.
 * Results end in PlaybackCallback, which updates the shared fields metadata, currentService and
 * streamingReady and posts the outcome to the main-thread handler. When isNasne holds and
 * findChannelIndex is used, parseChannelId must have set channelMajor and channelMinor beforehand.
 */
package com.draratro.tvsideview.common.player;

import browse.BroadcastListener;


import app.didl.DidlUtils;
import app.didl.BrowseCallbacks;

import util.threads.IdTask;
import util.threads.ThreadPoolManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.common.tuning.ChannelTuner;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.ArrayList;

public class StreamingPlayer extends PlayerBase {

    public static final String LOG_TAG = StreamingPlayer.class.getSimpleName();
    /**
     * Static, so it is shared by all players; isReady treats null as having no session and clears
     * the player's state.
     */
    public static String currentSessionId;
    /**
     * Held by ConnectAndPlayTask.run, so for one player only one task at a time decides between
     * replaying the cache and starting playback.
     */
    public final Object lock = new Object();
    public ChannelTuner tuner;
    /**
     * Set true only after metadata with a resolution arrives; cleared by reset and by every
     * streaming result.
     */
    public boolean streamingReady = false;
    /**
     * Filled by parseChannelId and read only when building the browse URI for devices where
     * isNasne holds.
     */
    public String channelMajor;
    public String channelMinor;
    /**
     * Resolved stream URI from the latest onChannelFound. MetadataListener and the cache replay
     * read it, so it must be set before metadata is browsed.
     */
    public String streamUri;
    /**
     * Service id whose metadata is cached; together with metadata it lets a repeat request for the
     * same service skip tuning.
     */
    public String currentService = null;

    public static String getLogTag3() {
        return LOG_TAG;
    }

    public static String getCurrentSessionId() {
        return currentSessionId;
    }

    public static void setCurrentSessionId(String currentSessionId) {
        StreamingPlayer.currentSessionId = currentSessionId;
    }

    public StreamingPlayer(Context context) {
        super(context);
    }

    public void setTuner(ChannelTuner tuner) {
        this.tuner = tuner;
    }

    /**
     * Takes one of two paths. When isNasne holds and remote play is not registered,
     * findServiceChannel looks up the channel and metadata is browsed by serviceId. Otherwise
     * findChannelIndex resolves it and the play status is checked first. Every failure is reported
     * to listener and logged with its own judgement code.
     */
    public final void startStreaming(final String uuid, final String channelUri, final BroadcastListener listener) {
        final DeviceRecord record = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getXsrsClient(uuid).getDeviceRecord();
        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(record);
        final boolean isNasne = app.devices.DeviceRecordUtils.isNasne(record);
        if (isNasne && !record.isRemotePlayRegistered()) {
            tuner.findServiceChannel(uuid, attribute, channelUri, new ChannelTuner.ChannelCallback() {
                @Override
                public void onError(SoapStatus status) {
                    listener.onStreamingResult(StreamingResult.getStreamingResultFromSoapStatus(status));
                    logPlaybackEvent("E4_LPM1", TelepathyConnectUtil.isLoopbackAttribute(attribute), record, channelUri, status.getValue());
                }

                @Override
                public void onChannelFound(String resolvedUri, int playStatus, String serviceId) {
                    StreamingResult streamingResult = null;
                    // A resolved URI starts the browse by service id. Without one, play status 2
                    // on a loopback attribute means the channel is inhibited, and anything else
                    // means a service-id mismatch.
                    if (null != resolvedUri) {
                        streamUri = resolvedUri;
                        StreamingPlayer.getLogTag3();
                        tuner.browseMetadata(uuid, serviceId, attribute, new MetadataListener(tuner.getBroadcastingType(), listener));
                    } else if (TelepathyConnectUtil.isLoopbackAttribute(attribute) && 2 == playStatus) {
                        streamingResult = StreamingResult.CAN_NOT_STREAMING_PLAY_BECAUSE_INHIBIT_CHANNEL;
                    } else {
                        streamingResult = StreamingResult.CAN_NOT_STREAMING_PLAY_DOES_NOT_MATCH_SERVICEID;
                    }
                    if (null != streamingResult) {
                        listener.onStreamingResult(streamingResult);
                        logPlaybackEvent("E4_LPM2", TelepathyConnectUtil.isLoopbackAttribute(attribute), record, resolvedUri, streamingResult.getValue());
                    }
                }
            });

            return;
        }

        tuner.findChannelIndex(uuid, channelUri, new ChannelTuner.ChannelCallback() {
            @Override
            public void onError(SoapStatus status) {
                StreamingResult errorResult;
                // Reported as a service-id mismatch, because the generic SOAP mapping would turn
                // this status into ERR_UNKNOWN.
                if (status == SoapStatus.ERR_XSRS_INVALID_VALUE) {
                    errorResult = StreamingResult.CAN_NOT_STREAMING_PLAY_DOES_NOT_MATCH_SERVICEID;
                } else {
                    errorResult = StreamingResult.getStreamingResultFromSoapStatus(status);
                }
                listener.onStreamingResult(errorResult);
                logPlaybackEvent("E4_LPM3", TelepathyConnectUtil.isLoopbackAttribute(attribute), record, channelUri, errorResult.getValue());
            }

            @Override
            public void onChannelFound(String resolvedUri, int playStatus, String serviceId) {
                if (null != resolvedUri) {
                    streamUri = resolvedUri;
                    StreamingPlayer.getLogTag3();
                    // The play status gates the route: 3 allows both, 1 only a loopback attribute,
                    // 2 only a non-loopback one. Any other value fails with REMOTE for loopback or
                    // LOCAL otherwise. For example, status 1 without loopback reports
                    // CAN_NOT_STREAMING_PLAY_LOCAL and stops.
                    switch (playStatus) {
                        case 3:
                            break;
                        case 1:
                            if (!TelepathyConnectUtil.isLoopbackAttribute(attribute)) {
                                listener.onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL);
                                logPlaybackEvent("E4_LPM5", TelepathyConnectUtil.isLoopbackAttribute(attribute), record, resolvedUri, StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL.getValue());
                                return;
                            }
                            break;
                        case 2:
                            if (TelepathyConnectUtil.isLoopbackAttribute(attribute)) {
                                listener.onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE);
                                logPlaybackEvent("E4_LPM4", TelepathyConnectUtil.isLoopbackAttribute(attribute), record, resolvedUri, StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE.getValue());
                                return;
                            }
                            break;
                        default:
                            StreamingResult status;
                            if (TelepathyConnectUtil.isLoopbackAttribute(attribute)) {
                                status = StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE;
                            } else {
                                status = StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL;
                            }
                            listener.onStreamingResult(status);
                            logPlaybackEvent("E4_LPM6", TelepathyConnectUtil.isLoopbackAttribute(attribute), record, resolvedUri, status.getValue());
                            return;
                    }
                    BroadcastingTypeManager.BroadcastingType broadcastingType = tuner.getBroadcastingType();
                    String browseUri;
                    // Devices where isNasne holds need the channel pair from parseChannelId to
                    // build the browse URI, and fail as ERR_UNKNOWN without it. Other devices
                    // browse the stream URI with a tuning prefix for the broadcasting type.
                    if (isNasne) {
                        StreamingPlayer.getLogTag3();
                        if (null != channelMajor && null != channelMinor) {
                            browseUri = DidlUtils.buildChannelUri(channelMajor, channelMinor, streamUri, broadcastingType);
                        } else {
                            listener.onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN);
                            logPlaybackEvent("E4_LPM7", TelepathyConnectUtil.isLoopbackAttribute(attribute), record, resolvedUri, StreamingResult.CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN.getValue());
                            return;
                        }
                    } else {
                        StreamingPlayer.getLogTag3();
                        browseUri = DidlUtils.addTuningPrefix(streamUri, broadcastingType);
                    }
                    StreamingPlayer.getLogTag3();
                    tuner.browseMetadata(uuid, browseUri, attribute, new MetadataListener(broadcastingType, listener));
                } else {
                    listener.onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_DOES_NOT_MATCH_SERVICEID);
                    logPlaybackEvent("E4_LPM8", TelepathyConnectUtil.isLoopbackAttribute(attribute), record, null, StreamingResult.CAN_NOT_STREAMING_PLAY_DOES_NOT_MATCH_SERVICEID.getValue());
                }
            }
        });
    }

    /**
     * Adapts browse callbacks to a BroadcastListener. Status codes become StreamingResults, and
     * metadata is forwarded with the broadcasting type fixed at creation and the player's
     * streamUri as read at delivery time.
     */
    public class MetadataListener implements BrowseCallbacks.MetadataCallback {
        public final BroadcastingTypeManager.BroadcastingType broadcastingType;
        public final BroadcastListener callback;

        public MetadataListener(BroadcastingTypeManager.BroadcastingType broadcastingType, BroadcastListener callback) {
            this.broadcastingType = broadcastingType;
            this.callback = callback;
        }

        @Override
        public void onStatus(SoapStatus status) {
            if (callback != null) {
                callback.onStreamingResult(StreamingResult.getStreamingResultFromSoapStatus(status));
            }
        }

        @Override
        public void onMetadata(BrowseMetadataInfo metadata) {
            callback.onBroadcastMetadata(broadcastingType, streamUri, metadata);
        }

        /**
         * List results are ignored; only single-item metadata drives playback.
         */
        @Override
        public void onMetadataList(ArrayList<BrowseMetadataInfo> results) {
        }
    }

    @Override
    public void reset() {
        metadata = null;
        streamingReady = false;
        currentService = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectionReceiver);
    }

    /**
     * Builds the in-app intent that opens the player, with detection stopped first. For remote
     * playback findTvsPlayer runs before anything is built; if it throws
     * NoPlayerAvailableException, the caller gets no intent. The remote branch adds the address
     * and the device's telepathy id, and a non-null resolution is stored as its enum name.
     */
    public Intent createPlayerIntent(DeviceRecord record, String url, String viewtitle, boolean isRemote, String i_serviceId, long address, ResolutionType resolution) throws PlayerSelector.NoPlayerAvailableException {
        getConnectionManager().stopDetection();
        String uuid = record.getUuid();
        if (isRemote) {
            PlayerSelector.getInstance().findTvsPlayer(uuid, context);
        }

        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.dtcpplayer.ACTION_TUNE_SONY_PLAYER");
        intent.setPackage(context.getPackageName());
        intent.putExtra("video_udn", uuid);
        intent.putExtra("video_metadata", url);
        intent.putExtra("video_title", viewtitle);
        intent.putExtra("service_id", i_serviceId);
        if (isRemote) {
            intent.putExtra("video_is_remote", true);
            intent.putExtra("tpapp_address", address);
            intent.putExtra("tp_device_id", record.getTelepathyDeviceId());
        } else {
            intent.putExtra("video_is_remote", false);
        }

        if (resolution != null) {
            intent.putExtra("video_preferred_resolution", resolution.name());
        }

        return intent;
    }

    /**
     * One connect-and-play request. It holds the caller's arguments and a PlaybackCallback that
     * turns tuner results into player state and main-thread notifications.
     */
    private class ConnectAndPlayTask extends IdTask {
        private final StreamingPlayer player;
        private final PlaybackCallback callback = new PlaybackCallback();
        private final String uuid;
        private final String serviceId;
        private final BroadcastListener listener;
        private final String channelNumber;

        ConnectAndPlayTask(StreamingPlayer streamingPlayer, String serviceId, String uuid, String channelNumber, BroadcastListener broadcastListener) {
            this.player = streamingPlayer;
            this.serviceId = serviceId;
            this.uuid = uuid;
            this.channelNumber = channelNumber;
            this.listener = broadcastListener;
        }

        /**
         * Order matters: reset clears the old session and unregisters the receiver before it is
         * registered for this session, and a tuner is created only if none was set. An empty
         * channel number registers the receiver but starts nothing, so the listener hears nothing.
         */
        private void startPlayback(String uuid, String channelNumber, String serviceId) {
            getLogTag3();
            player.reset();
            if (null == player.tuner) {
                player.tuner = new ChannelTuner(player.context, serviceId);
            }
            IntentFilter intentFilter = new IntentFilter();
            String[] filters = new String[]{"com.draratro.tvsideview.remoteaccess.OnDataConnectionLost", "com.draratro.tvsideview.remoteaccess.OnDataConnectionUpdated"};
            for (String filter : filters) {
                intentFilter.addAction(filter);
            }
            LocalBroadcastManager.getInstance(player.context).registerReceiver(player.connectionReceiver, intentFilter);
            if (TextUtils.isEmpty(channelNumber)) {
                getLogTag3();
            } else {
                player.startStreaming(uuid, channelNumber, callback);
            }
        }

        @Override
        public void run() {
            synchronized (player.lock) {
                // The cache is reused only while detection is on and the same service already has
                // metadata. The replay goes through the callback, so metadata is posted again
                // without any network call.
                if (player.getConnectionManager().isDetecting() && currentService != null && currentService.equals(serviceId) && metadata != null) {
                    getLogTag3();
                    callback.onBroadcastMetadata(player.tuner.getBroadcastingType(), streamUri, metadata);
                } else {
                    startPlayback(uuid, channelNumber, serviceId);
                }
            }
        }

        /**
         * Every path of a request ends here. Failures clear the cached session, successes cache
         * it, and both notify the original listener on the main thread via handler.
         */
        class PlaybackCallback implements BroadcastListener {
            @Override
            public void onStreamingResult(StreamingResult result) {
                // Any result, CAN_STREAMING_PLAY included, ends the session here and clears the
                // cache.
                streamingReady = false;
                metadata = null;
                currentService = null;
                handler.post(new NotifyResultRunnable(listener, result));
            }

            @Override
            public void onBroadcastMetadata(BroadcastingTypeManager.BroadcastingType type, String streamUri, BrowseMetadataInfo metadata) {
                StreamingPlayer.getLogTag3();
                // Metadata without a resolution counts as unplayable. LOCAL is reported through
                // onStreamingResult, which clears the cached state and posts to the main thread.
                if (metadata.hasResolution()) {
                    player.metadata = metadata;
                    currentService = serviceId;
                    streamingReady = true;
                    StreamingPlayer.getLogTag3();
                    String deviceUuid = uuid;
                    handler.post(new NotifyMetadataRunnable(listener, type, streamUri, metadata));
                } else if (listener != null) {
                    onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL);
                }
            }
        }
    }

    /**
     * Returns at once. The work runs on a ThreadPoolManager thread, and the listener is told later
     * on the main thread.
     */
    public void connectAndPlay(String uuid, String channelNumber, String serviceId, BroadcastListener listener) {
        ConnectAndPlayTask task = new ConnectAndPlayTask(this, serviceId, uuid, channelNumber, listener);
        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Without a session id the player is reset first, so this returns false even if metadata had
     * arrived.
     */
    public boolean isReady() {
        if (currentSessionId == null) {
            reset();
        }
        return streamingReady;
    }

    /**
     * Callers pass the loopback check as isRemote, so a loopback attribute is logged as WAN_LIVE
     * and any other as LAN_LIVE. The code is sent as its decimal string.
     */
    public final void logPlaybackEvent(String judgement, boolean isRemote, DeviceRecord record, String channelUri, int errorCode) {
        ActionLogUtil.PlaybackEnv playbackType = isRemote ? ActionLogUtil.PlaybackEnv.WAN_LIVE : ActionLogUtil.PlaybackEnv.LAN_LIVE;
        ActionLogManager.getInstance().reportPlaybackSequenceError(judgement, null, playbackType, record, channelUri, String.valueOf(errorCode), null);
    }

    /**
     * Skips the first seven characters and splits the rest at dots into major and minor; for
     * example, "abcdefg4.5" gives "4" and "5". It expects a dot after them, otherwise indexing the
     * split throws ArrayIndexOutOfBoundsException. A null id clears both fields.
     */
    public void parseChannelId(String channelId) {
        if (null != channelId) {
            channelId = channelId.substring(7);
            channelMajor = channelId.split("\\.")[0];
            channelMinor = channelId.split("\\.")[1];
        } else {
            channelMajor = null;
            channelMinor = null;
        }
    }
}
