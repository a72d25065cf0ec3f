/*
 * Runs TelvaLinContent items through TitleManager.deleteTitle, one request per item, either as a
 * single item via processSingle or as a batch via start. Each request carries a ResultCallback.
 * Its result decides whether the queue moves on to the next item or reports a failure with the
 * device ID and the returned key.
 */
package app.transfer2;

import androidx.fragment.app.FragmentActivity;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;
import app.ixmevo.AbstractQueueTask;
import app.ixmevo.ExtendedTaskListener;
import app.ixmevo.TaskListener;

import com.draratro.tvsideview.functions.telvalin.TelvaLinContent;

import java.util.List;

public class DeviceTransferTask extends AbstractQueueTask<TelvaLinContent> {

    public static final String TAG = "a";

    public DeviceTransferTask(FragmentActivity activity, TaskListener listener) {
        super(activity, listener);
    }

    public DeviceTransferTask(FragmentActivity activity, List<TelvaLinContent> items, ExtendedTaskListener extendedTaskListener) {
        super(activity, items, extendedTaskListener);
    }

    public static void startTransfer(FragmentActivity activity,
                                     TelvaLinContent content, TaskListener listener) {
        new DeviceTransferTask(activity, listener).processSingle(content);
    }

    public static void startBatchTransfer(FragmentActivity activity, List<TelvaLinContent> contentList,
                                          ExtendedTaskListener listener) {
        DeviceTransferTask task = new DeviceTransferTask(activity, contentList, listener);
        task.start();
    }

    @Override
    public void processItem(TelvaLinContent content) {
        String uuid="00000000-0000-0000-0000-000000000000";
        // The source index is sent as a string. The outcome arrives later through ResultCallback,
        // not from this call.
        TitleManager.getInstance(getActivityInstance()).deleteTitle(uuid, String.valueOf(content.getSourceIndex()), new ResultCallback(uuid));
    }

    public class ResultCallback implements Callbacks.Callback1<RecordingKey> {

        public final String deviceId;

        public ResultCallback(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public void onResult(RecordingKey recordingKey) {
            // A channel ID of 0 counts as success; any other value, e.g. 5, is passed to onFailure
            // along with the key.
            if (recordingKey.getChannelId().intValue() == 0) {
                afterSuccess(DeviceTransferTask.this);
            } else {
                handleFailure(DeviceTransferTask.this,deviceId,recordingKey);
            }
        }
    }
    /**
     * A successful result is the only path in this class that calls processNext.
     */
    public static void afterSuccess(DeviceTransferTask task) {
        task.processNext();
    }
    public static void handleFailure(DeviceTransferTask task, String deviceId, RecordingKey recordingKey) {
        task.onFailure(deviceId,recordingKey);
    }
}
