/*
 * Shows a recorded title held on a recorder and lets the user play it on the phone, on the
 * recorder itself through a mini remote, or on another renderer, and copy it to the phone. The
 * item picked in the function bar decides which of these routes startPlayback takes. The lifecycle
 * methods own the shared pieces: onCreate takes the application's DmcPelneRaManager and registers
 * a discovery receiver, onResume and onPause register and unregister the remote key receiver, and
 * onDestroy releases the manager and the discovery receiver. A hidden download fragment reports
 * progress back here, and updateTransferButtons turns that progress and the title's recording
 * state into enabled or disabled buttons. Protect and delete results are turned into dialogs, or
 * into a registration sequence when the recorder is unregistered.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.beamly.R;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.BareDeviceInfo;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.PlayerManager;
import com.draratro.tvsideview.common.player.SomcPlayerSupportManager;
import com.draratro.tvsideview.common.recording.RecTitleNotification;
import com.draratro.tvsideview.common.recording.title.RecTitleInfoRequest;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.remoteaccess.RemoteAccessHelper;
import com.draratro.tvsideview.common.soap.xsrs.ProgramDescription;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.NetworkTypeUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil.TelvaLinType;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar.WatchButtonState;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem.ItemType;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceCheckTask;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo.DmrDeviceInfoType;
import com.draratro.tvsideview.functions.dmcminiremote.state.DmcStateMonitor;
import com.draratro.tvsideview.functions.pelnera.control.ColorButtonManager;
import com.draratro.tvsideview.functions.pelnera.control.PelneRaController;
import com.draratro.tvsideview.functions.recording.RecordingPagerAdapter;
import com.draratro.tvsideview.functions.recording.title.operation.RecTitleOperationManager;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.ui.sequence.TransferSequence;
import com.draratro.tvsideview.ui.sequence.chantoru.RecorderRegistrationSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.PlayerStartSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording.RecStreamingData;
import com.draratro.tvsideview.util.DialogUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements DownloadProgressListener so that the TitleInfoDownloadFragment created in
 * showDownloadFragment can report the start and end of a download here, where they toggle that
 * fragment's visibility and the function bar buttons.
 */
public class RecorderContentTabsFragment extends RecordedContentTabsFragment implements TitleInfoDownloadFragment.DownloadProgressListener {

    static final String TAG9 = RecorderContentTabsFragment.class.getSimpleName();

    /**
     * Dialog tag passed, together with the numeric result code, when onProtectResult falls to its
     * generic failure dialog.
     */
    private static final String TAG_PROGRAM = "RCT_P";
    private static final String TAG_TITLE = "RCT_T";

    private static final int RETRY_DELAY_MS = 1000;
    private static final int POLL_INTERVAL_MS = 1000;
    private static final int TRANSFER_TIMEOUT_MS = 45000;
    /**
     * Application-wide PlayerManager assigned in onCreateView; until then getTitleInfo returns
     * null, so indexOfFirstRemote, indexOfLastRemote and startTransfer see no title info.
     */
    private PlayerManager titleManager;
    /**
     * True between onResume and onPause, and set again after a configuration change; both download
     * callbacks do nothing while it is false.
     */
    private boolean resumed;
    TitleInfoDownloadFragment downloadFragment;
    PelneRaController pelneRaController;
    DmcPelneRaManager dmcPelneRaManager;
    /**
     * Created once in onCreate if absent and reset whenever either remote is hidden.
     */
    PlayerStatus playerStatus;
    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy, so it
     * listens for the whole life of the fragment and not only while it is resumed.
     */
    DeviceDiscoveredReceiver deviceDiscoveredReceiver;

    final RecTitleOperationManager.RecTitleEventListener titleListener = new RecorderTitleEventListener(this);

    /**
     * Kept in fields so the very same instance that startPelneRa and startDmcRemote add can later
     * be removed by applyDetailPadding and stopDmcRemote.
     */
    final PelneRaController.PelneRaCallback pelneRaCallback = new RecorderPelneRaCallback(this);

    final DmcPelneRaManager.RemoteListener dmcRemoteCallback = new RecorderDmcRemoteListener(this);

    final PlayerControllerProxy playerController = new RecorderPlayerControllerProxy(this);

    final RecTitleInfoRequest.Listener discoveryCallback = new DeviceDiscoveryListener(this);

