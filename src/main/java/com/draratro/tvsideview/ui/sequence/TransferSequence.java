/*
 * Runs one transfer request for a program on a recorder, from storage and connection checks to a
 * TransferData, an error or a cancellation delivered to the TransferListener. checkAndTransfer
 * connects if needed, and connectDevice shows a progress dialog and browses metadata into
 * TransferCallback. checkTransferTarget then picks a URL and transcoder choice for TargetHandler,
 * and the query methods fill in title, path, URL and port before sendTransferData.
 * TransferCallback, TargetHandler and RecorderStreamingCallback share the instance and reach its
 * private state through the static run, get and set methods.
 */
package com.draratro.tvsideview.ui.sequence;

import androidx.fragment.app.FragmentActivity;

import browse.VideoCodecSupport;
import app.dialog.ProgressDialog2;
import app.didl.ContentBrowser;
import app.recording5.RecordingItem;
import app.recording5.RecordingSettings;
import app.content2.StorageDirectories;
import app.recording2.TitleManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recording.RecResponseException;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.telvalin.transferprogress.TransferData;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 転送処理を行うクラス
 */
public class TransferSequence {

    private static final String TAG = "l";

    private FragmentActivity activity;
    private RemoteClientManager remoteClientManager;
    private DeviceConnectionManager connectionManager;
    private ContentBrowser connector;
    /**
     * Assigned in checkAndTransfer from the remote client manager. connectDevice and TargetHandler
     * read it afterwards, so it stays null until that step runs.
     */
    private DeviceRecord deviceRecord;
    /**
     * The dialog opened by showProgressDialog. It is set back to null only when
     * dismissProgressDialog closes a dialog that is showing.
     */
    private ProgressDialog2 progressDialog;

    /**
     * Only sendTransferData, notifyResult and notifyCancelled call this listener.
     */
    private final TransferListener transferListener;

    private String deviceId;
    private String programId;
    /**
     * title, mediaPath, mediaUrl and port start as the caller's values and may be overwritten by
     * the query methods. Which of title, mediaPath and mediaUrl are null decides the query that
     * TransferCallback runs.
     */
    private String title;
    private String mediaPath;
    private String mediaUrl;
    private int port;

    /**
     * 転送先の機器が有効かどうかを通知するコールバック
     */
    public interface TargetListener {

        /**
         * 転送を実行することが可能な場合にコールされる
         *
         * @param url 転送させるURL
         * @param isUseTranscoder トランスコーダを使用するかどうか
         */
        public void onTargetSelected(String url, boolean isUseTranscoder);

        /**
         * 転送を実行できない場合にコールされる
         */
        public void onNoTarget();

        /**
         * In this class it is called when the user declines the dialog from showChoiceDialog.
         */
        public void onCancel();
    }

    /**
     * Receives the outcome of a request: the finished TransferData, a StreamingResult error, or a
     * cancellation.
     */
    public static interface TransferListener {
        public void onTransferReady(TransferData data);

        public void onTransferError(StreamingResult result);

        public void onTransferCancelled();
    }

    /**
     * Used only when the device's UUID is not registered. A successful connection continues with
     * connectDevice. Any other DeviceInitResult, or a cancel, ends the request as cancelled rather
     * than as an error.
     */
    private final DeviceConnectSequence.ConnectSequenceCallback connectCallback =
            new DeviceConnectSequence.ConnectSequenceCallback() {

        @Override
        public void onResult(DeviceInitResult result) {
            if (result == DeviceInitResult.SUCCESS) {
                connectDevice();
            } else {
                notifyCancelled();
            }
        }

        @Override
        public void onCancel() {
            notifyCancelled();
        }
    };

