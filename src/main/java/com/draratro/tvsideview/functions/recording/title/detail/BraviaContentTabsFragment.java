/*
 * Specializes the recorded-content detail tabs for a device whose titles are operated through a
 * scalar client. initViews sets up the function bar with transfer hidden and disabled and delete
 * tied to protection. runPendingMenuActions offers only the current device, and playback starts a
 * device connect sequence. Protect and delete failures are mapped from scalar result codes to
 * messages, and some codes also mark the client unready or report a disconnection. The inner
 * delete handler switches the TV input after each processed notification and turns the display on
 * when a delete fails because the display is off.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import android.content.Context;
import android.view.View;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.ui.sequence.ChangeInputSequence;
import com.draratro.tvsideview.ui.sequence.DisplayOnSequence;
import com.draratro.tvsideview.util.MessageUtil;

import java.util.ArrayList;

public class BraviaContentTabsFragment extends RecordedContentTabsFragment {

    private static final String TAG7 = BraviaContentTabsFragment.class.getSimpleName();

    @Override
    protected void initViews(final View v) {
        super.initViews(v);

        functionBar.setOnButtonClickListener(this);
        functionBar.initButtons();
        functionBar.hideTransferButton();
        functionBar.setProtectButtonEnabled(true);
        updateProtectState();
        // Delete follows protection. A title where isProtected() is true gets delete disabled
        // until its protection is removed, while transfer stays disabled either way.
        if (recordedTitle.isProtected()) {
            functionBar.setDeleteButtonEnabled(false);
        } else {
            functionBar.setDeleteButtonEnabled(true);
        }
        functionBar.setTransferButtonEnabled(false);
        updateRemoteState(v);
    }

    @Override
    protected void runPendingMenuActions() {
        // A new one-element list holding only the fragment's own device is built on each call, and
        // that device is preselected by its UUID.
        functionBar.setWatchButtonState(DetailFunctionBar.WatchButtonState.Play);
        ArrayList<DeviceRecord> array = new ArrayList<>();
        array.add(device);
        functionBar.setDeviceList(array);
        functionBar.setSelectedDeviceId(device.getUuid());
        functionBar.setDeviceSelectListener(
                new com.draratro.tvsideview.functions.recording.title.detail.BraviaDeviceSelectListener(this));
    }

    @Override
    protected void refreshView() {
        // do nothing
    }

    @Override
    protected void startPlayback(boolean fromToc, int jumpPoint, boolean deleteStartPositionInfo) {
        // When isActionAllowed fails the call returns without feedback. Otherwise the connection
        // uses the general function type, and the listener, which holds this fragment, receives
        // the connect outcome.
        if (isActionAllowed()) {
            com.draratro.tvsideview.ui.sequence.DeviceConnectSequence.start(
                    getActivity(),
                    recordedTitle.getDeviceUuid(),
                    ConnectUtil.FunctionType.FUNCTION_GENERAL,
                    new com.draratro.tvsideview.functions.recording.title.detail.BraviaPlaybackConnectListener(this)
                    );
        }
    }

    @Override
    protected PlayerControllerProxy clearViews() {
        // No player controller proxy exists for this device type, so callers of clearViews always
        // receive null here.
        return null;
    }

    @Override
    protected void onProtectResult(com.draratro.tvsideview.common.recording.RecordingResult param) {
        String message = "";
        RecTitleOperationResult result = RecTitleOperationResult.getRecTitleOperationResultFromScalarCode(param.getResultCode());
        switch (result) {
            case ERR_COMMON_NO_SUCH_OBJECT:
                // The reload-list dialog returns early, so the common message call at the end is
                // skipped for this code.
                showMessageDialog(getString(R.string.IDMR_TEXT_RELOAD_LIST));
                return;

            case ERR_COMMON_FORBIDDEN:
                // Marking the scalar client unready is best effort. A ClientTypeException or
                // IllegalArgumentException from the lookup is only logged, and the caution message
                // is still shown.
                try {
                    ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getScalarClient(uuid).setUnreadyToControl();
                } catch (RemoteClientManager.ClientTypeException e) {
                    DevLog.printStackTrace(e);
                } catch (IllegalArgumentException e) {
                    DevLog.printStackTrace(e);
                }
                message = getString(R.string.IDMR_TEXT_CAUTION_SERVER_STRING);
                break;
            case ERR_SCALAR_TRANSPORT_DISCONNECTED:
                ((TvSideView) getActivity().getApplication()).getDeviceConnectionManager().notifyDisconnected(uuid);
            default:
                message = getString(R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING);
                break;
        }
        MessageUtil.showMessage(getActivity(), message);
    }

    @Override
    protected void onDeleteError(com.draratro.tvsideview.common.recording.RecordingResult param) {
        RecTitleOperationResult result = RecTitleOperationResult.getRecTitleOperationResultFromScalarCode(param.getResultCode());
        int messageId = R.string.IDMR_TEXT_DELETE_FAILED;

        // Through fall-through, the four listed codes all select the reload-list message, and
        // every other code keeps the delete-failed default.
        switch (result) {
            case ERR_SCALAR_UNMATCHED_REQUEST:
            case ERR_SCALAR_NOW_ALREADY_RECORDING:
                // 既に録画中 (削除時のエラーで起こりえないと思うが一応)
            case ERR_COMMON_NO_SUCH_OBJECT:
                // コンテンツが削除された可能性があるので、リコンサイルを促すメッセージを表示する
            case ERR_COMMON_CONTENT_IS_PROTECTED:
                messageId = R.string.IDMR_TEXT_RELOAD_LIST;
                break;
            default:
                break;
        }
        MessageUtil.showToastById((Context) getActivity(), messageId);
    }

    /**
     * Handles delete notifications for the device UUID passed to the constructor, extending the
     * base result handling with input switching and display handling.
     */
    class RecorderNotifyListener extends DeleteResultHandler {

        public RecorderNotifyListener(final String uuid) {
            super(uuid);
        }

        @Override
        public void onNotify(com.draratro.tvsideview.common.recording.RecordingResult param) {
            DevLog.debug(TAG7, "onNotify call");
            // A result code of -2 is dropped entirely, so neither the base handling nor the input
            // change runs for it.
            if (param.getResultCode().intValue() == -2) {
                return;
            }
            super.onNotify(param);

            // The input change starts only while the fragment is still attached, using the remote
            // client looked up for the handler's UUID.
            if (getActivity() != null) {
                RemoteClientManager remoteMgr = ((TvSideView) getActivity().getApplication()).getRemoteClientManager();
                ChangeInputSequence.start(getActivity(), remoteMgr.getClient(uuid));
            }
        }

        @Override
        protected void onDeleted() {
            refreshPelneRa();
        }

        @Override
        protected void onDeleteFailed(com.draratro.tvsideview.common.recording.RecordingResult param) {
            // Once detached there is no activity for getString or the message calls, so failures
            // are silently dropped.
            if (getActivity() == null) {
                return;
            }
            RemoteClientManager remoteMgr = ((TvSideView) getActivity().getApplication()).getRemoteClientManager();
            String message = "";
            RecTitleOperationResult result = RecTitleOperationResult.getRecTitleOperationResultFromScalarCode(param.getResultCode());
            switch (result) {
                case ERR_COMMON_NO_SUCH_OBJECT: {
                    message = getString(R.string.IDMR_TEXT_RELOAD_LIST);
                    showMessageDialog(message);
                    return;
                }
                case ERR_COMMON_FORBIDDEN:
                    try {
                        // Any lookup failure is only logged, and the caution message is still
                        // shown afterwards.
                        remoteMgr.getScalarClient(uuid).setUnreadyToControl();
                    } catch (RemoteClientManager.ClientTypeException e) {
                        DevLog.printStackTrace(e);
                    } catch (IllegalArgumentException e) {
                        DevLog.printStackTrace(e);
                    }
                    message = getString(R.string.IDMR_TEXT_CAUTION_SERVER_STRING);
                    break;
                case ERR_SCALAR_TRANSPORT_DISCONNECTED:
                    ((TvSideView) getActivity().getApplication()).getDeviceConnectionManager().notifyDisconnected(uuid);
                default:
                    message = getString(R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING);
                    break;
                // The case label comes after default in the source, but a switch matches labels
                // regardless of position, so a display-off result still lands here. It starts the
                // display-on sequence and returns without any message.
                case ERR_SCALAR_DISPLAY_IS_TURNED_OFF: {
                    applyDetailPadding();
                    return;
                }
            }
            MessageUtil.showMessage(getActivity(), message);

        }
    }

    /**
     * Starts DisplayOnSequence for the fragment's UUID with a listener holding this fragment,
     * passing true as the final argument.
     */
    private void applyDetailPadding() {
        DisplayOnSequence.start(getActivity(), uuid,
                new com.draratro.tvsideview.functions.recording.title.detail.BraviaDisplayOnListener(this), true);
    }

}
