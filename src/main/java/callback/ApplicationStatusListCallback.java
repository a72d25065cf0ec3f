package callback;

import app.callbacks.Callback2;
import model.NameStatus;

/**
 * Receives the name and status of each application of the device; null when the reply held no list.
 */
public interface ApplicationStatusListCallback extends Callback2 {
    void onDeviceRecordsLoaded(NameStatus[] statuses);
}
