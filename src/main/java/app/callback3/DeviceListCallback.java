/*
 * Callback contract whose one added method receives the loaded MenuItem2 array.
 */
package app.callback3;

import app.callbacks.Callback2;

import model.MenuItem2;

public interface DeviceListCallback extends Callback2 {

    void onDevicesLoaded(MenuItem2[] items);
}
