/*
 * Receives the settings array, each entry one name and value pair.
 */
package app.remotedevice;

import app.callbacks.Callback2;

/**
 * Result of getRemoteDeviceSettings.
 */
public interface RemoteSettingsListener extends Callback2 {
    void onSettings(RemoteSetting[] settings);
}
