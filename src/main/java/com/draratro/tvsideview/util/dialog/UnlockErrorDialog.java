/*
 * Turns an unlock error code from a watch or transfer attempt into a message for the user.
 * showErrorDialog first checks three codes (-1105, -1308 and -2105) that open a
 * GooglePlayDialogFragment without trial, whose callbacks reach the caller through
 * fragmentListener. Any other code picks a string from the watch or transfer table by errorType
 * and shows a plain alert with one OK button, which calls onClose when it is dismissed. The static
 * helpers build an instance and show it at once; the instance keeps the activity, code and
 * callback for the dialog's callbacks.
 */
package com.draratro.tvsideview.util.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.phone.R;

import androidx.fragment.app.FragmentActivity;

public class UnlockErrorDialog {

    /**
     * onAction follows a successful store launch, onAlternative follows the fragment's onNegative,
     * and onClose follows dismissal of the plain alert.
     */
    public static interface ErrorActionListener {
        public void onAction();
        public void onAlternative();
        public void onClose();
    }

    public static enum UnlockerErrorType {
        Watch,
        Transfer,
    }

    public FragmentActivity activity;

    public DeviceRecord record;

    /**
     * Chooses the message table; any value other than Transfer uses the watch table.
     */
    public final UnlockerErrorType errorType;

    public int errorCode;

    public ErrorActionListener callback;

    public static void showWatchError(final FragmentActivity activity, DeviceRecord record, int errorCode, ErrorActionListener callback) {
        new UnlockErrorDialog(activity, record, errorCode, UnlockerErrorType.Watch, callback).showErrorDialog();
    }

    public static void showTransferError(final FragmentActivity activity, DeviceRecord record, int errorCode, ErrorActionListener callback) {
        new UnlockErrorDialog(activity, record, errorCode, UnlockerErrorType.Transfer, callback).showErrorDialog();
    }

    public UnlockErrorDialog(final FragmentActivity activity, DeviceRecord record, int errorCode, UnlockerErrorType errorType, ErrorActionListener callback) {
        this.activity = activity;
        this.record = record;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.callback = callback;
    }

    /**
     * The code checks run before the type switch, so these three codes give the same store dialog
     * for both watch and transfer.
     */
    private void showErrorDialog() {

        if (errorCode == -1105) {
            // Title 0 leaves the store dialog untitled.
            GooglePlayDialogFragment.showWithoutTrial(activity, 0, R.string.IDMR_TEXT_ERRMSG_PLAYER_OLD, fragmentListener);
            return;
        }

        if (errorCode == -1308 || errorCode == -2105) {
            GooglePlayDialogFragment.showWithoutTrial(activity, 0, R.string.IDMR_TEXT_MSG_UPDATE_TVS, fragmentListener);
            return;
        }

        String message = null;
        switch (errorType) {
            case Transfer:
                message = getTransferErrorMessage();
                break;

            default:
                message = getWatchErrorMessage();
                break;
        }


        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        // A null click listener makes OK only dismiss the alert, which then triggers the dismiss
        // listener below.
        dialog.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        AlertDialog alertDialog = dialog.create();
        // Runs for OK, back press or any other dismissal, so onClose is reported once for each
        // alert.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            if (callback != null) {
                callback.onClose();
            }
            }
        });
        alertDialog.show();
    }

    /**
     * With the without-trial type the second button reports onCancel, so onAlternative is not
     * reached through the store dialogs shown above.
     */
    public GooglePlayDialogFragment.DialogListener fragmentListener = new GooglePlayDialogFragment.DialogListener() {
        @Override
        public void onPositive() {
            if (callback != null) {
                callback.onAction();
            }
        }

        @Override
        public void onNegative() {
            if (callback != null) {
                callback.onAlternative();
            }
        }

        // Both the cancel button and a failed store launch arrive here, so the caller gets no
        // callback for either.
        @Override
        public void onCancel() {
            // do nothing
        }
    };

    /**
     * Unknown codes fall to the generic transfer message, the same one that -2109, -1108 and -1107
     * map to.
     */
    private String getTransferErrorMessage() {

        String message;
        switch (errorCode) {
        case -1304:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_TRANSFER_DEBUGGER);
            break;

        case -1303:
        case -1302:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_TRANSFER_ROOT);
            break;

        case -2106:
        case -1306:
        case -1305:
        case -1106:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_TRANSFER_REMODELING);
            break;

        case -2307:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_TRANSFER_LICENSE);
            break;

        case -2313:
        case -2312:
        case -1313:
        case -1312:
            // The transfer table reuses the watch strings for license server, server maintenance
            // and license network errors.
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_LICENSE_SERVER);
            break;

        case -2314:
        case -1314:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_SERVER_MAINTENANCE);
            break;

        case -2311:
        case -1311:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_LICENSE_NETWORK);
            break;

        case -2310:
        case -1310:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_SHORTAGE_MEMORY);
            break;

        case -2315:
        case -1315:
            message = activity.getString(R.string.IDMR_TEXT_FAIL_NOT_ACCESSED_ERROR_SHORT);
            break;

        case -2109:
        case -1108:
        case -1107:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_TRANSFER);
            break;

        default:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_TRANSFER);
            break;
        }
        return message;
    }

    /**
     * Unlike the transfer table it has no transfer-specific strings; for example -1303 gives the
     * watch root message, and any unlisted code gives the generic watch message.
     */
    private String getWatchErrorMessage() {

        String message;
        switch (errorCode) {
        case -1304:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_DEBUGGER);
            break;

        case -1303:
        case -1302:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_ROOT);
            break;

        case -2307:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_LICENSE);
            break;

        case -2106:
        case -1306:
        case -1305:
        case -1106:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_REMODELING);
            break;

        case -2313:
        case -2312:
        case -1313:
        case -1312:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_LICENSE_SERVER);
            break;

        case -2314:
        case -1314:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_SERVER_MAINTENANCE);
            break;

        case -2311:
        case -1311:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH_LICENSE_NETWORK);
            break;

        case -2315:
        case -1315:
            message = activity.getString(R.string.IDMR_TEXT_FAIL_NOT_ACCESSED_ERROR_SHORT);
            break;

        case -2310:
        case -1310:
            message =activity.getString(R.string.IDMR_TEXT_ERRMSG_SHORTAGE_MEMORY);
            break;

        case -2109:
        case -1108:
        case -1107:
        default:
            message = activity.getString(R.string.IDMR_TEXT_ERRMSG_WATCH);
            break;
        }
        return message;
    }

}
