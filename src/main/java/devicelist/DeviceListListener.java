package devicelist;

import app.media.MediaItem;

import callback.Callback2;

/**
 * Receives the current devices as an array of media items.
 */
public interface DeviceListListener extends Callback2 {
    void onDevicesChanged(MediaItem[] items);
}
