/*
 * Handles the mapping list fetched by RemotePlayCallback, turns it into recording settings stored
 * in the player's cache and then lets RemotePlayCallback check those settings and deliver the
 * metadata. Network failures continue with no mappings, other SOAP failures end as a logged
 * failure, and any other error ends as an unknown failure.
 */
package com.draratro.tvsideview.common.player;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapResponseException;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import app.recording5.RecordingSettings;

import java.util.List;

import rx.Subscriber;

/* package */class MappingSubscriber extends Subscriber<List<Integer>> {

    private final RemotePlayCallback callback;

    private final DeviceRecord device;

    private final BrowseMetadataInfo metadata;

    /* package */MappingSubscriber(RemotePlayCallback callback, DeviceRecord device, BrowseMetadataInfo metadata) {
        this.callback = callback;
        this.device = device;
        this.metadata = metadata;
    }

    @Override
    public void onNext(List<Integer> mappings) {
        applyMappings(mappings);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
        // Errors of other types, such as an unparsable chapter time, are reported to the listener
        // as an unknown failure.
        if (error instanceof SoapResponseException) {
            SoapStatus status = ((SoapResponseException) error).getSoapResultCode();
            switch (status) {
                case ERR_NETWORK:
                case ERR_NETWORK_SOCKET_TIMEOUT:
                    // Network errors continue without mapping information
                    applyMappings(null);
                    break;
                default:
                    // Non-network SOAP statuses are mapped to a streaming result and logged. The
                    // non-SOAP branch below reports ERR_UNKNOWN without a log entry.
                    callback.deliverFailure(status);
                    callback.player.logPlayback("E4_RCPM4", TelepathyConnectUtil.isLoopbackAttribute(callback.attribute), device, status.getValue());
                    break;
            }
        } else {
            callback.deliverFailure(SoapStatus.ERR_UNKNOWN);
        }
    }

    public final void applyMappings(List<Integer> mappings) {
        RecordingSettings settings = new RecordingSettings();
        settings.setEnabled(true);
        // Locked follows whether the device is registered for remote play, which is the flag
        // loopback attributes need in playBrowsedItem.
        if (device.isRemotePlayRegistered()) {
            settings.setLocked(true);
        } else {
            settings.setLocked(false);
        }
        settings.setExcluded(mappings);

        callback.player.getCache().setSettings(settings);
        // The flags are read back from the cache rather than from settings, so playBrowsedItem
        // sees what the cache reports after setSettings.
        callback.playBrowsedItem(metadata, callback.player.getCache().isEnabled(), callback.player.getCache().isLocked());
    }
}
