/*
 * Drives the detail screen of a recorded title on a remote recorder. It sets up the function bar
 * for a single device and routes playback, protection and delete actions through a device connect
 * sequence. After a successful connect, each action asks for a storage mount monitor: when one
 * exists, it shows a cancellable progress dialog and runs the action only if mounting does not end
 * as CANCELED; otherwise it runs the action at once. TitleManager callbacks treat a channel id of
 * 0 as success and map any other value to an operation result, which picks the message, the
 * disconnect or the device removal. The static helpers forward to the instance methods.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;
import app.recording3.RecordedContentWrapper;
import app.storage.MountMonitor;
import app.storage.MountResultListener;
import app.storage.UsbRecordingStorageMonitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.storage.StorageMountResult;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.SystemService;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceTextView;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.ui.sequence.ChangeInputSequence;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.MessageUtils;

import java.util.ArrayList;

public class RecordedTitleDetailFragment extends RecordedTitleDetailBaseFragment {
    public static final String TAG = "a";

    /**
     * Sets up the shared bar through the base class and then shows only the primary button.
     * updateToggleState runs before the remote and secondary settings, and onFunctionBarShown runs
     * last, after every bar property is set.
     */
    @Override
    public void initFunctionBar(View header) {
        super.initFunctionBar(header);
        functionBar.setWatchClickListener(this);
        functionBar.showPrimaryButton();
        functionBar.hideSecondaryButton();
        functionBar.setDetailEnabled(true); // always true
        updateToggleState();

        // 機能バーのリモートボタン表示
        if (titleInfo.isPlayable()) {
            // The remote button is enabled exactly when the title is not playable.
            functionBar.setRemoteEnabled(false);
        } else {
            functionBar.setRemoteEnabled(true);
        }
        // 機能バーのセカンダリボタン表示
        functionBar.setSecondaryEnabled(false);
        onFunctionBarShown(header);
    }

    /**
     * Offers a one-entry device list that holds only this title's device, preset as the default,
     * with the watch button in its Play state.
     */
    @Override
    public void refreshDeviceList() {
        functionBar.setWatchButtonState(DetailFunctionBar.WatchButtonState.Play);
        ArrayList<DeviceRecord> devices = new ArrayList<>();
        devices.add(deviceRecord);

        functionBar.setRegisterDevices(devices);
        functionBar.setDefaultUuid(deviceRecord.getUuid());
        functionBar.setDeviceUpdateListener(new SelectDeviceTextView.DeviceSelectionListener() {
            // Keeps the first selected uuid and is never reset, so every later positive
            // notification is logged.
            public String previousUuid = null;

            @Override
            public void onItemsChanged(int selected, String uuid) {
                // Non-positive selection indexes are ignored before the first-call check.
                if (selected <= 0) {
                    return;
                }

                // The first notification only records the initial selection
                if (previousUuid == null) {
                    previousUuid = uuid;
                    return;
                }

                // Example: notifications (0, A), (1, A), (1, B) are handled as ignored, recorded
                // as previous, then logged for B.
                RecordedTitleUtil.logActivity(getActivity(), uuid);
            }
        });
    }

    /**
     * Connects to the title's device for general use, then sends the new-flag request that leads
     * to the input switch. The whole call is dropped when canHandleClick refuses it.
     */
    @Override
    public void selectDevice(boolean forceSelect, int pressedBtnType, boolean showErrorDialog) {
        if (!canHandleClick()) {
            return;
        }
        DeviceConnectSequence.startByIdWithType(getActivity(), titleInfo.getLocalPath(), ConnectUtil.FunctionType.FUNCTION_GENERAL, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onCancel() {
                progressHelper.dismissDialog();
            }

            @Override
            public void onResult(DeviceInitResult result) {
                // Any result other than SUCCESS ends the flow here.
                if (result != DeviceInitResult.SUCCESS) {
                    return;
                }
                final MountMonitor session = createSessionFor(RecordedTitleDetailFragment.this, titleInfo.getLocalPath());
                // With no client for this path there is no mount step, so the request goes out
                // directly.
                if (session == null) {
                    sendRemoteRequest();
                    return;
                }

                // Cancelling the progress dialog cancels the mount session.
                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        session.cancel();
                    }
                };
                // Shown before the listener is added; the listener dismisses it on any result.
                progressHelper.show(R.string.IDMR_TEXT_KEY_GENERATING, true, onCancel);
                session.addListener(new MountResultListener() {
                    @Override
                    public void onResult(StorageMountResult result, int mountGuardSystemId) {
                        progressHelper.dismissDialog();
                        // Any mount outcome other than CANCELED, including failures, still goes on
                        // to send the request.
                        if (result != StorageMountResult.CANCELED) {
                            sendRemoteRequest();
                        }
                    }
                });
            }
        });
    }

    /**
     * Without a title, or without a remote system service that can mount storage, the base
     * implementation handles the request. Otherwise the device is connected for protect use, and
     * toggleProtection(false) runs after any needed mount, so no follow-up dialog opens.
     */
    @Override
    public void showConfirmDelete() {
        RecordedContentWrapper item = titleInfo;
        if (item == null
            || !isRemoteReady(item.getLocalPath())) {
            super.showConfirmDelete();
            return;
        }

        DeviceConnectSequence.startByIdWithType(getActivity(), titleInfo.getLocalPath(), ConnectUtil.FunctionType.FUNCTION_PROTECT_REC_TITLE, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onCancel() {
                progressHelper.dismissDialog();
            }

            @Override
            public void onResult(DeviceInitResult result) {
                // Cleared on every result, whether it succeeded or not.
                progressHelper.dismissDialog();
                if (result != DeviceInitResult.SUCCESS) {
                    return;
                }
                final MountMonitor session = createSessionFor(RecordedTitleDetailFragment.this, titleInfo.getLocalPath());
                if (session == null) {
                    toggleProtection(false);
                    return;
                }

                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        session.cancel();
                    }
                };
                progressHelper.show(R.string.IDMR_TEXT_ONGOING_PROTECTING, true, onCancel);
                session.addListener(new MountResultListener() {
                    @Override
                    public void onResult(StorageMountResult result, int mountGuardSystemId) {
                        progressHelper.dismissDialog();
                        if (result != StorageMountResult.CANCELED) {
                            toggleProtection(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Empty override, so this hook loads nothing in this class.
     */
    @Override
    public void loadTitleData() {
    }

    /**
     * The key's channel id carries the scalar result code. The four listed title-level errors give
     * the cannot-delete toast, and every other code gives the cannot-connect toast.
     */
    @Override
    public void onDeleteError(RecordingKey recordingKey) {
        switch (RecTitleOperationResult.getRecTitleOperationResultFromScalarCode(recordingKey.getChannelId())) {
        case ERR_COMMON_CONTENT_IS_PROTECTED:
        case ERR_COMMON_NO_SUCH_OBJECT:
        case ERR_SCALAR_UNMATCHED_REQUEST:
        case ERR_SCALAR_NOW_ALREADY_RECORDING:
            MessageUtils.showToastResource(getActivity(), R.string.IDMR_TEXT_CANNOT_DELETE_TITLE);
            break;
        default:
            MessageUtils.showToastResource(getActivity(), R.string.IDMR_TEXT_CANNOT_CONNECT_SERVER);
            break;
        }
    }

    /**
     * Reports a failed protect or delete. A missing title shows the error message and returns. A
     * forbidden result drops the scalar connection before showing the token message. All other
     * codes show the connection error.
     */
    @Override
    public void onDeleteResult(RecordingKey recordingKey) {
        RecTitleOperationResult result = RecTitleOperationResult.getRecTitleOperationResultFromScalarCode(recordingKey.getChannelId());
        String message;
        switch (result) {
        case ERR_COMMON_NO_SUCH_OBJECT:
            showErrorMessage(getString(R.string.IDMR_TEXT_CANNOT_DELETE_TITLE));
            return;
        case ERR_COMMON_FORBIDDEN:
            // Disconnect failures are swallowed, so the token message still appears.
            try {
                ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getScalarClient(uuid).disconnect();
            } catch (RemoteClientManager.ClientTypeException e) {
            } catch (IllegalArgumentException e) {}

            message = getString(R.string.MSG_RECORDING_TOKEN_ERROR);
            break;
        default:
            // A lost transport also removes the device from the connection helper before the same
            // message is shown.
            if (result == RecTitleOperationResult.ERR_SCALAR_TRANSPORT_DISCONNECTED) {
                ((TvSideView) getActivity().getApplication()).getConnectionHelper().removeDevice(uuid);
            }
            message = getString(R.string.IDMR_TEXT_CONNECT_ERROR_PLAY);
            break;
        }
        MessageUtils.showMessage(getActivity(), message);
    }

    /**
     * Asks for confirmation, then unlocks a locked title or deletes an unlocked one. It falls back
     * to the base dialog when there is no title or remote storage mounting is unavailable.
     */
    @Override
    public void showToggleDialog() {
        RecordedContentWrapper item = titleInfo;
        if (item == null
            || !isRemoteReady(item.getLocalPath())) {
            super.showToggleDialog();
            return;
        }

        final boolean locked = titleInfo.isLocked();
        final int message;
        final int progress;
        // Both resources are fixed here and captured by the callbacks below. A locked title pairs
        // the unlock prompt with the protecting progress; an unlocked title pairs the delete
        // prompt with the deleting progress.
        if (locked) {
            message = R.string.IDMR_TEXT_UNLOCK_REC_TITLE_CONFIRM;
            progress = R.string.IDMR_TEXT_ONGOING_PROTECTING;
        } else {
            message = R.string.IDMR_TEXT_DELETE_TXT;
            progress = R.string.IDMR_TEXT_ONGOING_DELETING;
        }

        // 確認ダイアログのOKボタンを押したときのコールバック
        DeviceConnectSequence.ConnectSequenceCallback callback = new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onCancel() {
                progressHelper.dismissDialog();
            }

            @Override
            public void onResult(DeviceInitResult result) {
                progressHelper.dismissDialog();
                if (result != DeviceInitResult.SUCCESS) {
                    return;
                }
                final MountMonitor session = createSessionFor(RecordedTitleDetailFragment.this, titleInfo.getLocalPath());
                if (session == null) {
                    if (locked) {
                        // With refreshWhenDone set to true, a successful toggle calls
                        // showToggleDialog again, which re-reads isLocked to choose the next
                        // prompt.
                        runToggleProtection(RecordedTitleDetailFragment.this, true);
                    } else {
                        runDeleteTitle(RecordedTitleDetailFragment.this);
                    }
                    return;
                }

                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        session.cancel();
                    }
                };
                progressHelper.show(progress, true, onCancel);
                session.addListener(new MountResultListener() {
                    @Override
                    public void onResult(StorageMountResult result, int mountGuardSystemId) {
                        progressHelper.dismissDialog();
                        if (result == StorageMountResult.CANCELED) {
                            return;
                        }
                        // Same branch as the no-session path, run only after mounting finishes
                        // without CANCELED.
                        if (locked) {
                            runToggleProtection(RecordedTitleDetailFragment.this, true);
                        } else {
                            runDeleteTitle(RecordedTitleDetailFragment.this);
                        }
                    }
                });
            }
        };

        // 確認ダイアログのコールバック
        MessageUtils.DialogCallback dialogCallback = new MessageUtils.DialogCallback() {
            @Override
            public void onPositive() {
                // The connect callback's onCancel or onResult clears the progress shown here.
                progressHelper.show(progress);
                // Both the unlock branch and the delete branch connect with the delete function
                // type.
                DeviceConnectSequence.startByIdWithType(getActivity(), titleInfo.getLocalPath(), ConnectUtil.FunctionType.FUNCTION_DELETE_REC_TITLE, callback);
            }
            @Override
            public void onNegative() {
                // 処理なし
            }
        };

        MessageUtils.showResourceDialog(getActivity(), message, dialogCallback);
    }

    /**
     * True only when a scalar client exists and its system service can mount storage and has a
     * storage list. Any missing link in that chain yields false.
     */
    public final boolean isRemoteReady(String uuid) {
        ScalarClient client = findRemoteClient(uuid);
        SystemService remote = client != null ? client.getSystemService() : null;
        return remote != null && remote.canMountStorage() && remote.hasStorageList();
    }

    /**
     * Returns a USB recording storage monitor bound to the client, or null when no client exists.
     * Callers take null as the signal to run the action without mounting.
     */
    public final MountMonitor createSession(String uuid) {
        ScalarClient client = findRemoteClient(uuid);
        if (client != null) {
            return new UsbRecordingStorageMonitor(client);
        }
        return null;
    }

    /**
     * Walks the activity field, the application and the client manager, returning null at the
     * first one that is missing. An IllegalArgumentException from the lookup also becomes null.
     */
    public final ScalarClient findRemoteClient(String uuid) {
        Activity activity = this.activity;
        TvSideViewApplication app = activity != null ? (TvSideView) activity.getApplication() : null;
        RemoteClientManager mgr = app != null ? app.getRemoteClientManager() : null;
        try {
            return mgr != null ? mgr.getScalarClient(uuid) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Shows the key-generating progress and sets the title's new flag. RequestCallback handles the
     * result, including the input switch on success.
     */
    public final void sendRemoteRequest() {
        progressHelper.show(R.string.IDMR_TEXT_KEY_GENERATING);
        TitleManager.getInstance(getActivity()).setTitleNewFlag(titleInfo.getLocalPath(), String.valueOf(titleInfo.getRecordingId()), new RequestCallback(titleInfo.getLocalPath()));
    }

    /**
     * Sends a protection change for this title. A non-zero channel id is an error and goes to
     * onDeleteResult, unless the fragment has lost its activity. Zero means success: the hidden
     * flag is set to the opposite of the locked state and the toggle state is refreshed.
     */
    public final void toggleProtection(final boolean refreshWhenDone) {
        progressHelper.show(R.string.IDMR_TEXT_ONGOING_PROTECTING);
        TitleManager.getInstance(getActivity()).setTitleProtection(
                titleInfo.getLocalPath(),
                String.valueOf(titleInfo.getRecordingId()),
                new Callbacks.Callback1<RecordingKey>() {
                    @Override
                    public void onResult(RecordingKey recordingKey) {
                        progressHelper.dismissDialog();
                        // The dialog is dismissed before the activity check, so it clears even
                        // when the result arrives after detach.
                        if (recordingKey.getChannelId() != 0) {
                            if (getActivity() == null) {
                                return;
                            }

                            onDeleteResult(recordingKey);
                            return;
                        }

                        sendToDeviceOrMobile();
                        titleInfo.setHidden(!titleInfo.isLocked());
                        updateToggleState();
                        if (refreshWhenDone) {
                            showToggleDialog();
                        }
                    }
                });
    }

    /**
     * Deletes the title. On a zero channel id it notifies, shows a completion toast and finishes
     * the host activity. Non-zero ids follow the same error path as toggleProtection.
     */
    public final void deleteTitle() {
        progressHelper.show(R.string.IDMR_TEXT_ONGOING_DELETING);
        TitleManager.getInstance(getActivity()).deleteTitle(
                titleInfo.getLocalPath(),
                String.valueOf(titleInfo.getRecordingId()),
                new Callbacks.Callback1<RecordingKey>() {
                    @Override
                    public void onResult(RecordingKey recordingKey) {
                        progressHelper.dismissDialog();
                        if (recordingKey.getChannelId() != 0) {
                            if (getActivity() == null) {
                                return;
                            }

                            onDeleteResult(recordingKey);
                            return;
                        }

                        sendToDeviceOrMobile();
                        MessageUtils.showToastResource(getActivity(), R.string.IDMR_TEXT_DELETION_HAS_BEEN_FINISHED);
                        // Uses the fragment's activity field rather than getActivity().
                        getHostActivity(RecordedTitleDetailFragment.this).finish();
                    }
                });
    }

    /**
     * Handles the new-flag request: an input switch on success, error mapping with a retry when
     * the display is off, and a content refresh in onResultSuccess.
     */
    public class RequestCallback extends RecordedTitleDetailBaseFragment.ResultCallback {
        public RequestCallback(String uuid) {
            super(uuid);
        }

        @Override
        public void onResult(RecordingKey recordingKey) {
            getLogTag();
            // A channel id of -2 ends handling without the base callback or the input switch. Any
            // other value goes to the base class first.
            if (recordingKey.getChannelId() != -2) {
                super.onResult(recordingKey);
                if (getActivity() != null) {
                    TvSideView app = (TvSideView) getActivity().getApplication();
                    RemoteClientManager mgr = app.getRemoteClientManager();
                    // Switches the TV input to the device record kept for deviceUuid, only while
                    // the fragment is attached.
                    ChangeInputSequence.start(getActivity(), mgr.getRecord(deviceUuid));
                }
            }
        }

        @Override
        public void onResultError(RecordingKey recordingKey) {
            if (getActivity() == null) {
                return;
            }
            TvSideView app = (TvSideView) getActivity().getApplication();
            RemoteClientManager mgr = app.getRemoteClientManager();

            RecTitleOperationResult result = RecTitleOperationResult.getRecTitleOperationResultFromScalarCode(recordingKey.getChannelId());
            String message;
            switch (result) {
            // A display that is off triggers a reconnect with a dialog, followed by a fresh
            // request with a new callback. A repeated display-off error therefore retries again.
            case ERR_SCALAR_DISPLAY_IS_TURNED_OFF:
                retryWithDeviceInit(RecordedTitleDetailFragment.this);
                return;
            case ERR_COMMON_NO_SUCH_OBJECT:
                message = getString(R.string.IDMR_TEXT_CANNOT_DELETE_TITLE);
                showErrorMessage(message);
                return;
            // Same forbidden handling as onDeleteResult, but it uses this callback's deviceUuid
            // instead of the fragment uuid.
            case ERR_COMMON_FORBIDDEN:
                try {
                    mgr.getScalarClient(deviceUuid).disconnect();
                } catch (RemoteClientManager.ClientTypeException e) {
                } catch (IllegalArgumentException e) {}

                message = getString(R.string.MSG_RECORDING_TOKEN_ERROR);
                break;
            default:
                if (result == RecTitleOperationResult.ERR_SCALAR_TRANSPORT_DISCONNECTED) {
                    ((TvSideView) getActivity().getApplication()).getConnectionHelper().removeDevice(deviceUuid);
                }
                message = getString(R.string.IDMR_TEXT_CONNECT_ERROR_PLAY);
                break;
            }

            MessageUtils.showMessage(getActivity(), message);
        }

        /**
         * Reloads the content through requestContent.
         */
        @Override
        public void onResultSuccess() {
            refreshAfterFailure(RecordedTitleDetailFragment.this);
        }
    }

    /**
     * Static forwarders: each one only calls the matching instance method on the fragment passed
     * in.
     */
    public static MountMonitor createSessionFor(final RecordedTitleDetailFragment fragment, final String uuid) {
        return fragment.createSession(uuid);
    }

    public static void runGeneralRequest(final RecordedTitleDetailFragment fragment) {
        fragment.sendRemoteRequest();
    }

    public static void runToggleProtection(final RecordedTitleDetailFragment fragment, final boolean refreshWhenDone) {
        fragment.toggleProtection(refreshWhenDone);
    }

    public static void runDeleteTitle(final RecordedTitleDetailFragment fragment) {
        fragment.deleteTitle();
    }

    public static void retryWithDeviceInit(final RecordedTitleDetailFragment fragment) {
        fragment.initDeviceAndRequest();
    }

    /**
     * Runs the scalar connect flow with a dialog for the fragment's uuid. Only on SUCCESS does it
     * repeat the new-flag request with a new RequestCallback; other results do nothing here.
     */
    public final void initDeviceAndRequest() {
        ScalarConnectFlow.startWithDialog(getActivity(), uuid, new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult result) {
                if (result == DeviceInitResult.SUCCESS) {
                    progressHelper.show(R.string.IDMR_TEXT_KEY_GENERATING);
                    TitleManager
                            .getInstance(getActivity())
                            .setTitleNewFlag(
                                    titleInfo.getLocalPath(),
                                    String.valueOf(titleInfo.getRecordingId()),
                                    new RequestCallback(titleInfo.getLocalPath()));
                }
            }
        }, true);
    }

    public static String getLogTag() { return TAG; }

    public static FragmentActivity getHostActivity(RecordedTitleDetailFragment fragment) { return fragment.activity; }

    public static void refreshAfterFailure(RecordedTitleDetailFragment fragment) {
        fragment.requestContent();
    }

}
