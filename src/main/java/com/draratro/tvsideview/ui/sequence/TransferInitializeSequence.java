/*
 * Runs the setup needed before a recording can be transferred, as a headless fragment that removes
 * itself on success, error or cancel. start() registers a local-broadcast receiver that wraps the
 * listener, then adds the fragment. onAttach copies the arguments and app-wide clients into
 * fields, and onCreate hands off to ConnectSequence.startForTransfer. startTransfer then requests
 * item info, and the package's callback classes can chain into fetchProgramDetail, fetchIndexJump
 * and the notify methods. Results reach the listener only as one of three local broadcasts.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionRoute;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceSettings;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.AppInstallChecker;
import com.draratro.tvsideview.common.recorder.RecorderController;
import com.draratro.tvsideview.common.recording.program.ProgramDetailClient;
import com.draratro.tvsideview.common.remoteaccess.RemoteAccessUtil;
import com.draratro.tvsideview.common.soap.cds.ContentDirectoryClient;
import com.draratro.tvsideview.common.soap.cds.ContentVideoItemInfo;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.telvalin.TransferData;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.MessageToast;

import java.util.List;

public class TransferInitializeSequence extends Fragment {

    /**
     * Each action name is prefixed with this class's full name, so it cannot be confused with the
     * same-named actions of the other initialize sequences.
     */
    private static final String ACTION_SUCCESS = "com.draratro.tvsideview.ui.sequence.TransferInitializeSequence.ACTION_INITIALIZE_SUCCESS";

    private static final String ACTION_ERROR = "com.draratro.tvsideview.ui.sequence.TransferInitializeSequence.ACTION_INITIALIZE_ERROR";

    private static final String ACTION_CANCEL = "com.draratro.tvsideview.ui.sequence.TransferInitializeSequence.ACTION_INITIALIZE_CANCEL";

    /**
     * These keys build the Bundle in start(). ARG_UUID, ARG_TRANSFER_DATA, ARG_ITEM_INFO and
     * ARG_ERROR_CODE are also reused as extra keys in the result broadcasts.
     */
    private static final String ARG_UUID = "arg_uuid";

    private static final String ARG_TITLE_ID = "arg_titleid";

    private static final String ARG_SUMMARY = "arg_summary";

    private static final String ARG_EVENT_DETAIL = "arg_event_detail";

    private static final String ARG_RECORD_START_DATE = "arg_record_start_date";

    private static final String ARG_EDIT_COUNT = "arg_edit_count";

    private static final String ARG_TRANSFER_DATA = "arg_transfer_data";

    private static final String ARG_ITEM_INFO = "arg_iteminfo";

    private static final String ARG_ERROR_CODE = "arg_error_code";

    static final String TAG = TransferInitializeSequence.class.getSimpleName();

    FragmentActivity activity;

    String uuid;

    String titleId;

    String summary;

    String eventDetail;

    String recordStartDate;

    int editCount;

    /**
     * Holds the application's DeviceConnectionManager, which is used here to list devices by
     * category.
     */
    DeviceConnectionManager deviceRecordRepository;

    ContentDirectoryClient contentDirectoryClient;

    /**
     * No method in this class assigns it. It must be set before startTransfer, which reads its
     * connection type and device type directly.
     */
    DeviceRecord deviceRecord;

    DeviceSettings deviceSettings;

    private ProgressDialog progressDialog;

    final InitializeCallback callback = new InitializeCallbackImpl(this);

    /**
     * It is reset to false on attach and in onStart. When it is true at onStart, the restart is
     * treated as the return from an app-install check.
     */
    boolean installCheckPending;

    /**
     * The receiver is registered before the fragment is added, so no broadcast sent by the
     * sequence can arrive before the listener is in place.
     */
    public static void start(FragmentActivity activity, String uuid, String titleId, String summary, String eventDetail, String recordStartDate, int editCount, TransferResultListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SUCCESS);
        filter.addAction(ACTION_ERROR);
        filter.addAction(ACTION_CANCEL);

        TransferResultReceiver receiver = new TransferResultReceiver(listener);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(receiver, filter);

        Fragment fragment = new TransferInitializeSequence();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        args.putString(ARG_TITLE_ID, titleId);
        args.putString(ARG_SUMMARY, summary);
        args.putString(ARG_EVENT_DETAIL, eventDetail);
        args.putString(ARG_RECORD_START_DATE, recordStartDate);
        args.putInt(ARG_EDIT_COUNT, editCount);
        fragment.setArguments(args);

        // The fragment is added with no tag and no container, so it has no view.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fields are filled here because onAttach runs before onCreate, and onCreate starts setup
        // using activity and the clients.
        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        this.activity = getActivity();
        this.uuid = getArguments().getString(ARG_UUID);
        this.titleId = getArguments().getString(ARG_TITLE_ID);
        this.summary = getArguments().getString(ARG_SUMMARY);
        this.eventDetail = getArguments().getString(ARG_EVENT_DETAIL);
        this.recordStartDate = getArguments().getString(ARG_RECORD_START_DATE);
        this.editCount = getArguments().getInt(ARG_EDIT_COUNT);
        this.deviceRecordRepository = tvSideView.getDeviceConnectionManager();
        this.deviceSettings = tvSideView.getDeviceSettings();
        this.contentDirectoryClient = tvSideView.getContentDirectoryClient();
        this.installCheckPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    private void initialize() {
        requestSetup();
    }

    @Override
    public void onStart() {
        super.onStart();
        DevLog.v(TAG, "onStart");
        // The fragment removes itself and clears the flag before anything else. It shows the
        // remote-watch dialog only if the transfer app is now installed.
        if (this.installCheckPending) {
            DevLog.d(TAG, "app install check");
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            this.installCheckPending = false;
            if (AppInstallChecker.getInstance().isTransferAppInstalled(activity.getApplicationContext())) {
                showRemoteWatchDialog();
            }
        }
    }

    private void showRemoteWatchDialog() {
        // Looks for any XSRS-category device that supports telepathy but is not registered for
        // remote play. The loop stops at the first match.
        List<DeviceRecord> deviceList = deviceRecordRepository.getDeviceRecords(DeviceCategory.XSRS);
        boolean showRemoteWatch = false;
        for (DeviceRecord device : deviceList) {
            if (device.isTelepathySupported() && !device.isRemotePlayRegistered()) {
                showRemoteWatch = true;
                break;
            }
        }

        AppInstallChecker aic = AppInstallChecker.getInstance();
        // A Somc player registration forces the dialog on its own, even when no device matched.
        boolean showPlayerFailedDialog = aic.isSomcPlayerRegistered(activity.getApplicationContext());

        if (showRemoteWatch || showPlayerFailedDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (showPlayerFailedDialog) {
                DevLog.d(TAG, "SOMCPlayer is registered");
                // The registration is cleared as soon as it is seen. The other-players message
                // therefore appears once per registration, and later calls fall back to the plain
                // message.
                aic.clearSomcPlayerRegistration(activity.getApplicationContext());
                builder.setMessage(R.string.IDMR_TEXT_MSG_EXIST_REMOTE_WATCH_DEVICE_WITH_OTHER_PLAYERS);
            } else {
                builder.setMessage(R.string.IDMR_TEXT_MSG_EXIST_REMOTE_WATCH_DEVICE);
            }
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new RemoteWatchOkListener(this));
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
            AlertDialog dialog = builder.create();
            // The dialog cannot be dismissed with back. It closes only through OK, handled by
            // RemoteWatchOkListener, or Cancel, which has no listener and just dismisses.
            dialog.setCancelable(false);
            // show() throws BadTokenException when the window token is no longer valid, for
            // example while the activity is finishing. The exception is logged and no dialog
            // appears.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                DevLog.e(TAG, "Add Registration Show Error Dialog BadTokenException");
            }
        }
    }

    private void requestSetup() {
        ConnectSequence.startForTransfer(activity, new SetupCallback(this));
    }

    /**
     * An outdoor connection stops here with a toast and a cancel broadcast. Otherwise a
     * non-cancelable spinner is shown and exactly one item-info request is made.
     */
    final void startTransfer() {
        if (RemoteAccessUtil.isOutdoor(DeviceRecordHelper.getConnectionType(deviceRecord))) {
            showOutdoorError();
        } else {
            showProgress(R.string.IDMR_TEXT_UPDATING);

            StartTransferCallback startTransferCallback = new StartTransferCallback(this);

            // BDR10G devices go through RecorderController, with BdrTransferCallback wrapping the
            // same StartTransferCallback, so both branches feed one callback. Other devices query
            // the content directory over the external route.
            if (deviceRecord.getDeviceType() == DeviceType.BDR10G) {
                RecorderController.getInstance().requestItemInfo(activity, uuid, titleId, new BdrTransferCallback(this, startTransferCallback));
            } else {
                contentDirectoryClient.requestItemInfo(uuid, titleId, ConnectionRoute.EXTERNAL, startTransferCallback);
            }
        }
    }

    /**
     * 番組詳細を取得する
     *
     * @see com.draratro.tvsideview.ui.sequence.ProgramDetailCallback
     */
    final void fetchProgramDetail(String errmsg, ContentVideoItemInfo info) {
        // errmsg and info are not used here; they are passed through to ProgramDetailCallback
        // along with the result for uuid and titleId.
        DevLog.d(TAG, "getProgramDetail() call");
        ProgramDetailClient.getInstance(activity).getProgramDetail(uuid, titleId, new ProgramDetailCallback(this, errmsg, info));
    }

    /**
     * インデックスジャンプ情報を取得する
     *
     * @see com.draratro.tvsideview.ui.sequence.IndexJumpCallback
     */
    final void fetchIndexJump(String errmsg, ContentVideoItemInfo info) {
        // Follows the same pass-through pattern: the recorder client for this uuid fetches
        // index-jump data for titleId, and IndexJumpCallback receives errmsg and info.
        DevLog.d(TAG, "getIndexJump() call");
        ((TvSideView) activity.getApplication()).getDeviceConnectionManager().getRecorderClient(uuid).getIndexJump(titleId, new IndexJumpCallback(this, errmsg, info));
    }

    /**
     * A detached fragment has no activity, so nothing is broadcast and nothing is removed.
     * Otherwise the broadcast goes out before the removal is committed.
     */
    final void notifySuccess(String errmsg, TransferData transferData, ContentVideoItemInfo info) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(ACTION_SUCCESS);
            intent.putExtra(ARG_UUID, errmsg);
            intent.putExtra(ARG_TRANSFER_DATA, transferData);
            intent.putExtra(ARG_ITEM_INFO, info);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            getFragmentManager().beginTransaction().remove(TransferInitializeSequence.this).commitAllowingStateLoss();
        }
    }

    final void notifyError(int errorCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(ACTION_ERROR);
            intent.putExtra(ARG_ERROR_CODE, errorCode);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            getFragmentManager().beginTransaction().remove(TransferInitializeSequence.this).commitAllowingStateLoss();
        }
    }

    final void notifyCancel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(ACTION_CANCEL);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            getFragmentManager().beginTransaction().remove(TransferInitializeSequence.this).commitAllowingStateLoss();
        }
    }

    /**
     * Sends the cancel broadcast but, unlike notifyCancel, leaves the fragment attached.
     */
    final void notifyCancelOnly() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(ACTION_CANCEL);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Each call replaces the field with a new dialog. An earlier dialog that is still showing is
     * not dismissed here.
     */
    private void showProgress(int resId) {
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getResources().getString(resId));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * Does nothing when there is no dialog or it is no longer showing. In the second case the
     * field keeps its reference until the next showProgress.
     */
    final void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void showOutdoorError() {
        // The toast is shown first, then notifyCancel broadcasts the cancel and removes the
        // fragment.
        MessageToast.show(activity, activity.getString(R.string.IDMR_TEXT_ERRMSG_CANNOT_TRANSFER_OUTDOOR), 1);
        notifyCancel();
    }

}
