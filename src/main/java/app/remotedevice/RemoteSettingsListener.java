package app.remotedevice;

import app.callbacks.Callback2;

/**
 * Receives the settings of one getRemoteDeviceSettings reply, or null when the reply held none.
 */
public interface RemoteSettingsListener extends Callback2 {

    void onSettings(RemoteSetting[] settings);
}
