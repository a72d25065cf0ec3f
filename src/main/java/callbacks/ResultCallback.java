/*
 * Callback interface that delivers RecordingFailure arrays, which ScalarConnection turns into
 * stored items.
 */
package callbacks;

import ixrivan.RecordingFailure;

public interface ResultCallback extends app.callbacks.Callback2 {
    void onResult(RecordingFailure[] result);

}
