/*
 * Callback2 listener that is given the current array of media items when devices change.
 */
package devicelist;

import app.media.MediaItem;

import app.callbacks.Callback2;

public interface DeviceListListener extends Callback2 {
    void onDevicesChanged(MediaItem[] items);
}
