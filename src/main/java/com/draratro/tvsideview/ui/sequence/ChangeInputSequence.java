/*
 * Switches a TV to one of its inputs through a chain of asynchronous callbacks. start picks the
 * first service entry found for the record, wakes that entry's device and connects to it. It then
 * asks the ScalarClient what is playing, and calls playContent only when the playing uri differs
 * from the entry's serviceId. When either request reports status 40005, the device is initialized
 * again through a dialog and the same request is reissued. Every callback reads the chosen entry
 * from selectedInput, so it must be set before the wake starts.
 */
package com.draratro.tvsideview.ui.sequence;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.callback.ContentInfoListener;
import app.devices.DeviceRecordUtils;
import listener.ClientListener;
import app.model.ProgramDetail;
import pinentry.DeviceErrorMessages;
import app.remoteui.RemoteUiFactory;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.ui.fragment.WolModel;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.List;

public class ChangeInputSequence {
    private static final String TAG = ChangeInputSequence.class.getSimpleName();

    private final FragmentActivity activity;
    private final DeviceRecord deviceRecord;
    private final RemoteClientManager remoteClientManager;
    /**
     * Set once by selectInputAndWake before any callback can run; its record is the device that is
     * woken and connected, and its serviceId is the input to show.
     */
    private DeviceRecordUtils.DeviceServiceEntry selectedInput;

    private final WolModel.ResultCallback wakeListener = new WolModel.ResultCallback() {
        @Override
        public void onResult(WolModel.WolResult result) {
            // A failed wake shows a toast, a user cancel ends silently, and only Ok goes on to
            // connect.
            if (result != WolModel.WolResult.Ok && result != WolModel.WolResult.Cancel) {
                ToastUtil.showToast(activity, activity.getText(R.string.MSG_07057), Toast.LENGTH_SHORT);
            }
            if (result != WolModel.WolResult.Ok) {
                return;
            }

            DeviceConnectSequence.startForRecord(activity, selectedInput.record, initListener);
        }
    };

    private final DeviceConnectSequence.ConnectSequenceCallback initListener = new DeviceConnectSequence.ConnectSequenceCallback() {
        @Override
        public void onResult(DeviceInitResult result) {
            if (result != DeviceInitResult.SUCCESS) {
                ToastUtil.showToast(activity, activity.getText(R.string.MSG_07056), Toast.LENGTH_SHORT);
                return;
            }

            // A ClientTypeException or IllegalArgumentException from the lookup leaves client
            // null, so the sequence stops without a message, unlike a failed connect, which shows
            // a toast.
            ScalarClient client = null;
            try {
                client = remoteClientManager.getScalarClient(selectedInput.record.getUuid());
            } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
                // no usable client for this device
            }
            if (client == null) {
                return;
            }

            subscribeContentInfo(client);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Names which request to reissue after the device has been initialized again, so dispatchApi
     * resumes at the step that reported the status.
     */
    private enum WebApi {
        SET_PLAY_CONTENT_INFO,
        SET_PLAY_CONTENT,
    }

    public static void start(FragmentActivity activity, DeviceRecord record) {
        new ChangeInputSequence(activity, record).selectInputAndWake();
    }

    private ChangeInputSequence(FragmentActivity act, DeviceRecord deviceRecord) {
        activity = act;
        this.deviceRecord = deviceRecord;
        remoteClientManager = ((TvSideView) activity.getApplication()).getRemoteClientManager();
    }

    private void subscribeContentInfo(final ScalarClient client) {
        client.getAvContentService().requestPlayingInfo(new ContentInfoListener() {
            @Override
            public void onProgramReceived(ProgramDetail pd) {
                if (pd.uri.equals(selectedInput.serviceId)) {
                    // the requested input is already shown
                    return;
                }
                // Any playing uri other than the selected serviceId leads to exactly one
                // playContent request on the same client.
                subscribePlayContent(client);
            }

            @Override
            public void handleStatus(int code, String desc) {
                switch(code) {
                    // this status requires the device to be initialized again
                    case 40005:
                        ensureDeviceInitialized(WebApi.SET_PLAY_CONTENT_INFO, client);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void subscribePlayContent(final ScalarClient client) {
        client.getAvContentService().playContent(selectedInput.serviceId, new ClientListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void handleStatus(int code, String desc) {
                // Only status 40005 is handled; any other status ends the sequence without
                // feedback.
                switch(code) {
                    // this status requires the device to be initialized again
                    case 40005:
                        ensureDeviceInitialized(WebApi.SET_PLAY_CONTENT, client);
                        break;
                }
            }
        });
    }

    private void selectInputAndWake() {
        List<DeviceRecordUtils.DeviceServiceEntry> entries = DeviceRecordUtils.findServiceEntries(remoteClientManager, deviceRecord.getUuid());
        // A null or empty entry list ends the sequence before anything is shown to the user.
        if (entries == null || entries.size() == 0) {
            return;
        }
        // Only the first entry is used, and its record, not necessarily deviceRecord, is the one
        // woken and connected.
        selectedInput = entries.get(0);

        WolModel.start(
                activity, RemoteUiFactory.create(activity), selectedInput.record.getUuid(), wakeListener, true);
    }

    private void ensureDeviceInitialized(final WebApi api, final ScalarClient client) {
        ScalarConnectFlow.startWithDialog(activity, selectedInput.record.getUuid(), new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult result) {
                switch(result) {
                    // A cancel from the init dialog drops the pending request without a toast.
                    case CANCEL:
                        break;
                    case SUCCESS:
                        // After a successful init the same client object is reused for the retried
                        // request.
                        dispatchApi(api, client);
                        break;
                    default:
                        // Other init results show a message built from deviceRecord, the record
                        // passed to start, while the init itself ran against the selected entry's
                        // uuid.
                        ToastUtil.showToast(activity, DeviceErrorMessages.getInitErrorMessage(activity, result, deviceRecord), Toast.LENGTH_SHORT);
                        break;
                }
            }
        }, true);
    }

    private void dispatchApi(WebApi api, ScalarClient client) {
        switch(api) {
            case SET_PLAY_CONTENT_INFO:
                subscribeContentInfo(client);
                break;
            case SET_PLAY_CONTENT:
                subscribePlayContent(client);
                break;
        }
    }
}
