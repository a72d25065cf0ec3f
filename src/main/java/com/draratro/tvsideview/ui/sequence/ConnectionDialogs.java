package com.draratro.tvsideview.ui.sequence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.remoteui.RemoteUiFactory;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.connection.SingleDeviceDiscoveryTask;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Each static entry point builds a fresh instance, so one instance holds the state of exactly one
 * connection attempt. Its result is always delivered on the main thread.
 */
public class ConnectionDialogs {

    public static final String TAG = "j";
    public boolean dialogShowing;
    public boolean dialogSuppressed;
    public boolean quickDiscovery;
    public ConnectCallback listener;

    public DeviceRecord deviceRecord;
    public Context context;
    public RemoteUiNotificationsInterface remoteUi;
    public static final long shortTimeout = 5000;
    public static final long defaultTimeout = 10000;

    /**
     * Call back executed to notify result of server connection.
     */
    public interface ConnectCallback {
        void onConnected();

        void onFailed();

        void onCanceled();
    }

    /**
     * Tries to contact the server device using the given deviceRecord settings.
     * While connecting to device, shows loading dialog using a remote UI instance
     * created from the given Context.
     *
     * @param context      Context to use while booting RemoteUI
     * @param deviceRecord device settings to use while connecting
     * @param listener     Callback to notify of the connection result
     * @throws IllegalArgumentException if context or deviceRecord is null
     */
    public static void connect(Context context, DeviceRecord deviceRecord, ConnectCallback listener) throws IllegalArgumentException {
        new ConnectionDialogs().initConnection(context, RemoteUiFactory.create(context), deviceRecord, listener, false, true);
    }

    /**
     * Tries to contact the server device using the given deviceRecord settings.
     * While connecting to device, shows loading dialog using the given remote UI.
     *
     * @param context      Context to use
     * @param remoteUi     remote UI instance to use to show loading dialog
     * @param deviceRecord device settings to use while connecting
     * @param listener     Callback to notify of the connection result
     * @throws IllegalArgumentException if context or deviceRecord is null
     */
    public static void connectWithUi(Context context, RemoteUiNotificationsInterface remoteUi, DeviceRecord deviceRecord, ConnectCallback listener)
            throws IllegalArgumentException {
        new ConnectionDialogs().initConnection(context, remoteUi, deviceRecord, listener, false, true);
    }


    public static void connectWithUiOption(Context context, RemoteUiNotificationsInterface remoteUi, DeviceRecord deviceRecord,
                                           ConnectCallback listener, boolean isQuickDiscovery)
            throws IllegalArgumentException {
        new ConnectionDialogs().initConnection(context, remoteUi, deviceRecord, listener, false, isQuickDiscovery);
    }

    /**
     * Tries to contact server device with given deviceRecord without
     * displaying loading dialog over the screen.
     *
     * @param context      Context to use
     * @param deviceRecord device settings to use while connecting
     * @param listener     Callback to notify of the connection result
     * @throws IllegalArgumentException if context or deviceRecord is null
     */
    public static void connectSilently(Context context, DeviceRecord deviceRecord,
                                       ConnectCallback listener) throws IllegalArgumentException {
        new ConnectionDialogs().initConnection(context, RemoteUiFactory.create(context), deviceRecord, listener, true, true);
    }

    public final void dismissRemoteUi() {
        dialogShowing = false;
        remoteUi.clearNotices();
    }

    /**
     * Stays true for a silent connection, because dialogSuppressed never changes. With a dialog,
     * it turns false once dismissRemoteUi has run, so a later result is ignored.
     */
    public final boolean isBusy() {
        return dialogSuppressed || dialogShowing;
    }

    public final void cancelListener() {
        if (listener != null) {
            listener.onCanceled();
            // Clearing the listener means at most one of onConnected, onFailed or onCanceled
            // reaches the caller. A result arriving after a cancel only clears the UI.
            listener = null;
        }
    }

    public final void notifySuccess() {
        // Results come from the discovery worker thread, so the UI work and the callback are
        // posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isBusy()) {
                    dismissRemoteUi();

                    if (listener != null) {
                        listener.onConnected();
                        listener = null;
                    }
                }
            }
        });
    }

    public final void notifyFailure() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isBusy()) {
                    dismissRemoteUi();

                    if (listener != null) {
                        listener.onFailed();
                        listener = null;
                    }
                }
            }
        });
    }

    /**
     * Context and record are checked before any field is set. remoteUi is not checked, yet it is
     * used when the dialog is shown and when a result arrives.
     */
    public final void initConnection(Context ctx, RemoteUiNotificationsInterface remoteUiClientManager, DeviceRecord record, ConnectCallback cb,
                                     boolean suppresDialog, boolean quickDiscoveryParameter) throws IllegalArgumentException {

        if (ctx == null) {
            throw new IllegalArgumentException("Null Context is Invalid");
        }

        if (record == null) {
            throw new IllegalArgumentException("Null DeviceRecord is Invalid");
        }

        deviceRecord = record;
        context = ctx;
        remoteUi = remoteUiClientManager;
        listener = cb;
        dialogSuppressed = suppresDialog;
        quickDiscovery = quickDiscoveryParameter;


        // The dialog, and so dialogShowing, is set up before the worker starts. Otherwise an early
        // result could find isBusy false and be dropped.
        if (!dialogSuppressed) {
            showRemoteDialog();
        }

        startDiscovery();
    }

    public final void showRemoteDialog() {
        dialogShowing = true;
        remoteUi.showListDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
            @Override
            public boolean onIndexResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type type, int index) {
                // Any index result from the dialog is taken as a cancel. The discovery thread
                // keeps running, and its later result only dismisses the UI.
                cancelListener();
                return false;
            }

            @Override
            public boolean onTextResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type type, String text) {
                return false;
            }
        }, context.getString(R.string.IDMR_TEXT_CONNECTING));

        remoteUi.setLoading(true);
    }

    public final void startDiscovery() {
        // The blocking wait on the future runs off the caller's thread, since it can last up to 10
        // seconds.
        new Thread(new Runnable() {
            public void run() {
                Future<Void> connectJob = SingleDeviceDiscoveryTask.connectDevice(deviceRecord);
                // When no job could be started, failure is reported at once.
                if (connectJob == null) {
                    notifyFailure();
                    return;
                }
                long timeout;
                // The 5 second wait applies only when quick discovery is requested and the record
                // reports WoL as both supported and on. In all other cases the wait is 10 seconds.
                if (quickDiscovery && deviceRecord.isWolSupported() && deviceRecord.isWolTurnedOn()) {
                    timeout = shortTimeout;
                } else {
                    timeout = defaultTimeout;
                }
                try {
                    connectJob.get(timeout, TimeUnit.MILLISECONDS);
                    notifySuccess();
                } catch (InterruptedException e) {
                    notifyFailure();
                } catch (ExecutionException e) {
                    notifyFailure();
                } catch (TimeoutException e) {
                    // Only a timeout cancels the job. In the other failure paths the job is not
                    // cancelled here.
                    SingleDeviceDiscoveryTask.stop(connectJob);
                    notifyFailure();
                }
            }
        }).start();
    }

}
