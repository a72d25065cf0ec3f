/*
 * Sends a wake-on-LAN style wake-up by running SingleDeviceDiscoveryTask for a device record and
 * waiting for it on a background thread. The result is turned into a WolResult for a
 * ResultCallback. The static start methods build a WolModel only when canStart allows it. The
 * constructor enables the connection helper if needed, optionally shows a progress list dialog
 * with itself as the response handler, and starts discovery. The dialog's cancel and the worker
 * thread share discoveryFuture and cancelRequested under lock. Every outcome goes through
 * finishWith, which runs on the main looper and delivers only the first result.
 */
package com.draratro.tvsideview.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ErrorCode;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.SingleDeviceDiscoveryTask;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WolModel implements RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface {
    public static final String TAG;
    /**
     * The wait limit for devices whose major type is not BDR. BDR devices use the 40 s limit
     * below.
     */
    public static final int DEFAULT_TIMEOUT_MS = 120000;
    public static final int BDR_TIMEOUT_MS = 40000;
    public ActionLogManager activityLog;
    public ResultCallback callback;
    /**
     * Written by the worker thread and read by the dialog cancel, both under lock.
     */
    public Future<Void> discoveryFuture;
    public DeviceConnectionManager tvClient;
    public DeviceRecord deviceRecord;
    public RemoteUiNotificationsInterface notifications;
    public Context context;
    public boolean finished;
    /**
     * Set under lock by a dialog cancel and read by the worker right after it stores the future,
     * so a cancel made before discovery starts is not lost.
     */
    private boolean cancelRequested;
    public final Object lock;

    public enum WolResult {
        Ok,
        WiFiError,
        GeneralError,
        Cancel,
        Timeout,
        NetworkNotConnectedError;
    }

    public static interface ResultCallback {
        void onResult(final WolResult result);
    }

    /**
     * Without a record, finishWith logs ApplicationException, and neither the dialog nor discovery
     * is started.
     */
    public WolModel(final Context context, final RemoteUiNotificationsInterface notifications, final String deviceId, final boolean noDialog, final ResultCallback callback) {
        this.finished = false;
        this.lock = new Object();
        this.notifications = notifications;
        this.context = context;
        this.tvClient = ((TvSideView)context.getApplicationContext()).getConnectionHelper();
        this.activityLog = ((TvSideView)context.getApplicationContext()).getActivityLog();
        this.deviceRecord = ((TvSideView)context.getApplicationContext()).getRemoteClientManager().getRecord(deviceId);
        if (this.deviceRecord == null) {
            this.finishWith(ErrorCode.ApplicationException);
            return;
        }
        if (!this.tvClient.isStarted()) {
            this.tvClient.setEnabled(true);
        }
        this.callback = callback;
        if (!noDialog) {
            this.notifications.showListDialog(this, this.context.getString(R.string.remote_registration_progress));
        }
        this.startDiscovery();
    }

    /**
     * Returns true only when WOL should run. If checkConnected is set and the device is already
     * registered, it reports Ok at once. If the record does not support WOL, it reports
     * GeneralError. In both cases it returns false. The record lookup is dereferenced directly, so
     * the deviceId must be known.
     */
    public static boolean canStart(final Context context, final ResultCallback resultCallback, final String deviceId, final boolean checkConnected) {
        if (checkConnected && ((TvSideView)context.getApplicationContext()).getConnectionHelper().isRegisteredUuid(deviceId)) {
            if (resultCallback != null) {
                resultCallback.onResult(WolResult.Ok);
            }
            return false;
        }
        if (!((TvSideView)context.getApplicationContext()).getRemoteClientManager().getRecord(deviceId).isWolSupported()) {
            if (resultCallback != null) {
                resultCallback.onResult(WolResult.GeneralError);
            }
            return false;
        }
        return true;
    }

    public static void start(final Context context, final RemoteUiNotificationsInterface remoteUiNotificationsInterface, final String deviceId, final ResultCallback resultCallback, final boolean noDialog) {
        startChecked(context, remoteUiNotificationsInterface, deviceId, resultCallback, noDialog, true);
    }

    /**
     * The new instance is not kept here. The worker thread and the dialog hold references to it
     * until the result is delivered.
     */
    public static void startChecked(final Context context, final RemoteUiNotificationsInterface remoteUiNotificationsInterface, final String deviceId, final ResultCallback resultCallback, final boolean noDialog, final boolean checkConnected) {
        if (canStart(context, resultCallback, deviceId, checkConnected)) {
            new WolModel(context, remoteUiNotificationsInterface, deviceId, noDialog, resultCallback);
        }
    }

    @Override
    public boolean onTextResult(final Type type, final String text) {
        return false;
    }

    /**
     * Only Dialog_CANCEL with index 4 is acted on and returns true. Every other type or index
     * returns false.
     */
    @Override
    public boolean onIndexResult(final Type type, final int index) {
        switch (type) {
            case Dialog_CANCEL: {
                if (4 == index) {
                    if (this.tvClient == null) {
                        return true;
                    }
                    final Future<Void> future;
                    // Setting the flag and reading the future together means one of two things
                    // happens. This side sees the future and cancels it, or the worker sees the
                    // flag and cancels it itself.
                    synchronized (this.lock) {
                        this.cancelRequested = true;
                        future = this.discoveryFuture;
                    }
                    if (future != null) {
                        future.cancel(true);
                    }
                    // If the cancel succeeds, the worker's get throws CancellationException, and
                    // the Cancel result arrives through onCancel.
                    this.notifications.showError(this.context.getText(R.string.dialog_cancel_label).toString());
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Posting to the main looper keeps the notification and callback work on the main thread. The
     * error is logged on every call, but the finished check lets only the first result clear the
     * dialog and reach the callback.
     */
    public final void finishWith(final ErrorCode errorCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WolModel.this.activityLog.reportWolError(errorCode, WolModel.this.deviceRecord);
                // Only the first result is delivered.
                synchronized (WolModel.this.lock) {
                    if (WolModel.this.finished) {
                        return;
                    }
                    WolModel.this.finished = true;
                }
                WolModel.this.notifications.clearNotices();
                final WolResult result = WolModel.this.toWolResult(errorCode);
                Objects.toString(result);
                if (WolModel.this.callback == null) {
                    return;
                }
                WolModel.this.callback.onResult(result);
            }
        });
    }

    /**
     * Codes without a case fall to GeneralError. For example, FailedToSendWol or
     * ApplicationException both become GeneralError.
     */
    public final WolResult toWolResult(final ErrorCode errorCode) {
        switch (errorCode) {
            case OK:
                return WolResult.Ok;
            case Cancel:
                return WolResult.Cancel;
            case Timeout:
                return WolResult.Timeout;
            case WiFiError:
                return WolResult.WiFiError;
            case NetworkError:
                return WolResult.NetworkNotConnectedError;
            default:
                return WolResult.GeneralError;
        }
    }

    public void onSuccess() {
        this.finishWith(ErrorCode.OK);
    }

    public void onCancel() {
        this.finishWith(ErrorCode.Cancel);
    }

    /**
     * WIFI_DISABLED becomes WiFiError, and DISCONNECTED becomes NetworkError, then
     * NetworkNotConnectedError. FAILED_TO_SEND_WOL is logged as FailedToSendWol but delivered as
     * GeneralError. Any other reason becomes ApplicationException.
     */
    public void onDiscontinued(final SingleDeviceDiscoveryTask.DiscontinuationReason discontinuationReason) {
        Objects.toString(discontinuationReason);
        ErrorCode errorCode = ErrorCode.ApplicationException;
        if (discontinuationReason == SingleDeviceDiscoveryTask.DiscontinuationReason.WIFI_DISABLED) {
            errorCode = ErrorCode.WiFiError;
        }
        else if (discontinuationReason == SingleDeviceDiscoveryTask.DiscontinuationReason.DISCONNECTED) {
            errorCode = ErrorCode.NetworkError;
        }
        else if (discontinuationReason == SingleDeviceDiscoveryTask.DiscontinuationReason.FAILED_TO_SEND_WOL) {
            errorCode = ErrorCode.FailedToSendWol;
        }
        this.finishWith(errorCode);
    }

    public void onTimeout() {
        this.finishWith(ErrorCode.Timeout);
    }

    public final void startDiscovery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A BDR device waits up to 40000 ms, and any other device waits 120000 ms.
                final int timeoutMs = WolModel.this.deviceRecord.getDeviceType().getMajorType() == MajorDeviceType.BDR ? BDR_TIMEOUT_MS : DEFAULT_TIMEOUT_MS;
                final Future<Void> future = SingleDeviceDiscoveryTask.discoverDevice(WolModel.this.deviceRecord);
                final boolean cancelledEarly;
                synchronized (WolModel.this.lock) {
                    WolModel.this.discoveryFuture = future;
                    cancelledEarly = WolModel.this.cancelRequested;
                }
                // A null future from discoverDevice is reported as OTHER, which the callback
                // receives as GeneralError.
                if (WolModel.this.discoveryFuture == null) {
                    WolModel.this.onDiscontinued(SingleDeviceDiscoveryTask.DiscontinuationReason.OTHER);
                    return;
                }
                if (cancelledEarly) {
                    future.cancel(true);
                }
                try {
                    WolModel.this.discoveryFuture.get(timeoutMs, TimeUnit.MILLISECONDS);
                    WolModel.this.onSuccess();
                }
                catch (InterruptedException | CancellationException e) {
                    WolModel.this.onCancel();
                }
                catch (ExecutionException e) {
                    final Throwable cause = e.getCause();
                    // A continuation exception carries its own reason. A TimeoutException raised
                    // inside the task counts as Timeout, and any other cause counts as OTHER.
                    if (cause instanceof SingleDeviceDiscoveryTask.TaskContinuationException) {
                        WolModel.this.onDiscontinued(((SingleDeviceDiscoveryTask.TaskContinuationException)cause).reason);
                    }
                    else if (cause instanceof TimeoutException) {
                        WolModel.this.onTimeout();
                    }
                    else {
                        WolModel.this.onDiscontinued(SingleDeviceDiscoveryTask.DiscontinuationReason.OTHER);
                    }
                }
                catch (TimeoutException e) {
                    // This wait's own limit expired while the task may still be running, so the
                    // task is stopped explicitly before Timeout is reported.
                    SingleDeviceDiscoveryTask.stop(WolModel.this.discoveryFuture);
                    WolModel.this.onTimeout();
                }
            }
        }).start();
    }

    static {
        TAG = "WolModel";
    }
}
