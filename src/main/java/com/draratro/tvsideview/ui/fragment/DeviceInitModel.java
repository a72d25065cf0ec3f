/*
 * Brings one device to a powered-on state and reports a DeviceInitResult through
 * CompletionCallback. It gets the device's scalar client and alias name from the application's
 * RemoteClientManager. It then either sends a power-on request at once or first asks for the power
 * status. A "standby" status opens a confirmation dialog, and its OK button sends the power-on
 * request. Each network step shows a connecting dialog, and any index result from that dialog
 * cancels. The finished flag, set by cancel, makes later dialog, connect and result calls return
 * early.
 */
package com.draratro.tvsideview.ui.fragment;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

public class DeviceInitModel {
    public static final String TAG;
    public CompletionCallback callback;
    public Context context;
    public String deviceName;
    /**
     * Set true only by cancel(). Once set, showConfirmDialog, connectWithDialog, fail,
     * failWithStatus, succeed and a second cancel all return without acting.
     */
    public boolean finished;
    public RemoteUiNotificationsInterface notifications;
    public ScalarClient scalarClient;

    public static interface CompletionCallback {
        void onComplete(final DeviceInitResult result);
    }

    /**
     * The application context must be a TvSideView, and deviceId must have a record, because the
     * getRecord result is dereferenced directly. Passing skipStatusCheck as true goes straight to
     * the power-on request.
     */
    public DeviceInitModel(final Context context, final RemoteUiNotificationsInterface remoteUiNotificationsInterface, final String deviceId, final boolean skipStatusCheck, final CompletionCallback callback) {
        this.finished = false;
        this.context = context;
        this.callback = callback;
        this.notifications = remoteUiNotificationsInterface;
        final RemoteClientManager remoteClientManager = ((TvSideView)context.getApplicationContext()).getRemoteClientManager();
        this.scalarClient = remoteClientManager.getScalarClient(deviceId);
        this.deviceName = remoteClientManager.getRecord(deviceId).getClientAliasName();
        if (skipStatusCheck) {
            this.connectWithDialog();
            return;
        }
        this.subscribeStatus();
    }

    /**
     * Both listener paths clear the connecting dialog before acting, so the confirm dialog or the
     * result never appears on top of it.
     */
    public final void subscribeStatus() {
        this.showConnectingDialog();
        this.scalarClient.getSystemService().getPowerStatus(new SystemListeners.ProgressListener2() {
            @Override
            public void onProgress(final SystemTypes.StatusMessage statusMessage) {
                DeviceInitModel.this.dismissDialog();
                final String status = statusMessage.status;
                // The match is exact and case-sensitive: "Active" or "off" falls to the default
                // case and reports GENERAL_ERROR.
                switch (status) {
                    case "standby": {
                        DeviceInitModel.this.showConfirmDialog();
                        break;
                    }
                    case "active": {
                        DeviceInitModel.this.succeed();
                        break;
                    }
                    default: {
                        DeviceInitModel.this.fail();
                        break;
                    }
                }
            }

            @Override
            public void handleStatus(final int code, final String message) {
                DeviceInitModel.this.dismissDialog();
                DeviceInitModel.this.failWithStatus(code, message);
            }
        });
    }

