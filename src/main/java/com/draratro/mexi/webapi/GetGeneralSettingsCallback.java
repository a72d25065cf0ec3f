package com.draratro.mexi.webapi;

/**
 * Callback of getRemoteDeviceSettings: the settings of the device, each a target and its value.
 */
public interface GetGeneralSettingsCallback extends CallbackHandler {
    void returnCb(GeneralSettings[] settings);
}