    /**
     * Only stores the arguments and takes three managers from the application object, which must
     * be a TvSideView for the cast to succeed. Nothing starts until an entry point calls
     * checkAndTransfer or startTransferSetup.
     */
    private TransferSequence(final FragmentActivity activity, String deviceId, String programId, String
            title, String mediaPath, String mediaUrl, int port, final TransferListener transferListener) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.programId = programId;
        this.title = title;
        this.mediaPath = mediaPath;
        this.mediaUrl = mediaUrl;
        this.port = port;
        TvSideView tvSideView = (TvSideView)activity.getApplication();
        remoteClientManager = tvSideView.getRemoteClientManager();
        connectionManager = tvSideView.getConnectionHelper();
        connector = tvSideView.getNotificationManager();
        this.transferListener = transferListener;
    }

    public static void startTelvaLin(FragmentActivity activity, String deviceId, String programId, String
            title, String mediaPath, String mediaUrl, int port, final TransferListener transferListener) throws
            IllegalArgumentException {
        new TransferSequence(activity, deviceId, programId, title, mediaPath, mediaUrl, port, transferListener)
                .checkAndTransfer();
    }

    /**
     * Runs the transfer player setup first; checkAndTransfer is reached only through the setup's
     * success callback.
     */
    public static void startPlayerSetupTransfer(FragmentActivity activity, String deviceId, String programId,
                                                String title, String mediaPath, String mediaUrl, int port,
                                                final TransferListener transferListener) throws
            IllegalArgumentException {
        new TransferSequence(activity, deviceId, programId, title, mediaPath, mediaUrl, port, transferListener)
                .startTransferSetup();
    }

    /**
     * These static run, get and set methods give the helper classes in this package access to
     * private steps and fields. Each set method returns the value it stored.
     */
    public static void runCheckAndTransfer(TransferSequence sequence) {
        sequence.checkAndTransfer();
    }

    public static void runConnectDevice(TransferSequence sequence) {
        sequence.connectDevice();
    }

    public static void runCheckTransferTarget(TransferSequence sequence, BrowseMetadataInfo info,
                                              boolean isRestrictedMode, TargetListener listener) {
        sequence.checkTransferTarget(info, isRestrictedMode, listener);
    }

    public static String getTitle(TransferSequence sequence) {
        return sequence.title;
    }

    public static String setTitle(TransferSequence sequence, String title) {
        sequence.title = title;
        return title;
    }

    public static String getMediaPath(TransferSequence sequence) {
        return sequence.mediaPath;
    }

    public static String setMediaPath(TransferSequence sequence, String mediaPath) {
        sequence.mediaPath = mediaPath;
        return mediaPath;
    }

    public static String getMediaUrl(TransferSequence sequence) {
        return sequence.mediaUrl;
    }

    public static String setMediaUrl(TransferSequence sequence, String mediaUrl) {
        sequence.mediaUrl = mediaUrl;
        return mediaUrl;
    }

    public static int getPort(TransferSequence sequence) {
        return sequence.port;
    }

    public static int setPort(TransferSequence sequence, int port) {
        sequence.port = port;
        return port;
    }

    public static void runSendTransferData(TransferSequence sequence, TransferData data, boolean isUseTranscoder) {
        sequence.sendTransferData(data, isUseTranscoder);
    }

    public static void runQueryRecordingTransfer(TransferSequence sequence, BrowseMetadataInfo info,
                                                 boolean isUseTranscoder) {
        sequence.queryRecordingTransfer(info, isUseTranscoder);
    }

    public static void runQueryStreamingTransfer(TransferSequence sequence, BrowseMetadataInfo info,
                                                 boolean isUseTranscoder) {
        sequence.queryStreamingTransfer(info, isUseTranscoder);
    }

    public static void runNotifyCancelled(TransferSequence sequence) {
        sequence.notifyCancelled();
    }

    public static FragmentActivity getActivity(TransferSequence sequence) {
        return sequence.activity;
    }

    public static void runDismissProgressDialog(TransferSequence sequence) {
        sequence.dismissProgressDialog();
    }

    public static void runNotifyResult(TransferSequence sequence, StreamingResult result) {
        sequence.notifyResult(result);
    }

    public static String getTag() {
        return TAG;
    }

    public static DeviceRecord getDeviceRecord(TransferSequence sequence) {
        return sequence.deviceRecord;
    }

    public static String getDeviceId(TransferSequence sequence) {
        return sequence.deviceId;
    }

    public static String getProgramId(TransferSequence sequence) {
        return sequence.programId;
    }

    /**
     * Stops early only when the TV feature is enabled, the SD card is the selected storage and
     * that storage is unavailable. In that case a toast is shown and the request ends as
     * cancelled.
     */
    private void checkAndTransfer() {
        if (AndroidCompatUtil.isTvFeatureEnabled(activity) &&
                StorageDirectories.getInstance().isSdCardSelected(activity) &&
                !StorageDirectories.getInstance().isCurrentStorageAvailable(activity)) {
            MessageUtils.showToastResource(activity, R.string.IDMR_TEXT_CN_SDCARD_NOT_EXIST_TOAST);
            notifyCancelled();
            return;
        }
        // Must come before connectDevice, which reads deviceRecord.
        deviceRecord = remoteClientManager.getRecord(deviceId);
        // A registered UUID lets the device be browsed at once. Otherwise DeviceConnectSequence
        // connects it for wireless transfer and reports to connectCallback.
        if (connectionManager.isRegisteredUuid(deviceId)) {
            connectDevice();
        } else {
            DeviceConnectSequence.startByIdWithType(activity, deviceId, ConnectUtil.FunctionType.FUNCTION_WIRELESS_TRANSFER, connectCallback);
        }
    }

    /**
     * Uses a local record for the setup; the deviceRecord field is assigned only later, inside
     * checkAndTransfer.
     */
    private void startTransferSetup() {
        DeviceRecord record = remoteClientManager.getRecord(deviceId);
        PlayerSetupSequence.start(activity, PlayerSetupSequence.SetupType.TRANSFER, record, new PlayerSetupSequence.SuccessCallback() {
            @Override
            public void onSuccess() {
                checkAndTransfer();
            }
        });
    }

    private void connectDevice() {
        // A loopback server attribute refuses the transfer with a toast and a cancellation, before
        // any dialog is shown.
        ServerAttribute loopback = DeviceRecordUtils.getServerAttribute(deviceRecord);
        if (TelepathyConnectUtil.isLoopbackAttribute(loopback)) {
            showUnavailableToast();
            return;
        }

        // The dialog cannot be cancelled by the user, so a later step must dismiss it. The
        // external-attribute metadata browse then hands control to TransferCallback.
        showProgressDialog(R.string.IDMR_TEXT_REQUESTING);
        TransferCallback callback = new TransferCallback(this);
        connector.browseMetadataDevice(deviceId, programId, ServerAttribute.EXTERNAL, callback);
    }

    /**
     * Also notifies the listener of cancellation, so callers need not do that separately.
     */
    public void showUnavailableToast() {
        ToastUtil.showToast(activity, activity.getString(R.string.IDMR_TEXT_ERROR_TRANSFER_NOMORE), 1);
        notifyCancelled();
    }

    /**
     * Each call stores a new dialog in the field, and only the latest stored dialog can be closed
     * by dismissProgressDialog.
     */
    private void showProgressDialog(int messageId) {
        progressDialog = new ProgressDialog2(activity);
        progressDialog.setMessage(activity.getResources().getString(messageId));
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is stored or the stored one is not showing, so every ending path
     * may call it. The field is cleared only after an actual dismissal.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 受信したメタデータから転送先のURLを解決する
     */
    private void checkTransferTarget(BrowseMetadataInfo info, boolean isRestrictedMode, TargetListener listener) {
        // With restricted mode on both here and in preferences, a transcodable stream is used at
        // once with the transcoder, and a secondary stream is only offered through a dialog. With
        // the preference off the order flips: the secondary stream is taken at once and
        // transcoding is offered. Without restricted mode only a secondary stream is used. For
        // example, restricted mode with the preference off, no secondary stream and a transcodable
        // codec gives a dialog; confirming it calls onTargetSelected with the primary URL and
        // true.
        if (isRestrictedMode) {

            // TVサイドビュー制限モードが有効の場合
            if (((TvSideView) activity.getApplication()).getPreferences().isRestrictedMode()) {

                // トランスコード可能かどうか
                if (VideoCodecSupport.isTranscodable(activity, info)) {
                    listener.onTargetSelected(info.getPrimaryUrl(), true);
                    return;
                }

                // スプリッタ経由を使用
                if (info.hasSecondaryStream()) {
                    showChoiceDialog(R.string.IDMR_TEXT_CANT_PLAY_CHOICE_SPLITTER, info.getSecondaryUrl(), listener, false);
                    return;
                }

                // 転送先がない
                listener.onNoTarget();
                return;

            } else {

                // スプリッタが有効かどうか
                if (info.hasSecondaryStream()) {
                    listener.onTargetSelected(info.getSecondaryUrl(), false);
                    return;
                }

                // トランスコード可能かどうか
                if (VideoCodecSupport.isTranscodable(activity, info)) {
                    showChoiceDialog(R.string.IDMR_TEXT_CANT_PLAY_CHOICE_TRANSCODER, info.getPrimaryUrl(), listener, true);
                    return;
                }

                // 転送先がない
                listener.onNoTarget();
                return;
            }

        } else {

            // スプリッタが有効かどうか
            if (info.hasSecondaryStream()) {
                listener.onTargetSelected(info.getSecondaryUrl(), false);
                return;
            }

            // 転送先がない
            listener.onNoTarget();
            return;
        }
    }

    /**
     * Leaves the target decision to the user. Confirming reports the given URL and transcoder
     * flag; declining calls onCancel.
     */
    private void showChoiceDialog(int messageId, final String url,
                                  final TargetListener listener, final boolean flag) {
        MessageUtils.showResourceDialog(activity, messageId, new MessageUtils.DialogCallback() {

            @Override
            public void onPositive() {
                listener.onTargetSelected(url, flag);
            }

            @Override
            public void onNegative() {
                listener.onCancel();
            }
        });
    }

    /**
     * Loads the recorded title on an I/O thread and handles it on the main thread, where the
     * dialog and the listener are used.
     */
    private void queryRecordingTransfer(final BrowseMetadataInfo info, final boolean isUseTranscoder) {
        TitleManager.getInstance(activity).getTitleInfo(programId, this.deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecordingItem>() {
                    @Override
                    public void call(RecordingItem recordingItem) {
                        // Title and path are always replaced from the item. URL and port come from
                        // it only when no URL was passed in, so a caller-supplied URL keeps its
                        // port.
                        title = recordingItem.getTitle();
                        mediaPath = recordingItem.getDescription();
                        if (mediaUrl == null) {
                            mediaUrl = recordingItem.getChannelName();
                            port = recordingItem.getStartPadding();
                        }

                        // Still no URL, so the program detail query fills it and dismisses the
                        // dialog that is still open.
                        if (mediaUrl == null) {
                            queryStreamingTransfer(info, isUseTranscoder);
                            return;
                        }

                        dismissProgressDialog();
                        TransferData data = new TransferData(info, title, mediaPath, mediaUrl, port);
                        sendTransferData(data, isUseTranscoder);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A RecResponseException carries a SOAP status that is mapped to a
                        // specific result; any other error becomes the unknown error.
                        if (throwable instanceof RecResponseException) {
                            RecResponseException e = (RecResponseException)throwable;
                            dismissProgressDialog();
                            notifyResult(StreamingResult.getStreamingResultFromSoapStatus(e.getStatus().intValue()));
                        } else {
                            dismissProgressDialog();
                            notifyResult(StreamingResult.CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN);
                        }
                    }
                });
    }

    /**
     * Asks the recorder's XSRS client for the program detail to get URL and port. Title and path
     * are sent as they are already stored.
     */
    private void queryStreamingTransfer(final BrowseMetadataInfo info, final boolean isUseTranscoder) {
        TvSideView tvSideView = (TvSideView)activity.getApplication();
        RemoteClientManager clientManager = tvSideView.getRemoteClientManager();
        clientManager.getXsrsClient(deviceId).getProgramDetail(programId, new XsrsCallbacks.RecordListener() {
            @Override
            public void onRecord(RecordingSettings result) {
                dismissProgressDialog();
                // Both URL and port are overwritten here, unlike in queryRecordingTransfer. A null
                // channel ID ends the request with the unknown error.
                mediaUrl = result.getChannelId();
                port = result.getQuality();

                if (mediaUrl == null) {
                    notifyResult(StreamingResult.CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN);
                    return;
                }

                TransferData data = new TransferData(info, title, mediaPath, mediaUrl, port);
                sendTransferData(data, isUseTranscoder);
            }

            // Unlike TransferCallback.onStatus, this does not map the SOAP status; a failure here
            // always reports the unknown error.
            @Override
            public void onStatus(SoapStatus soapStatus) {
                dismissProgressDialog();
                notifyResult(StreamingResult.CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN);
            }
        });
    }

    /**
     * Does not close the dialog itself; each caller in these classes dismisses it first. A null
     * data becomes the unknown error.
     */
    private void sendTransferData(TransferData data, boolean isUseTranscoder) {
        if (data == null) {
            notifyResult(StreamingResult.CAN_NOT_STREAMING_PLAY_ERR_UNKNOWN);
            return;
        }
        // The boolean is stored on the data just before it is handed over, so the listener
        // receives it already set.
        data.setFlag(isUseTranscoder);
        transferListener.onTransferReady(data);
    }

    /**
     * Errors and cancellations go to separate listener methods, and neither method closes the
     * dialog.
     */
    private void notifyResult(StreamingResult result) {
        transferListener.onTransferError(result);
    }

    private void notifyCancelled() {
        transferListener.onTransferCancelled();
    }

}
