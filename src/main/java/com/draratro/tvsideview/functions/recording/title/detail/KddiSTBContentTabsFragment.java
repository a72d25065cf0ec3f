/*
 * Specializes the recorded-content detail tabs for a set-top box that can stream to the phone and,
 * when supported, transfer titles. initViews configures the function bar and, only for
 * transfer-capable devices, adds a hidden TitleInfoDownloadFragment. That fragment reports
 * progress through the listener callbacks, which show or hide it and recompute the transfer,
 * delete and protect buttons through updateTransferButtons. The callbacks act only between
 * onResume and onPause. Transfer uses the current program from the PlayerManager fetched in
 * onCreateView, and protect and delete errors are mapped from recorder result codes to messages.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.device.DeviceRecordUtil;
import com.draratro.tvsideview.common.player.PlayerManager;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.soap.xsrs.ProgramDescription;
import com.draratro.tvsideview.common.util.ActionLogUtil;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.recording.title.operation.RecTitleOperation;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.PlayerStartSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording.RecStreamingData;
import com.draratro.tvsideview.ui.sequence.TransferSequence;
import com.draratro.tvsideview.util.MessageUtil;

public class KddiSTBContentTabsFragment extends RecordedContentTabsFragment
        implements TitleInfoDownloadFragment.DownloadProgressListener {

    /**
     * Converts a TOC jump point given in seconds to milliseconds. For example, 90 becomes 90000.
     */
    private static final int MS_PER_SECOND = 1000;
    final RecTitleOperation.RecTitleEventListener sequenceListener = new KddiRecTitleEventListener(this);
    /**
     * clearViews returns this same instance on every call.
     */
    private final PlayerControllerProxy playerControllerProxy = new KddiPlayerControllerProxy(this);
    /**
     * Stays null unless showDownloadFragment ran, which happens only for transfer-capable devices.
     * Both download callbacks check for null first.
     */
    TitleInfoDownloadFragment downloadFragment;
    static final String TAG8 = KddiSTBContentTabsFragment.class.getSimpleName();
    private static final String TITLE_TAG = "RCT_T";
    /**
     * Passed as the tag to showMessageWithCode together with the numeric result code.
     */
    private static final String PROGRAM_TAG = "RCT_P";


    /**
     * Assigned in onCreateView. Until then getRecordingInfo returns null, and a transfer click
     * does nothing.
     */
    private PlayerManager playerProxy;

    /**
     * True only between onResume and onPause. It gates the download callbacks, because a plain
     * commit() would throw if the fragment state had already been saved.
     */
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DevLog.info(TAG8, "onDestroy call ");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        playerProxy = ((TvSideView) fragmentActivity.getApplication()).getPlayerManager();
        return view;
    }


    @Override
    protected void initViews(final View v) {
        super.initViews(v);

        functionBar.setOnButtonClickListener(this);
        functionBar.initButtons();

        // Without transfer support, neither the transfer button nor the download fragment is set
        // up, so downloadFragment stays null.
        if (TelvaLinUtil.isTransferSupported(device)) {
            functionBar.showTransferButton();
            functionBar.setOnTransferClickListener(this);
            showDownloadFragment();
        } else {
            functionBar.hideTransferButton();
        }
        // Buttons start in the non-downloading state, so protect, delete and transfer are derived
        // from protection and the transfer condition.
        updateTransferButtons(false);
        updateRemoteState(v);
    }

    @Override
    protected void runPendingMenuActions() {
        functionBar.setWatchButtonState(DetailFunctionBar.WatchButtonState.Play);
        functionBar.setMobileSelectable(true);
        // The "Mobile" id selected here is the exact string that startPlayback compares against
        // before streaming.
        functionBar.setSelectedDeviceId("Mobile");
    }

    private void onTransferClicked() {
        ProgramDescription program = getRecordingInfo();
        // With no current program nothing happens. If the program has no URI, the title's URI is
        // used with duration 0, while the server address and port still come from the program.
        if (program != null) {
            String uri = program.getContentUri();
            int duration = program.getDuration();
            if (uri == null) {
                uri = recordedTitle.getContentUri();
                duration = 0;
            }
            TransferSequence.start(
                    fragmentActivity,
                    recordedTitle.getDeviceUuid(),
                    recordedTitle.getTitleId(),
                    program.getServerAddress(),
                    program.getServerPort(),
                    uri,
                    duration,
                    new com.draratro.tvsideview.functions.recording.title.detail.KddiTransferListener(this));
        }
    }

    @Override
    protected void refreshView() {
    }

    @Override
    protected void startPlayback(boolean fromToc, int jumpPoint, boolean deleteStartPositionInfo) {
        if (isActionAllowed()) {
            // Streaming starts only when the selected id equals "Mobile". A null or any other
            // selection makes this a no-op.
            if (functionBar.getSelectedDeviceId() != null && functionBar.getSelectedDeviceId().compareTo("Mobile") == 0) {
                DevLog.debug(TAG8, "start Recorded streaming");

                // 再生アクションログ送信
                TVSideViewActionLogger.Placement placement = TVSideViewActionLogger.Placement.RECORDED_CONTENT;
                // A TOC-triggered start is logged with the TOC_JUMP placement instead of
                // RECORDED_CONTENT.
                if (fromToc) {
                    placement = TVSideViewActionLogger.Placement.TOC_JUMP;
                }
                ((TvSideView) getActivity().getApplication()).getActionLogger()
                        .sendPlayAction(placement, recordedTitle.getTitleName(), recordedTitle.getChannelName(),
                        RecordedTitleUtil.getContentType(recordedTitle.getContentUri()),
                        ActionLogUtil.toLogValue(recordedTitle.getStartTime()));
                // プレーヤーの起動に必要なデータを準備してアクティビティを起動
                RecStreamingData streamingData;

                // The jump point is scaled to milliseconds, so 125 becomes 125000. Otherwise -1 is
                // passed in place of a position.
                if (fromToc) {
                    // TOCでのJumpポイントを指定して起動
                    streamingData = new RecStreamingData(recordedTitle, jumpPoint * MS_PER_SECOND, deleteStartPositionInfo);
                } else {
                    // レジューム動作を指定して起動
                    streamingData = new RecStreamingData(recordedTitle, -1, deleteStartPositionInfo);
                }
                PlayerStartSequence.start(getActivity(), streamingData);
            }
        }
    }

    /**
     * The fragment is placed into the download container and hidden in the same transaction, so it
     * stays invisible until a download makes cancel visible. commitAllowingStateLoss lets this
     * commit run even after state has been saved.
     */
    private void showDownloadFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        downloadFragment = TitleInfoDownloadFragment.newInstance(
                recordedTitle.getDeviceUuid(),
                recordedTitle.getTitleId(),
                DeviceRecordUtil.getIpAddress(device),
                DeviceRecordUtil.getMacAddress(device));
        ft.replace(R.id.download_fragment, downloadFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.hide(downloadFragment);
        ft.commitAllowingStateLoss();

        downloadFragment.setDownloadProgressListener(this);
    }

    @Override
    public void onDownloadStateChanged(boolean cancelVisible) {
        // The callback is ignored without a download fragment, while detached, or while paused. In
        // those cases the button states are not updated either.
        if (downloadFragment == null || getActivity() == null || !resumed) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The cancel-visible flag both shows the fragment and, passed on, disables the
        // transfer-related buttons during the download.
        if (cancelVisible) {
            ft.show(downloadFragment);
        } else {
            ft.hide(downloadFragment);
        }
        ft.commit();

        updateTransferButtons(cancelVisible);
    }

    @Override
    public void onDownloadStopped() {
        if (downloadFragment == null || getActivity() == null || !resumed) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Stopping always hides the fragment and recomputes the buttons as not downloading.
        ft.hide(downloadFragment);
        ft.commit();
        updateTransferButtons(false);
    }

    private void updateTransferButtons(boolean disabled) {
        if (getActivity() == null || functionBar == null) {
            return;
        }

        // A running download or a protected title disables transfer and delete. Protect stays
        // enabled for a protected title so that the protection can be removed.
        if (disabled || recordedTitle.isProtected()) {
            functionBar.setProtectButtonEnabled(!disabled);
            if (!disabled) {
                updateProtectState();
            }
            functionBar.setTransferButtonEnabled(false);
            functionBar.setDeleteButtonEnabled(false);
        } else {
            functionBar.setProtectButtonEnabled(true);
            updateProtectState();
            functionBar.setDeleteButtonEnabled(true);

            // 転送条件を取得し無線Transferの可否を判定しボタンの有効無効を設定
            TelvaLinUtil.TelvaLinType canTransferToPhone =
                    TelvaLinUtil.getTransferType(fragmentActivity, device, recordedTitle.getTransferCondition());
            DevLog.debug(TAG8, "TelvaLinType : " + canTransferToPhone);
            // Transfer is enabled for every transfer type except CAN_NOT_TRANSFER.
            if (canTransferToPhone != TelvaLinUtil.TelvaLinType.CAN_NOT_TRANSFER) {
                functionBar.setTransferButtonEnabled(true);
            } else {
                functionBar.setTransferButtonEnabled(false);
            }
        }
    }

    private ProgramDescription getRecordingInfo() {
        return playerProxy == null ? null : playerProxy.getCurrentProgram();
    }


    @Override
    public void onClick(View view) {
        if (!isActionAllowed()) {
            // アクション不許可状態の場合は何もしない
            return;
        }
        // The transfer button is handled here, and every other id goes to the base click handling.
        switch (view.getId()) {
            case R.id.program_detail_transfer_button:
                onTransferClicked();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected PlayerControllerProxy clearViews() {
        return playerControllerProxy;
    }

    @Override
    protected void onProtectResult(com.draratro.tvsideview.common.recording.RecordingResult param) {
        // Result codes go through the recorder mapping rather than the scalar one.
        RecTitleOperationResult result =
                RecTitleOperationResult.getRecTitleOperationResultFromRecorder(param.getResultCode());
        String message = "";

        switch (result) {
            case ERR_COMMON_FORBIDDEN:
                // The forbidden message includes the device's client-side alias name.
                message = getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_KDDISTB,
                        device.getClientSideAliasName());
                MessageUtil.showMessage(getActivity(), message);
                break;
            case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                showMessageDialog(getString(com.draratro.beamly.R.string.IDMR_TEXT_RELOAD_LIST));
                break;
            case ERR_NETWORK_SOCKET_TIMEOUT:
                ((TvSideView) getActivity().getApplication()).getDeviceConnectionManager().notifyDisconnected(uuid);
            default:
                message = getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING);
                // The default message carries PROGRAM_TAG and the raw numeric result code.
                MessageUtil.showMessageWithCode(getActivity(), message, PROGRAM_TAG, param.getResultCode().intValue());
                break;
        }
    }

    @Override
    protected void onDeleteError(com.draratro.tvsideview.common.recording.RecordingResult param) {
        RecTitleOperationResult result =
                RecTitleOperationResult.getRecTitleOperationResultFromRecorder(param.getResultCode());
        String message = "";

        switch (result) {
            case ERR_XSRS_NOT_EXIST_REC_CONTENT:
            case ERR_XSRS_PROTECTED_TITLE:
                message = getString(com.draratro.beamly.R.string.IDMR_TEXT_RELOAD_LIST);
                break;
            default:
                // Other codes produce a two-line toast: the delete-failed text, then an error-code
                // line built from the result code.
                message = getString(com.draratro.beamly.R.string.IDMR_TEXT_DELETE_FAILED) + "\n"
                        + getString(com.draratro.beamly.R.string.IDMR_TEXT_ERROR_CODE, param.getResultCode());
                break;
        }
        MessageUtil.showToast((Context) getActivity(), message);
    }
}