    /**
     * The message is device_init_failed formatted with the alias name, followed by a newline and
     * device_init_check_network. Negative or cancel cancels, positive starts the power-on request,
     * and other types are ignored.
     */
    public final void showConfirmDialog() {
        if (this.finished) {
            return;
        }
        String string = this.context.getString(R.string.device_init_failed, new Object[] { this.deviceName });
        string = string + "\n" + this.context.getText(R.string.device_init_check_network);
        this.notifications.showConfirmDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
            @Override
            public boolean onTextResult(final Type type, final String text) {
                return false;
            }

            @Override
            public boolean onIndexResult(final Type type, final int index) {
                switch (type) {
                    case Dialog_NEGATIVE:
                    case Dialog_CANCEL: {
                        DeviceInitModel.this.cancel();
                        break;
                    }
                    case Dialog_POSITIVE: {
                        DeviceInitModel.this.connectWithDialog();
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        }, null, string, this.context.getString(R.string.dialog_ok_label), this.context.getString(R.string.dialog_cancel_label), true);
    }

    /**
     * Status codes from the client are grouped into results. For example, 2 or -3 gives TIMEOUT,
     * 503 gives SERVICE_UNAVAILABLE, and an unlisted code such as 404 gives GENERAL_ERROR.
     */
    public final DeviceInitResult mapErrorCode(final int code) {
        switch (code) {
            case 7:
            case 16: {
                return DeviceInitResult.MAYBE_OFFLINE;
            }
            case -3:
            case 2: {
                return DeviceInitResult.TIMEOUT;
            }
            case -40000: {
                return DeviceInitResult.WIFI_ERROR;
            }
            case 503: {
                return DeviceInitResult.SERVICE_UNAVAILABLE;
            }
            default: {
                return DeviceInitResult.GENERAL_ERROR;
            }
        }
    }

    public final void dismissDialog() {
        this.notifications.clearNotices();
    }

    /**
     * Neither checks nor sets finished, so callers do the guarding.
     */
    public final void finishWith(final DeviceInitResult initResult) {
        this.notifyCallback(initResult);
    }

    public final void cancel() {
        if (this.finished) {
            return;
        }
        // The flag is set before disconnecting and reporting, so a repeated cancel from a dialog,
        // or a late network callback, returns early.
        this.finished = true;
        this.stopClient();
        this.finishWith(DeviceInitResult.CANCEL);
    }

    public final void fail() {
        if (this.finished) {
            return;
        }
        // Unlike failWithStatus and succeed, this path disconnects the client before reporting.
        this.stopClient();
        this.finishWith(DeviceInitResult.GENERAL_ERROR);
    }

    public final void failWithStatus(final int code, final String message) {
        if (this.finished) {
            return;
        }
        this.finishWith(this.mapErrorCode(code));
    }

    public final void succeed() {
        if (this.finished) {
            return;
        }
        this.finishWith(DeviceInitResult.SUCCESS);
    }

    /**
     * With a null callback, the result is dropped.
     */
    public final void notifyCallback(final DeviceInitResult initResult) {
        if (this.callback != null) {
            this.callback.onComplete(initResult);
        }
    }

    public final void stopClient() {
        if (this.scalarClient != null) {
            this.scalarClient.disconnect();
        }
    }

    /**
     * Every index result from this list dialog cancels, whatever its type.
     */
    public final void showConnectingDialog() {
        this.notifications.showListDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
            @Override
            public boolean onTextResult(final Type type, final String text) {
                return false;
            }

            @Override
            public boolean onIndexResult(final Type type, final int index) {
                DeviceInitModel.this.cancel();
                return false;
            }
        }, this.context.getString(R.string.remote_registration_progress));
    }

    /**
     * Returns with no callback when already finished or when no scalar client was found. Otherwise
     * it asks the system service to set the power status to on, and success or a status code ends
     * the flow the same way as the status query.
     */
    public final void connectWithDialog() {
        if (this.finished) {
            return;
        }
        if (this.scalarClient == null) {
            return;
        }
        this.showConnectingDialog();
        this.scalarClient.getSystemService().setPowerStatus(true, new SystemCallbacks.ClientListener2() {
            @Override
            public void onSuccess() {
                DeviceInitModel.this.dismissDialog();
                DeviceInitModel.this.succeed();
            }

            @Override
            public void handleStatus(final int code, final String message) {
                DeviceInitModel.this.dismissDialog();
                DeviceInitModel.this.failWithStatus(code, message);
            }
        });
    }

    static {
        TAG = "a";
    }
}
