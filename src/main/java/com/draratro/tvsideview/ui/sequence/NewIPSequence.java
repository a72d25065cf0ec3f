package com.draratro.tvsideview.ui.sequence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.remoteui.RemoteUiFactory;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.util.IpAddressFormatter;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

/**
 * This class manages the sequence to input a new IP address for a device registered using IP.
 */
public class NewIPSequence {

    private static final String TAG = NewIPSequence.class.getSimpleName();
    private static final String HTTP_PREFIX = "http://";

    /**
     * Timeout value for detecting the device at the entered address
     *
     */

    private static final int TIMEOUT_MS = 10000;
    /**
     * Used both as the delay before the first keyboard attempt and as the retry interval.
     */
    private static final int RETRY_DELAY_MS = 50;

    /**
     * Possible error types during the sequence
     *
     */
    public enum ErrorType {
        IpAddressIncorrect,
        UnSupported,
        NotFound,
        Canceled
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper. Construction therefore
     * needs a Looper thread, normally the main thread.
     */
    private final Handler handler = new Handler();
    private RemoteUiNotificationsInterface notificationsInterface;
    private InputMethodManager inputMethodManager;
    private DeviceRecord deviceRecord;
    private SequenceListener callback;
    private Context context;
    private EditText ipInput;
    private DeviceConnectionManager connectionManager;
    private Runnable focusRunnable;


    /**
     * Instances come only from the static starters, one per run.
     */
    private NewIPSequence(){

    }

