/*
 * Callback contract whose one added method receives the loaded NameStatus records.
 */
package app.callback3;

import app.callbacks.Callback2;

import model.NameStatus;

public interface DeviceRecordCallback extends Callback2 {

    void onDeviceRecordsLoaded(NameStatus[] records);
}
