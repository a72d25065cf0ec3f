/*
 * Receives the outcome of a device connect sequence for a ServiceDetailFragment. On SUCCESS, while
 * the fragment still has an activity, it posts an ActivityRunnable carrying these four values to
 * the UI thread; any other result and onCancel are ignored.
 */
package app.css.search;

import android.app.Activity;
import android.content.Context;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

public record DeviceInitCallback(ServiceDetailFragment fragment, DeviceRecord record, Context context, String deviceId)
        implements DeviceConnectSequence.ConnectSequenceCallback {
    @Override
    public void onResult(DeviceInitResult deviceInitResult) {
        if (deviceInitResult == DeviceInitResult.SUCCESS) {
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ActivityRunnable(this));
            }
        }
    }

    @Override
    public void onCancel() {
    }
}