    /**
     * This method starts the new IP sequence. Will present the user with a dialog to enter the IP address.
     * After sequence is complete, the listener will be executed.
     *
     * @param context - calling activity
     * @param deviceRecord - Device Record registered using IP
     * @param listener - Listener to notify user of result of this connection
     *
     * @throws IllegalArgumentException if bad input parameters are given
     *
     */
    public static void startWithActivity(Context context, DeviceRecord deviceRecord, SequenceListener listener) throws  IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException ("Null activity is Invalid");
        }
        if (deviceRecord == null) {
            throw new IllegalArgumentException ("Null DeviceRecord in Invalid");
        }
        if (!deviceRecord.isRegisteredByIp()) {
            throw new IllegalArgumentException("Only devices registered using IP are allowed");
        }
        RemoteUiNotificationsInterface notificationsInterface = RemoteUiFactory.create((FragmentActivity) context);
        new NewIPSequence().begin(context, notificationsInterface, deviceRecord, listener);
    }

    /**
     * This method starts the new IP sequence. Will present the user with a dialog to enter the IP address.
     * After sequence is complete, the listener will be executed.
     *
     * @param context - calling activity
     * @param notificationsInterface - Implementation of remote ui notifications interface used to display notifications
     * @param deviceRecord - Device Record registered using IP
     * @param listener - Listener to notify user of result of this connection
     *
     * @throws IllegalArgumentException if bad input parameters are given
     *
     */
    public static void startWithNotifications(Context context, RemoteUiNotificationsInterface notificationsInterface, DeviceRecord deviceRecord, SequenceListener listener) throws  IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null context is Invalid");
        }
        if (deviceRecord == null) {
            throw new IllegalArgumentException("Null DeviceRecord in Invalid");
        }
        if (!deviceRecord.isRegisteredByIp()) {
            throw new IllegalArgumentException("Only devices registered using IP are allowed");
        }
        new NewIPSequence().begin(context, notificationsInterface, deviceRecord, listener);
    }

    private void begin(Context themeContext, RemoteUiNotificationsInterface notificationsInterface, DeviceRecord deviceRecord, SequenceListener listener){
        this.notificationsInterface = notificationsInterface;
        this.context = themeContext;
        this.deviceRecord = deviceRecord;
        this.callback = listener;
        this.connectionManager = ((TvSideView) themeContext.getApplicationContext()).getConnectionManager();
        showInputDialog();
    }

    private void showInputDialog() {
        // A dialog needs a live FragmentActivity. Any other context, or a finishing activity, is
        // reported as cancellation instead.
        if (!FragmentActivity.class.isInstance(context)) {
            notifyCancelled();
            return;
        }
        final FragmentActivity activity = (FragmentActivity) context;
        if (activity.isFinishing()) {
            notifyCancelled();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.MSG_60188);
        builder.setMessage(buildDialogMessage());

        // A new EditText is created on every showing. The keyboard helpers always act on the
        // latest one.
        ipInput = new EditText(context);
        ipInput.setHint(R.string.MSG_60193);
        builder.setView(ipInput).setInverseBackgroundForced(true);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        builder.setPositiveButton(R.string.MSG_00052, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideSoftInputFromWindow();
                connectByIp(ipInput.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.MSG_00026, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideSoftInputFromWindow();
                notifyCancelled();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                hideSoftInputFromWindow();
                notifyCancelled();
            }
        });
        final EditText shownInput = ipInput;
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dialog reopened before this one is dismissed keeps its pending keyboard post.
                if (shownInput == ipInput) {
                    handler.removeCallbacks(focusRunnable);
                }
            }
        });

        // The dialog is shown on the UI thread because retries can arrive from detection
        // callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = builder.create();
                dialog.show();
                // The keyboard is requested only after show(), once the field belongs to a window.
                requestFocusAndShowKeyboard();
            }
        });
    }

    private void connectByIp(String ipText) {
        // The progress notice is shown before parsing. An invalid address clears it again through
        // handleError and reopens the input dialog.
        showConfirmation();
        String parsedIpAddress;
        try {
            parsedIpAddress = IpAddressFormatter.normalizeIpAddress(ipText);
        } catch (IPAddressFormatException e) {
            handleError(ErrorType.IpAddressIncorrect);
            return;
        }

        try {
            connectionManager.detectDevice(buildUrl(parsedIpAddress), TIMEOUT_MS, detectionListener);
        } catch (IPAddressFormatException e) {
            handleError(ErrorType.IpAddressIncorrect);
           return;
        }

    }

    private void notifyCancelled() {
        if (callback != null) {
            callback.onCanceled();
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private final DeviceDetectionAssistant.ConnectionCallback detectionListener = new DeviceDetectionAssistant.ConnectionCallback() {

        @Override
        public void onRecordFound(DeviceRecord record) {
            // Finding a record is not enough. Success needs the found device's uuid to match the
            // registered device's uuid, otherwise the user is asked again.
            if (!deviceRecord.getUuid().equals(record.getUuid())) {
                handleError(ErrorType.NotFound);
                return;
            }
            finishWithSuccess();
        }

        @Override
        public void onConnected() {
            // Every mapped error except Canceled reopens the input dialog, so the user can retry
            // until they cancel.
            handleError(ErrorType.NotFound);
        }

        @Override
        public void onNotFound() {
            handleError(ErrorType.UnSupported);
        }

        @Override
        public void onCanceled() {
            handleError(ErrorType.Canceled);
        }
    };

    private void showConfirmation() {
        notificationsInterface.showListDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
            @Override
            public boolean onTextResult(Type type, String text) {
                return false;
            }

            @Override
            public boolean onIndexResult(Type type, int index) {
                // Choosing any item in the progress list counts as cancelling.
                cancelDetection();
                notifyCancelled();
                return false;
            }
        }, context.getString(R.string.MSG_60192));
    }

    private void hideNotification() {
        notificationsInterface.clearNotices();
    }


    private void showErrorMessage(ErrorType errorType) {
        switch(errorType) {
            case IpAddressIncorrect:
                notificationsInterface.showMessage(context.getString(R.string.MSG_60202));
                break;
            case UnSupported:
                notificationsInterface.showMessage(context.getString(R.string.MSG_60226));
                break;
            case NotFound:
                notificationsInterface.showMessage(context.getString(R.string.MSG_60211));
                break;
            case Canceled:
                break;
        }
    }

    private String buildUrl(String ip) {
        String port = deviceRecord.getDeviceDescriptionUrl().split("\\:")[2];
        StringBuilder url = new StringBuilder(HTTP_PREFIX).append(ip).append(":").append(port);
        return url.toString();
    }

    private String buildDialogMessage() {
        String msg;
        if (deviceRecord.isWolSupported()) {
            msg = context.getString(R.string.MSG_60189, deviceRecord.getClientAliasName(), extractHost());
        } else {
            msg = context.getString(R.string.MSG_60224, deviceRecord.getClientAliasName(), extractHost());
        }
        return msg;
    }

    private String extractHost(){
        return deviceRecord.getDeviceDescriptionUrl().split("\\/")[2].split("\\:")[0];
    }


    private void handleError(ErrorType errorType) {
        // Canceled leaves notices and dialogs as they are. The path that cancelled has already
        // reported it.
        if (errorType == ErrorType.Canceled) {
            return;
        }

        hideNotification();
        if (errorType != ErrorType.Canceled) {
            // The dialog is reopened before the error message is shown.
            showInputDialog();
            showErrorMessage(errorType);
        }
    }

    private void finishWithSuccess() {
        notificationsInterface.clearNotices();
        notifySuccess();
    }

    private void cancelDetection() {
        connectionManager.restartDetection();
    }

    private void hideSoftInputFromWindow() {
        ipInput.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(ipInput.getWindowToken(), 0);
    }

    /**
     * One runnable is reused across showings. It reposts itself every RETRY_DELAY_MS until
     * showSoftInput succeeds, the dialog is dismissed or the activity finishes.
     */
    private void createFocusRunnable() {
        focusRunnable = new Runnable() {
            @Override
            public void run() {
                if (((FragmentActivity) context).isFinishing()) {
                    return;
                }
                ipInput.requestFocusFromTouch();
                if (!inputMethodManager.showSoftInput(ipInput, InputMethodManager.SHOW_IMPLICIT)) {
                    // keyboard could not be opened yet, try again shortly
                    handler.postDelayed(this, RETRY_DELAY_MS);
                }
            }
        };
    }


    private void requestFocusAndShowKeyboard() {
        // Pending posts are removed when the dialog is dismissed.
        if (focusRunnable == null) {
            createFocusRunnable();
        }
        handler.postDelayed(focusRunnable, RETRY_DELAY_MS);
    }
}
