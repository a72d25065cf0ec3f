/*
 * Declares one callback that receives a StatusMessage through onProgress.
 */
package app.listeners;

import app.device.StatusMessage;

public interface ProgressListener extends app.callbacks.Callback2 {
    void onProgress(StatusMessage statusMessage);
}
