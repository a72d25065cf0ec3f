/*
 * Drives the detail screen of one recorded title on a recorder, as a variant of
 * RecordedContentTabsFragment that works on the inherited device, recordedTitle and functionBar.
 * initViews sets up the function bar: the remote button follows the device's connect type, protect
 * is on, delete depends on whether the title is still recording, and download is off.
 * runPendingMenuActions then turns the watch button into a Play button bound to this single
 * device, and startPlayback opens a connection before playback. The protect and delete callbacks
 * turn result codes into dialog messages, and they start recorder registration when the recorder
 * is reported as unregistered.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import android.content.Context;
import android.view.View;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.recording.RecTitleNotification;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.recording.RecordingPagerAdapter;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.ui.sequence.chantoru.RecorderRegistrationSequence;
import com.draratro.tvsideview.util.DialogUtil;

import java.util.ArrayList;

public class LegacyRecorderContentTabsFragment extends RecordedContentTabsFragment {

    /**
     * Log tag used by the delete result handler below.
     */
    static final String TAG = LegacyRecorderContentTabsFragment.class.getSimpleName();
    /**
     * Passed together with the raw result code to the retry and uncontrollable-recorder dialogs in
     * onDeleteFailed.
     */
    private static final String ERROR_TAG = "RCT_R";

    /**
     * 45 * 1000 gives 45000 milliseconds, that is 45 seconds.
     */
    private static final int TIMEOUT_MILLIS = 45 * 1000;

    @Override
    protected void initViews(View view) {
        // Base setup runs first; everything below only adjusts the function bar that it leaves.
        super.initViews(view);

        // The remote button is disabled only when the device and activity are both present and the
        // FUNCTION_PELNERA connect type is NOT_SUPPORTED. A null device or a detached activity
        // takes the else branch, which registers this fragment as the listener and enables the
        // button.
        if (device != null && getActivity() != null && ConnectUtil.getConnectType(getActivity(), device, ConnectUtil.FunctionType.FUNCTION_PELNERA) == ConnectUtil.ConnectType.NOT_SUPPORTED) {
            functionBar.disableRemoteButton();
        } else {
            functionBar.setRemoteButtonListener(this);
            functionBar.enableRemoteButton();
        }

        functionBar.showMenuButtons();
        functionBar.setProtectEnabled(true);
        updateProtectState();
        // A title that is still recording cannot be deleted from here, while protect stays enabled
        // either way.
        if (recordedTitle.isRecording()) {
            functionBar.setDeleteEnabled(false);
        } else {
            functionBar.setDeleteEnabled(true);
        }
        functionBar.setDownloadEnabled(false);

        // Runs after the remote button choice above, with the same root view.
        updateRemoteState(view);
    }

    @Override
    protected void runPendingMenuActions() {

        // The watch button is always Play here.
        functionBar.setWatchButtonState(DetailFunctionBar.WatchButtonState.Play);

        // The device list holds only this fragment's device, so the selector has exactly one entry
        // and the selected UUID matches it; device must be non-null or getUuid throws.
        final ArrayList<DeviceRecord> dummy = new ArrayList<DeviceRecord>();
        dummy.add(device);
        functionBar.setDeviceList(dummy);
        functionBar.setSelectedDeviceUuid(device.getUuid());

        functionBar.setWatchButtonListener(new WatchButtonClickListener(this));
    }

    @Override
    protected void refreshView() {
        // A fresh pager adapter is built on each refresh, and its page 0 must be a
        // TitleInfoFragment or the cast fails with ClassCastException.
        RecordingPagerAdapter pagerAdapter = (RecordingPagerAdapter)createPagerAdapter3();
        TitleInfoFragment frag = (TitleInfoFragment)pagerAdapter.getItem(0);
        frag.setTitleInfoListener(new TitleInfoChangeListener(this));
    }

    @Override
    protected void startPlayback(boolean isDMSSinkControlPlayback, int trickPlayButtonId, boolean showResumeDialog) {
        // Does nothing when isActionAllowed returns false.
        if (isActionAllowed()) {
            if (recordedTitle.isRecording()) {
                // A title still being recorded gets a message and no connection attempt.
                DialogUtil.showMessage((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_NOT_SELECT_IN_RECORDING);

            } else {
                // Connects to the device named by the title's UUID, not by the field device; the
                // listener receives the DMS sink flag and trick-play button id.
                ConnectionSequence.connect(getActivity(), recordedTitle.getDeviceUuid(), ConnectUtil.FunctionType.FUNCTION_PELNERA,
                        new PlaybackConnectionListener(this, isDMSSinkControlPlayback, trickPlayButtonId));
            }
        }
    }

    @Override
    protected PlayerControllerProxy clearViews() {

        // Returns the same proxy instance on every call, without clearing or recreating anything.
        return playerController;
    }

    /**
     * Created once per fragment instance and bound to it.
     */
    final PlayerControllerProxy playerController = new LegacyPlayerControllerProxy(this);

    @Override
    protected void onProtectResult(RecTitleNotification notification) {
        // Uses the recorder mapping of the result code, as onDeleteError does; onDeleteFailed uses
        // the ChanToru mapping instead.
        RecTitleOperationResult result = RecTitleOperationResult.getRecTitleOperationResultFromRecorder(notification.getResultCode());
        String msg;
        switch (result) {
            case ERR_COMMON_FORBIDDEN:
                int resId = R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS;
                // BDR12G-or-later devices get a different access-denied string; both are formatted
                // with the device's client-side alias name.
                if (DeviceType.isBDR12GorLater(device.getDeviceType())) {
                    resId = R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_BDR12G;
                }
                msg = getString(resId, device.getClientSideAliasName());
                break;
            // ChanToru Error Codes
            case ERR_CHANTORU_RECORDER_BOOT:
            case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER_RETRY:
            case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY, device.getClientSideAliasName());
                break;

            case ERR_CHANTORU_RECORDER_SERVER_MAINTENANCE:
            case ERR_CHANTORU_SERVER_MAINTENANCE:
                // The maintenance date comes from the notification itself.
                msg = getString(R.string.IDMR_TEXT_ERRMSG_SERVER_MAINTENANCE_DATE, notification.getMaintenanceDate());
                break;
            case ERR_CHANTORU_RECORDER_ACCESS:
                // no break
            case ERR_CHANTORU_RECORDER_BOOTING:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_UNCONTROL_RECORDER);
                break;
            case ERR_CHANTORU_CONNECTION_ERROR_WITH_RECORDER:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_UNACCESS_RECORDER);
                break;
            case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                // Uses showMessageDialog and returns, so the shared message at the end is skipped.
                showMessageDialog(getString(R.string.IDMR_TEXT_RELOAD_LIST));
                return;
            case ERR_CHANTORU_RECORDER_UNREGISTERED:
                // No message is shown; registration starts with the fragment-wide
                // connectionListener.
                RecorderRegistrationSequence sequence = new RecorderRegistrationSequence(getActivity(), device, connectionListener);
                sequence.start();
                return;

            case ERR_CHANTORU_UNUSABLE_ID_OR_NO_RECORDER_IN_ACCOUNT:
                // no break
            case ERR_CHANTORU_UNUSABLE_ID_IN_ACCOUNT:
                msg = getString(R.string.IDMR_TEXT_MSG_UNREGISTED_RECORDER);
                break;
            // The connection manager is told about the timeout with handler, and the case then
            // falls into default. For example, the user sees the operation-failed text, a newline,
            // and the error-code line formatted with the raw result code.
            case ERR_NETWORK_SOCKET_TIMEOUT:
                ((TvSideView) getActivity().getApplication()).getRecorderConnectionManager().onSocketTimeout(handler);
                // falls through to the generic failure message
            default:
                msg = getString(R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING) + "\n" + getString(R.string.IDMR_TEXT_ERROR_CODE, notification.getResultCode());
                break;
        }
        DialogUtil.showMessage(getActivity(), msg);
    }

    /**
     * Logs each notification, then leaves all handling to the base class.
     */
    class LegacyDeleteResultHandler extends DeleteResultHandler {

        public LegacyDeleteResultHandler(String tag) {
            super(tag);
        }

        @Override
        public void onNotify(RecTitleNotification notification) {
            Logger.d(TAG, "onNotify call");
            super.onNotify(notification);
        }

        /**
         * A successful delete needs no extra action in this variant.
         */
        @Override
        protected void onDeleted() {
            // do nothing
        }

        @Override
        protected void onDeleteFailed(RecTitleNotification notification) {
            // Each case shows its own dialog, so there is no shared message after the switch as in
            // the other two callbacks.
            RecTitleOperationResult result = RecTitleOperationResult.getRecTitleOperationResultFromChanToruCode(notification.getResultCode());
            String msg;
            switch (result) {
                case ERR_NETWORK:
                    DialogUtil.showMessage((Context) getActivity(), R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
                    break;
                case ERR_COMMON_FORBIDDEN:
                    int resId = R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS;
                    if (DeviceType.isBDR12GorLater(device.getDeviceType())) {
                        resId = R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_BDR12G;
                    }
                    msg = getString(resId, device.getClientSideAliasName());
                    DialogUtil.showMessage(getActivity(), msg);
                    break;
                // ChanToru Error Codes
                case ERR_CHANTORU_RECORDER_BOOT:
                case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER_RETRY:
                case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER:
                // A power transition to on is answered like a connection timeout: a retry message
                // with the alias name.
                case ERR_XSRS_POWER_TRANSITION_TO_POWER_ON:
                    msg = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY, device.getClientSideAliasName());
                    // This overload also carries ERROR_TAG and the raw code, and the maintenance,
                    // memory-cache and booting cases below use it too.
                    DialogUtil.showMessage(getActivity(), msg, ERROR_TAG, notification.getResultCode());
                    break;

                case ERR_CHANTORU_RECORDER_SERVER_MAINTENANCE:
                case ERR_CHANTORU_SERVER_MAINTENANCE:
                    // The maintenance-date string is passed as a resource id with the date as its
                    // format argument.
                    DialogUtil.showMessage(getActivity(), R.string.IDMR_TEXT_ERRMSG_SERVER_MAINTENANCE_DATE, notification.getMaintenanceDate());
                    break;
                case ERR_CHANTORU_RECORDER_ACCESS:
                    // no break
                case ERR_CHANTORU_SERVER_MEMORY_CACHE:
                    // no break
                case ERR_CHANTORU_RECORDER_BOOTING:
                    msg = getString(R.string.IDMR_TEXT_ERRMSG_UNCONTROL_RECORDER);
                    DialogUtil.showMessage(getActivity(), msg, ERROR_TAG, notification.getResultCode());
                    break;
                case ERR_CHANTORU_CONNECTION_ERROR_WITH_RECORDER:
                    // no break
                case ERR_CHANTORU_NO_RECORDER:
                    DialogUtil.showMessage((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_UNACCESS_RECORDER);
                    break;
                case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                    // A missing title is reported as already deleted, whereas onDeleteError asks
                    // for a list reload.
                    DialogUtil.showMessage((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_DELETED_PROGRAM);
                    break;

                case ERR_XSRS_UNAVAILAVLE_OPERATION:
                    // no break
                case ERR_XSRS_INVALID_POWER_STATUS:
                    DialogUtil.showMessage((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_CANNOT_PLAY_STATUS);
                    break;

                // Parental-lock titles need a PIN, so the delete cannot proceed here.
                case ERR_XSRS_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE:
                    DialogUtil.showMessage((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_PARENTAL_LOCK_NEED_PIN);
                    break;
                case ERR_CHANTORU_RECORDER_UNREGISTERED:
                    // Unlike the other two callbacks, an unregistered recorder only shows a
                    // message here and starts no registration.
                    DialogUtil.showMessage((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_UNACCESS_RECORDER_UNREGIST2);
                    break;
                case ERR_CHANTORU_UNUSABLE_ID_OR_NO_RECORDER_IN_ACCOUNT:
                    // no break
                case ERR_CHANTORU_UNUSABLE_ID_IN_ACCOUNT:
                    DialogUtil.showMessage((Context) getActivity(), R.string.IDMR_TEXT_MSG_UNREGISTED_RECORDER);
                    break;
                // resultHandler is passed to the connection manager, then control falls into
                // default, whose message has no error code.
                case ERR_NETWORK_SOCKET_TIMEOUT:
                    ((TvSideView) getActivity().getApplication()).getRecorderConnectionManager().onSocketTimeout(resultHandler);
                    // falls through to the generic failure message
                default:
                    msg = getString(R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING);
                    DialogUtil.showMessage((Context) getActivity(), msg);
                    break;
            }
        }
    }

    @Override
    protected void onDeleteError(RecTitleNotification notification) {
        // Same recorder mapping as onProtectResult; every case that breaks shares the single
        // dialog at the end.
        RecTitleOperationResult result = RecTitleOperationResult.getRecTitleOperationResultFromRecorder(notification.getResultCode());
        String msg;
        switch (result) {
            // ChanToru Error Codes
            case ERR_CHANTORU_RECORDER_BOOT:
            case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER_RETRY:
            case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY, device.getClientSideAliasName());
                break;

            case ERR_CHANTORU_RECORDER_SERVER_MAINTENANCE:
            case ERR_CHANTORU_SERVER_MAINTENANCE:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_SERVER_MAINTENANCE_DATE, notification.getMaintenanceDate());
                break;
            case ERR_CHANTORU_RECORDER_ACCESS:
                // no break
            case ERR_CHANTORU_RECORDER_BOOTING:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_UNCONTROL_RECORDER);
                break;
            case ERR_CHANTORU_CONNECTION_ERROR_WITH_RECORDER:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_UNACCESS_RECORDER);
                break;
            // Both a missing title and a protected title ask the user to reload the list.
            case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                // no break
            case ERR_XSRS_PROTECTED_TITLE:
                msg = getString(R.string.IDMR_TEXT_RELOAD_LIST);
                break;
            case ERR_CHANTORU_RECORDER_UNREGISTERED:
                // Same registration path as in onProtectResult, returning before any message.
                RecorderRegistrationSequence sequence = new RecorderRegistrationSequence(getActivity(), device, connectionListener);
                sequence.start();
                return;

            case ERR_CHANTORU_UNUSABLE_ID_OR_NO_RECORDER_IN_ACCOUNT:
                // no break
            case ERR_CHANTORU_UNUSABLE_ID_IN_ACCOUNT:
                msg = getString(R.string.IDMR_TEXT_MSG_UNREGISTED_RECORDER);
                break;
            default:
                // Falls back to the delete-failed text, a newline, and the error-code line with
                // the raw result code.
                msg = getString(R.string.IDMR_TEXT_DELETE_FAILED) + "\n" + getString(R.string.IDMR_TEXT_ERROR_CODE, notification.getResultCode());
                break;
        }
        DialogUtil.showMessage((Context) getActivity(), msg);
    }

    /**
     * Created when the fragment is constructed and shared by both registration sequences above.
     */
    RecorderRegistrationSequence.Listener connectionListener = new RecorderRegistrationListener(this);
}
