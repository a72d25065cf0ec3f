/*
 * Callback contract that receives a batch of storage descriptions in one call.
 */
package app.listeners2;

import app.callbacks.Callback2;
import app.device2.StorageInfo;

public interface ResultsListener extends Callback2 {

    void onResults(StorageInfo[] items);
}
