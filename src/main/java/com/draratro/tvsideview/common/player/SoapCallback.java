/*
 * Receives the program-detail SOAP result for RemotePlayCallback and stores the recording settings
 * in the player's cache. It then lets RemotePlayCallback check them and deliver the metadata.
 * Network failures fall back to default settings and still play, while other statuses end as a
 * failure for the listener.
 */
package com.draratro.tvsideview.common.player;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import app.recording5.RecordingSettings;

/* package */class SoapCallback implements XsrsCallbacks.RecordListener {
    private final RemotePlayCallback callback;

    private final DeviceRecord device;

    private final BrowseMetadataInfo metadata;

    /* package */SoapCallback(RemotePlayCallback callback, DeviceRecord device, BrowseMetadataInfo metadata) {
        this.callback = callback;
        this.device = device;
        this.metadata = metadata;
    }

    @Override
    public void onRecord(RecordingSettings settings) {
        callback.player.getCache().setSettings(settings);
        // As in MappingSubscriber, the flags are read back from the cache after setSettings.
        callback.playBrowsedItem(metadata, callback.player.getCache().isEnabled(), callback.player.getCache().isLocked());
    }

    @Override
    public void onStatus(SoapStatus status) {
        // Every status is logged, including the network ones that go on to play.
        callback.player.logPlayback("E4_RCPM5", TelepathyConnectUtil.isLoopbackAttribute(callback.attribute), device, status.getValue());
        switch (status) {
            case ERR_NETWORK:
            case ERR_NETWORK_SOCKET_TIMEOUT: {
                // 接続に失敗したときは既定の設定で続行する
                RecordingSettings settings = new RecordingSettings();
                settings.setPaddingBefore(0);
                settings.setExcluded(null);
                settings.setPaddingAfter(0);
                settings.setEnabled(true);
                // Enabled is true, so external attributes pass. Loopback attributes pass only when
                // the device is registered for remote play.
                settings.setLocked(device.isRemotePlayRegistered());
                settings.setChannelId(null);
                settings.setQuality(-1);
                onRecord(settings);
                break;
            }
            default:
                callback.deliverFailure(status);
                break;
        }
    }
}
