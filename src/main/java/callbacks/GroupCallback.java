/*
 * Callback interface that delivers an array of RecordingDetail values through onGroups.
 */
package callbacks;

import ixrivan.RecordingDetail;

public interface GroupCallback extends app.callbacks.Callback2 {
    void onGroups(RecordingDetail[] recordings);
}