    /**
     * Registered in onResume and unregistered in onPause, both times through the application
     * context, so each registration is matched by exactly one removal.
     */
    private final BroadcastReceiver remoteKeyReceiver = new RemoteKeyReceiver(this);

    final DmcStateMonitor.StateListener dmcStateCallback = new RecorderDmcStateListener(this);

    /**
     * Handed to RecorderRegistrationSequence when a protect or delete result reports the recorder
     * as unregistered.
     */
    RecorderRegistrationSequence.Listener chantoruListener = new RecorderRegistrationListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a manager that is already set; otherwise takes the shared one from the
        // application, which onDestroy releases and clears.
        if (dmcPelneRaManager == null) {
            dmcPelneRaManager = ((TvSideView) getActivity().getApplication()).getDmcPelneRaManager();
        }
        if (playerStatus == null) {
            playerStatus = new PlayerStatus();
        }
        // A new receiver is made on each onCreate; it is filtered on the discovery action only,
        // and onReceive then checks for the device info extra.
        deviceDiscoveredReceiver = new DeviceDiscoveredReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deviceDiscoveredReceiver,
                new IntentFilter("com.draratro.tvsideview.common.connection.ACTION_DEVICE_DISCOVERED"));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Player support state is refreshed on every resume and again in onDestroy.
        SomcPlayerSupportManager.getInstance().refresh();

        // Both the DMC remote key action and the mini remote stop action go to the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager.REMOTE_KEY_ACTION");
        filter.addAction("com.draratro.local.broadcast.action.PELNERA_STOP_BUTTON_PRESSED");
        LocalBroadcastManager.getInstance(fragmentActivity.getApplicationContext()).registerReceiver(remoteKeyReceiver, filter);

        // Passes the function bar's current item type to the controller on each resume.
        if (playerController != null) {
            ItemType deviceType = functionBar.getSelectedItemType();
            playerController.setSelectedItemType(deviceType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        LocalBroadcastManager.getInstance(fragmentActivity.getApplicationContext()).unregisterReceiver(remoteKeyReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG9, "onDestroy call ");
        // Both calls post tasks to the UI thread and do nothing when the fragment is already
        // detached from its activity.
        clearDialog();
        releaseRemote();
        // Releases the DMC manager and clears the field, so a later onCreate on this instance
        // fetches it again.
        if (dmcPelneRaManager != null) {
            dmcPelneRaManager.release();
            dmcPelneRaManager = null;
        }

        SomcPlayerSupportManager.getInstance().refresh();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deviceDiscoveredReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        titleManager = ((TvSideView) fragmentActivity.getApplication()).getPlayerManager();
        // Bound to this fragment's uuid; startPelneRa, applyDetailPadding and the discovery
        // receiver all act through this controller.
        pelneRaController = new PelneRaController(getActivity(), uuid);
        // Runs on the shared executor with the uuid of the last renderer used for recorded
        // content, which is null if the activity is already gone.
        new LastDmrDeviceCheckTask(fragmentActivity, getLastDmrDevice()).executeOnExecutor(
                ThreadPoolExecutorWrapper.EXECUTOR);
        return v;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        functionBar.setOnButtonClickListener(this);
        functionBar.initButtons();

        // The transfer button and the hidden download fragment exist only for devices that
        // TelvaLinUtil supports; otherwise the button is hidden and no download fragment is made.
        if (TelvaLinUtil.isSupported(device)) {
            functionBar.showTransferButton();
            functionBar.setOnTransferClickListener(this);
            showDownloadFragment();
        } else {
            functionBar.hideTransferButton();
        }

        // Starts in the not-downloading state, which still disables transfer and protect if the
        // title is being recorded.
        updateTransferButtons(false);
        updateRemoteState(v);
    }

    @Override
    protected void runPendingMenuActions() {
        functionBar.setWatchButtonState(WatchButtonState.Play);
        functionBar.setWatchButtonVisible(true);
        functionBar.setDmrSelectEnabled(true, DmrDeviceInfoType.REC);

        // For an isNasne device no recorder list is set, so the choice is "Mobile" or the last
        // renderer; otherwise the recorder itself is the single recorder entry and can be selected
        // by its uuid.
        if (DeviceRecordUtil2.isNasne(device)) {
            if (getDeviceType() == ItemType.Mobile) {
                // "Mobile" is the id that startPlayback compares against to choose streaming on
                // the phone.
                functionBar.setSelectedDevice("Mobile");
            } else {
                String uuid = getLastDmrDevice();
                functionBar.setSelectedDevice(uuid);
            }
        } else {
            List<DeviceRecord> recorderList = new ArrayList<>();
            recorderList.add(device);
            functionBar.setRecorderList(recorderList);
            ItemType type = getDeviceType();
            if (type == ItemType.Mobile) {
                functionBar.setSelectedDevice("Mobile");
            } else if (type == ItemType.Device) {
                functionBar.setSelectedDevice(device.getUuid());
            } else {
                String uuid = getLastDmrDevice();
                functionBar.setSelectedDevice(uuid);
            }
        }

        functionBar.setOnDeviceSelectedListener(new DeviceSelectListener(this));
    }

    private void startTransfer() {
        Logger.d(TAG9, "in startTransfer");
        // Does nothing until title info has been loaded.
        ProgramDescription programDescription = getTitleInfo();
        if (programDescription != null) {
            String recordDateTime = programDescription.getRecordStartTime();
            Date date = RecordedTitleUtil.parseDate(recordDateTime);
            // Falls back to the list entry's date time when the description's start time does not
            // parse or lies before the epoch; for example a value that parses to a date in 1960
            // gives a negative getTime and takes the fallback.
            if (date == null || date.getTime() < 0) {
                Logger.d(TAG9, "invalid recordStartDate: " + recordDateTime);
                recordDateTime = recordedTitle.getRecordDateTime();
            }
            int timeLimitUntilRecordingFinish = programDescription.getTimeLimitUntilRecordingFinish();

            if (DeviceRecordUtil2.isNasne(device)) {
                // nasne の場合はrecord_start_timeとtime_limit_until_recording_finishにダミー値を渡す
                recordDateTime = recordedTitle.getRecordDateTime();
                timeLimitUntilRecordingFinish = 0;
            }

            // The outcome of the transfer is reported to TransferResultListener.
            TransferSequence.startTransfer(fragmentActivity, recordedTitle.getRecorderUuid(), recordedTitle.getTitleId(), programDescription.getContentUrl(), programDescription.getProtocolInfo(), recordDateTime,
                    timeLimitUntilRecordingFinish, new TransferResultListener(this));
        }
    }

    @Override
    protected void startPlayback(boolean isTocJump, int position, boolean isEvenCutPlayback) {
        // Playback requests are dropped when actions are not allowed or when nothing is selected
        // in the function bar.
        if (!isActionAllowed()) {
            return;
        }

        if (functionBar.getSelectedDeviceId() == null) {
            return;
        }

        // Three routes: the "Mobile" id streams on the phone, the recorder's own uuid connects for
        // the mini remote, and any other id connects for playback on a renderer.
        if (functionBar.getSelectedDeviceId().compareTo("Mobile") == 0) {
            Logger.d(TAG9, "start Recorded streaming");
            // A table-of-contents jump is logged with its own placement; every other start is
            // logged as recorded content.
            TVSideViewActionLogger.Placement placement = TVSideViewActionLogger.Placement.RECORDED_CONTENT;
            if (isTocJump) {
                placement = TVSideViewActionLogger.Placement.TOC_JUMP;
            }

            ((TvSideView) getActivity().getApplication()).getActionLogger().sendPlayRecordedLog(placement, recordedTitle.getTitleName(), recordedTitle.getChannelName(),
                    RecordedTitleUtil.parseDate(recordedTitle.getRecordDateTime()), NetworkTypeUtil.toLogValue(recordedTitle.getNetworkType()));
            RecStreamingData data;
            // The position arrives in seconds, so a jump to 90 becomes 90000 ms in the streaming
            // data.
            if (isTocJump) {
                // convert to millisec
                data = new RecStreamingData(recordedTitle, position * 1000, isEvenCutPlayback);
            } else {
                // -1:No position
                data = new RecStreamingData(recordedTitle, -1, isEvenCutPlayback);
            }
            PlayerStartSequence.start(getActivity(), data);

        } else if (functionBar.getSelectedDeviceId().compareTo(device.getUuid()) == 0) {
            // A title still being recorded cannot be sent to the recorder or a renderer; only the
            // streaming route lets it play.
            if (recordedTitle.isRecording()) {
                DialogUtil.showDialog((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_NOT_SELECT_IN_RECORDING);
            } else {
                // Connects by recorder uuid for the mini remote; the listener carries the jump
                // flag and position for use once the connection is made.
                ConnectionSequence.connect(getActivity(), recordedTitle.getRecorderUuid(), ConnectUtil.FunctionType.FUNCTION_PELNERA,
                        new PelneRaConnectListener(this, isTocJump, position));
            }
        } else {
            if (recordedTitle.isRecording()) {
                DialogUtil.showDialog((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_NOT_SELECT_IN_RECORDING);
            } else {
                // DMR
                ConnectionSequence.connectDevice(fragmentActivity, device, ConnectUtil.FunctionType.FUNCTION_DMS, new DmrConnectListener(this, position, isTocJump));
            }
        }
    }

    /**
     * Shows the mini remote for the given color button range only when its view exists, and adds
     * the callback at the same time so that remote events reach this fragment.
     */
    protected void startPelneRa(String colorButtonInfoUuid, int firstColorButtonId, int lastColorButtonId, PelneRaController controller) {
        if (pelneRa != null) {
            pelneRa.show(colorButtonInfoUuid, firstColorButtonId, lastColorButtonId, controller);
            pelneRaController.addCallback(pelneRaCallback);
        }
    }

    /**
     * Hides the mini remote, detaches its callback and resets the player status. This is the
     * counterpart of startPelneRa.
     */
    protected void applyDetailPadding() {
        if (pelneRa != null) {
            pelneRa.hide();
            pelneRaController.removeCallback(pelneRaCallback);
            // Clearing the status here means the next show starts from a fresh status.
            playerStatus.reset();
        }
    }

    /**
     * Same pattern as startPelneRa for the DMC remote: show the view, then attach the listener to
     * the shared manager; stopDmcRemote undoes both and resets the status.
     */
    protected void startDmcRemote(int firstColorButtonId, int lastColorButtonId) {
        if (dmcPelneRa != null) {
            dmcPelneRa.show(firstColorButtonId, lastColorButtonId);
            dmcPelneRaManager.addListener(dmcRemoteCallback);
        }
    }

    protected void stopDmcRemote() {
        if (dmcPelneRa != null) {
            dmcPelneRa.hide();
            dmcPelneRaManager.removeListener(dmcRemoteCallback);
            playerStatus.reset();
        }
    }

    /**
     * Posts ClearDialogTask to the UI thread; when detached, nothing is posted.
     */
    final void clearDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ClearDialogTask(this));
        }
    }

    /**
     * Posts ReleaseRemoteTask to the UI thread under the same detached check.
     */
    final void releaseRemote() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ReleaseRemoteTask(this));
        }
    }

    private void showDownloadFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The download fragment is configured with the recorder uuid, title id, the isNasne flag
        // and the device's transfer mode.
        downloadFragment = TitleInfoDownloadFragment.newInstance(
                recordedTitle.getRecorderUuid(), recordedTitle.getTitleId(), DeviceRecordUtil2.isNasne(device), DeviceRecordUtil2.getTransferMode(device));
        ft.replace(com.draratro.tvsideview.phone.R.id.download_fragment, downloadFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Added hidden; onDownloadStateChanged shows it only once a download starts.
        ft.hide(downloadFragment);
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state.
        ft.commitAllowingStateLoss();
        downloadFragment.setDownloadProgressListener(this);
    }

    @Override
    public void onDownloadStateChanged(boolean isStart) {
        if (downloadFragment != null && getActivity() != null && resumed) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (isStart) {
                ft.show(downloadFragment);
            } else {
                ft.hide(downloadFragment);
            }
            ft.commitAllowingStateLoss();
            updateTransferButtons(isStart);
        }
    }

    @Override
    public void onDownloadStopped() {
        if (downloadFragment != null && getActivity() != null && resumed) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(downloadFragment);
            ft.commitAllowingStateLoss();
            updateTransferButtons(false);
        }
    }

    /**
     * While downloading, the watch, transfer and protect buttons are disabled. While recording but
     * not downloading, transfer and protect are disabled and the watch button is left as it is.
     * Otherwise watch and protect are enabled and transfer follows the TelvaLin type. For example,
     * a finished title whose type is CAN_NOT_TRANSFER gets watch and protect enabled but transfer
     * disabled.
     */
    private void updateTransferButtons(boolean isDownloading) {
        if (getActivity() != null && functionBar != null) {
            if (isDownloading || recordedTitle.isRecording()) {
                if (isDownloading) {
                    functionBar.setWatchButtonEnabled(false);
                }
                functionBar.setTransferButtonEnabled(false);
                functionBar.setProtectButtonEnabled(false);

            } else {
                functionBar.setWatchButtonEnabled(true);
                updateProtectState();
                functionBar.setProtectButtonEnabled(true);
                TelvaLinType type = TelvaLinUtil.getTransferType(fragmentActivity, device, recordedTitle.getTransferInfo());
                Logger.d(TAG9, "TelvaLinType : " + type);
                if (type != TelvaLinType.CAN_NOT_TRANSFER) {
                    functionBar.setTransferButtonEnabled(true);
                } else {
                    functionBar.setTransferButtonEnabled(false);
                }
            }
        }
    }

    @Override
    protected void refreshView() {
        // Takes page 0 of the pager adapter as the title info page and gives it a listener built
        // with the application context.
        TitleInfoFragment fragment = (TitleInfoFragment) ((RecordingPagerAdapter) createPagerAdapter3()).getItem(0);
        Activity activity = getActivity();
        Context appContext = activity.getApplicationContext();
        fragment.setTitleInfoListener(new TitleInfoLoadListener(this, appContext));
    }

    private void onRemoteUpdated(String uuid, ArrayList<Integer> list) {
        int id = 0;

        // A null or empty list leaves the color button id at 0.
        if (list != null && list.size() != 0) {
            id = ColorButtonManager.getInstance().getLastIndex(list);
        }
        // The update is posted only when the selected item is the recorder itself and the given
        // uuid equals the title id.
        if (recordedTitle != null && recordedTitle.getTitleId() != null && getDeviceType() == ItemType.Device && recordedTitle.getTitleId().equals(uuid)) {

            handler.post(new ColorButtonUpdateTask(this, id));
        }
    }

    /**
     * @return index of first valid remote. Returns -1 if there is no title info
     */
    final int indexOfFirstRemote() {
        ProgramDescription desc = getTitleInfo();
        if (desc == null) {
            return -1;
        }

        int index = 0;
        // An absent or empty color button list gives 0, which callers can tell apart from the -1
        // meaning no title info.
        if (desc.getColorButtonList() == null || desc.getColorButtonList().size() == 0) {
            index = 0;
        } else {
            index = ColorButtonManager.getInstance().getFirstIndex(desc.getColorButtonList());
        }
        return index;
    }

    /**
     * Counterpart of indexOfFirstRemote that returns the last color button index; onDeleted uses
     * the -1 case to skip reopening the remote.
     */
    private int indexOfLastRemote() {
        ProgramDescription desc = getTitleInfo();
        if (desc == null) {
            return -1;
        }

        int index = 0;
        if (desc.getColorButtonList() == null || desc.getColorButtonList().size() == 0) {
            index = 0;
        } else {
            index = ColorButtonManager.getInstance().getLastIndex(desc.getColorButtonList());
        }
        return index;
    }

    final ProgramDescription getTitleInfo() {
        return titleManager == null ? null : titleManager.getProgramDescription();
    }

    final String getLastDmrDevice() {
        // Null when detached; otherwise the last renderer uuid stored for recorded content.
        return getActivity() == null ? null : new LastDmrDeviceInfo(getActivity()).getLastDeviceUuid(DmrDeviceInfoType.REC);
    }

    @Override
    public void onClick(View v) {
        // Every click is gated here; only the transfer button is handled locally and the rest go
        // to the base class.
        if (!isActionAllowed()) {
            return;
        }

        switch (v.getId()) {
            case com.draratro.tvsideview.phone.R.id.program_detail_transfer_button:
                startTransfer();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Acts only when the discovered device's uuid matches the function bar selection and that
     * selection is a device; it then asks the mini remote controller for fresh info through
     * discoveryCallback.
     */
    class DeviceDiscoveredReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO")) {
                BareDeviceInfo info = (BareDeviceInfo) intent.getExtras().get("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO");
                if (info != null && functionBar != null && !TextUtils.isEmpty(functionBar.getSelectedDeviceId()) && info.uuid.equals(functionBar.getSelectedDeviceId())) {
                    if (functionBar.getSelectedItemType() == ItemType.Device) {
                        if (intent.getAction().equals("com.draratro.tvsideview.common.connection.ACTION_DEVICE_DISCOVERED")) {
                            pelneRaController.requestInfo(discoveryCallback);
                        }
                    }

                }
            }
        }

    }

    /**
     * Delete result handler that, once a delete succeeds, reopens the mini remote from the title's
     * first color button id up to the last index in the title info.
     */
    class TitleOperationCallback extends DeleteResultHandler {
        public TitleOperationCallback(String tag) {
            super(tag);
        }

        @Override
        public void onNotify(RecTitleNotification result) {
            Logger.d(TAG9, "onNotify call");
            super.onNotify(result);
        }

        @Override
        protected void onDeleted() {
            int colorButtonId = indexOfLastRemote();
            if (colorButtonId != -1) {
                startPelneRa(recordedTitle.getTitleId(), recordedTitle.getFirstColorButtonId(), colorButtonId, pelneRaController);
            }
        }

        @Override
        protected void onDeleteFailed(RecTitleNotification result) {
            // Results are mapped with the XSRS code table here, whereas onProtectResult and
            // onDeleteError use the recorder table.
            switch (RecTitleOperationResult.getRecTitleOperationResultFromXsrsCode(result.getResultCode())) {
                case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                    DialogUtil.showDialog((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_DELETED_PROGRAM);
                    break;
                case ERR_COMMON_FORBIDDEN:
                    // The access error text is chosen by device kind: isNasne first, then BDR12G
                    // or later, else the generic text; each is formatted with the device alias.
                    int recorderAccessErrId = DeviceRecordUtil2.isNasne(device)
                        ? R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_NASNE
                        : (DeviceType.isBDR12GorLater(device.getDeviceType())) ?
                                R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_BDR12G
                                : R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS;
                    String recorderAccessMsg = getString(recorderAccessErrId, device.getClientSideAliasName());
                    DialogUtil.showDialog(getActivity(), recorderAccessMsg);
                    break;
                case ERR_XSRS_OTHER_ERROR_ABOUT_TITLE:
                    DialogUtil.showDialog((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_CANNOT_PLAY);
                    break;
                case ERR_XSRS_UNAVAILAVLE_OPERATION:
                case ERR_XSRS_INVALID_POWER_STATUS:
                    // 再生出来ない状態
                    DialogUtil.showDialog((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_CANNOT_PLAY_STATUS);
                    break;
                case ERR_XSRS_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE:
                    DialogUtil.showDialog((Context) getActivity(), R.string.IDMR_TEXT_ERRMSG_PARENTAL_LOCK_NEED_PIN);
                    break;
                // Drops a live remote access link and the cached connection for recorderUuid, then
                // continues into default, which shows the generic failure dialog.
                case ERR_NETWORK_SOCKET_TIMEOUT:
                    if (RemoteAccessHelper.isConnected(DeviceRecordHelper.getRemoteAccessInfo(device))) {
                        RemoteAccessHelper.disconnect(device.getTelepathyDeviceId());
                    }
                    ((TvSideView) getActivity().getApplication()).getRemoteConnectionManager().clearConnection(recorderUuid);
                default:
                    DialogUtil.showDialog((Context) getActivity(), R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING);
                    break;
                // Although it follows default, this label is still matched directly, so network
                // errors get the Wi-Fi caution and not the generic text.
                case ERR_NETWORK:
                    DialogUtil.showDialog((Context) getActivity(), R.string.IDMR_TEXT_CAUTION_WIFI_STRING);
                    break;
            }
        }
    }

    @Override
    protected PlayerControllerProxy clearViews() {
        return playerController;
    }

    @Override
    protected void onProtectResult(RecTitleNotification result) {
        String dialogMessage;
        // Cases that return early show no shared dialog: a missing title asks for a list reload,
        // and an unregistered recorder starts registration. Every case that ends in break shows
        // dialogMessage at the end.
        switch (RecTitleOperationResult.getRecTitleOperationResultFromRecorder(result.getResultCode())) {
            case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                showMessageDialog((getString(R.string.IDMR_TEXT_RELOAD_LIST)));
                return;
            case ERR_CHANTORU_RECORDER_UNREGISTERED:
                new RecorderRegistrationSequence(fragmentActivity, device, chantoruListener).start();
                return;
            case ERR_CHANTORU_RECORDER_BOOT:
            case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER_RETRY:
            case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER:
                dialogMessage = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY, device.getClientSideAliasName());
                break;
            case ERR_CHANTORU_RECORDER_SERVER_MAINTENANCE:
            case ERR_CHANTORU_SERVER_MAINTENANCE:
                // Maintenance messages are formatted with the maintenance date carried in the
                // result.
                dialogMessage = getString(R.string.IDMR_TEXT_ERRMSG_SERVER_MAINTENANCE_DATE, result.getMaintenanceDate());
                break;
            case ERR_CHANTORU_RECORDER_ACCESS:
            case ERR_CHANTORU_RECORDER_BOOTING:
                dialogMessage = getString(R.string.IDMR_TEXT_ERRMSG_UNCONTROL_RECORDER);
                break;
            case ERR_CHANTORU_CONNECTION_ERROR_WITH_RECORDER:
                dialogMessage = getString(R.string.IDMR_TEXT_ERRMSG_UNACCESS_RECORDER);
                break;
            case ERR_CHANTORU_UNUSABLE_ID_OR_NO_RECORDER_IN_ACCOUNT:
            case ERR_CHANTORU_UNUSABLE_ID_IN_ACCOUNT:
                dialogMessage = getString(R.string.IDMR_TEXT_ERRMSG_UNREGISTED_REMOTE_TIMER_OUTDOOR);
                break;
            case ERR_COMMON_FORBIDDEN:
                 int recorderAccessErrId = DeviceRecordUtil2.isNasne(device)
                       ? R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_NASNE
                       : (DeviceType.isBDR12GorLater(device.getDeviceType())) ?
                                R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_BDR12G
                               : R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS;
                dialogMessage = getString(recorderAccessErrId, device.getClientSideAliasName());
                break;
            // Clears the cached connection for uuid, then continues into default, which shows the
            // generic text tagged with TAG_PROGRAM and the numeric result code.
            case ERR_NETWORK_SOCKET_TIMEOUT:
                ((TvSideView) getActivity().getApplication()).getRemoteConnectionManager().clearConnection(uuid);
            default:
                String commonErr = getString(R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING);
                DialogUtil.showDialog(getActivity(), commonErr, TAG_PROGRAM, result.getResultCode().intValue());
                return;
        }

        DialogUtil.showDialog(getActivity(), dialogMessage);
    }

    @Override
    protected void onDeleteError(RecTitleNotification result) {
        String msg;

        switch (RecTitleOperationResult.getRecTitleOperationResultFromRecorder(result.getResultCode())) {
            case ERR_XSRS_NOT_EXIST_REC_CONTENT:
            case ERR_XSRS_PROTECTED_TITLE:
                msg = getString(R.string.IDMR_TEXT_RELOAD_LIST);
                break;
            case ERR_CHANTORU_RECORDER_UNREGISTERED:
                new RecorderRegistrationSequence(fragmentActivity, device, chantoruListener).start();
                return;
            case ERR_CHANTORU_RECORDER_BOOT:
            case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER_RETRY:
            case ERR_CHANTORU_CONNECTION_TIMEOUT_WITH_RECORDER:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RETRY, device.getClientSideAliasName());
                break;
            case ERR_CHANTORU_RECORDER_SERVER_MAINTENANCE:
            case ERR_CHANTORU_SERVER_MAINTENANCE:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_SERVER_MAINTENANCE_DATE, result.getMaintenanceDate());
                break;
            case ERR_CHANTORU_RECORDER_ACCESS:
            case ERR_CHANTORU_RECORDER_BOOTING:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_UNCONTROL_RECORDER);
                break;
            case ERR_CHANTORU_CONNECTION_ERROR_WITH_RECORDER:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_UNACCESS_RECORDER);
                break;
            case ERR_CHANTORU_UNUSABLE_ID_OR_NO_RECORDER_IN_ACCOUNT:
            case ERR_CHANTORU_UNUSABLE_ID_IN_ACCOUNT:
                msg = getString(R.string.IDMR_TEXT_ERRMSG_UNREGISTED_REMOTE_TIMER_OUTDOOR);
                break;
            default:
                String da = getString(R.string.IDMR_TEXT_DELETE_FAILED);
                String code = getString(R.string.IDMR_TEXT_ERROR_CODE, result.getResultCode());
                // Unknown results show the delete failure text and the formatted error code on two
                // lines.
                msg = da + "\n" + code;
                break;
        }

        DialogUtil.showDialog((Context) getActivity(), msg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the fragment as resumed again after a configuration change, so download callbacks
        // keep updating the view.
        resumed = true;
    }
}
