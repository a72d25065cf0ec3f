/*
 * Receives the browse result for one title and decides whether it may be played before the
 * metadata reaches the listener, which is a ConnectTask's BrowseCallback when started through
 * ConnectRunnable. If the player's cache has no durations yet, recording settings are fetched
 * first, through MappingSubscriber or SoapCallback. Both of those store the settings and call back
 * into playBrowsedItem. playBrowsedItem checks the cache flags against the server attribute, then
 * adds the stored resume point and delivers the metadata.
 */
package com.draratro.tvsideview.common.player;

import browse.MetadataListener;

import app.devices.DeviceRecordUtils;
import app.didl.BrowseCallbacks;
import app.didl.ContentBrowser;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles the result of the playback url request of the selected video file.
 */
/* package */class RemotePlayCallback implements BrowseCallbacks.MetadataCallback {
    final RemotePlayer player;

    private final String udn;

    final ServerAttribute attribute;

    private final String titleId;

    private final MetadataListener listener;

    public RemotePlayCallback(RemotePlayer player, String udn, ServerAttribute attribute, String titleId, MetadataListener listener) {
        this.player = player;
        this.udn = udn;
        this.attribute = attribute;
        this.titleId = titleId;
        this.listener = listener;
    }

    @Override
    public void onStatus(SoapStatus status) {
        // A browse failure is mapped to a streaming result for the listener, then logged with the
        // device record looked up by udn.
        deliverFailure(status);
        DeviceRecord machine = player.getRemoteClient().getRecord(udn);
        player.logPlayback("E4_RCPM3", TelepathyConnectUtil.isLoopbackAttribute(attribute), machine, status.getValue());
    }

    /**
     * @param metadata
     *            the metadata of the selected video file
     */
    @Override
    public void onMetadata(BrowseMetadataInfo metadata) {
        // Null or empty durations mean no recording settings are cached yet, so they are fetched
        // first. Both fetch paths end in playBrowsedItem.
        if (player.getCache().getDurations() == null || player.getCache().getDurations().size() == 0) {
            DeviceRecord device = player.getRemoteClient().getRecord(udn);

            // Devices matched by this check get a mapping list through an Rx stream subscribed on
            // the io scheduler and observed on the Android main thread. Other devices use the
            // program-detail SOAP request.
            if (DeviceRecordUtils.isNasne(device)) {
                TvSideViewApplication application = (TvSideViewApplication) player.context.getApplicationContext();
                ContentBrowser notificationManager = application.getNotificationManager();
                notificationManager.getTickList(udn, metadata, attribute)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MappingSubscriber(this, device, metadata));
            } else {
                player.getRemoteClient().getXsrsClient(udn).getProgramDetail(titleId, new SoapCallback(this, device, metadata));
            }

        } else {
            // Settings are already cached, so the stored enabled and locked flags are used without
            // another request.
            playBrowsedItem(metadata, player.getCache().isEnabled(), player.getCache().isLocked());
        }
    }

    @Override
    public void onMetadataList(ArrayList<BrowseMetadataInfo> browsedItemList) {
    }

    public final void playBrowsedItem(BrowseMetadataInfo metadata, boolean enabled, boolean locked) {
        DeviceRecord machine = player.getRemoteClient().getRecord(udn);
        // Each attribute group needs one flag. External ones need enabled, loopback-only ones need
        // locked, and any other attribute fails. For example, LOOPBACK_DLNAPROXY with locked false
        // on an unregistered device gets CAN_NOT_STREAMING_PLAY_REMOTE_NOT_REGISTERED with no log
        // entry, while a registered device gets CAN_NOT_STREAMING_PLAY_REMOTE and is logged.
        switch (attribute) {
            case EXTERNAL:
            case EXTERNAL_AND_LOOPBACK_DLNAPROXY:
            case EXTERNAL_AND_LOOPBACK_WEBAPIPROXY:
            case ALL:
                if (!enabled) {
                    StreamingResult result = StreamingResult.CAN_NOT_STREAMING_PLAY_LOCAL;
                    listener.onStreamingResult(result);
                    player.logPlayback("E4_RCPM6", TelepathyConnectUtil.isLoopbackAttribute(attribute), machine, result.getValue());
                    return;
                }
                break;
            case LOOPBACK_DLNAPROXY:
            case LOOPBACK_DLNAPROXY_AND_LOOPBACK_WEBAPIPROXY:
                if (!locked) {
                    if (!machine.isRemotePlayRegistered()) {
                        listener.onStreamingResult(StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE_NOT_REGISTERED);
                        return;
                    }
                    StreamingResult result = StreamingResult.CAN_NOT_STREAMING_PLAY_REMOTE;
                    listener.onStreamingResult(result);
                    player.logPlayback("E4_RCPM7", TelepathyConnectUtil.isLoopbackAttribute(attribute), machine, result.getValue());
                    return;
                }
                break;
            default:
                StreamingResult result = StreamingResult.CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN;
                listener.onStreamingResult(result);
                player.logPlayback("E4_RCPM8", TelepathyConnectUtil.isLoopbackAttribute(attribute), machine, result.getValue());
                return;
        }

        // Once the checks pass, the stored resume point for this udn and title is handed to the
        // listener as the start position.
        int position = player.resumePointDb.getResumePoint(udn, titleId);

        listener.onMetadata(metadata, titleId, position);
    }

    /**
     * Shared with MappingSubscriber and SoapCallback to map a SoapStatus to a streaming result; it
     * does not log.
     */
    public final void deliverFailure(SoapStatus status) {
        listener.onStreamingResult(StreamingResult.getStreamingResultFromSoapStatus(status));
    }
}
