/*
 * Maps a failed registration result to a message, shows it in an alert with one button over the
 * given activity, and finishes that activity when the alert is dismissed.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.connection.DeviceRegResult;

public class RegistrationErrorDialog {

    public static final String LOG_TAG = "e";

    /**
     * A null activity is rejected before anything else. regResult must not be null either, because
     * a switch on a null enum throws NullPointerException.
     */
    public static void showErrorDialog(DeviceRegResult regResult, final Activity activity) throws IllegalArgumentException {
        if (activity == null) {
            throw new IllegalArgumentException("Null Activity is not allowed");
        }
        // Used for every result that is not listed below. For example, MAYBE_OFFLINE has no case
        // here, so it shows the no-response message.
        int messageId = R.string.IDMR_TEXT_NO_RESPONSE_FROM_DEVICE;

        switch (regResult) {
            case REGISTRATION_LIMIT:
                messageId = R.string.IDMR_TEXT_REGISTRATION_LIMIT_FOR_TV;
                break;
            case CANCELED_BY_USER:
                messageId = R.string.IDMR_TEXT_DEVICE_CANCELED_REGIST_ON_TV_SIDE;
                break;
            case SERVICE_UNAVAILABLE:
                messageId = R.string.IDMR_TEXT_RECORDER_IN_USE;
                break;
            case WIFI_ERROR:
                messageId = R.string.IDMR_TEXT_WIFI_IS_WEAK;
                break;
            case INCORRECT_PIN:
                messageId = R.string.IDMR_TEXT_INVALID_PIN;
                break;
            case AUTH_FAILED_DISPLAY_OFF:
                messageId = R.string.IDMR_TEXT_AUTH_DISPLAY_OFF_ERROR;
                break;
            default:
                // Fall back to "No response"
                break;
        }

        regResult.toString();

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(messageId);
        alert.setPositiveButton(R.string.OK, null);
        Dialog alertDialog = alert.create();
        // Dismissing by OK or by Back finishes the activity, which ends the registration flow.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        // If the activity's window is already gone, show throws BadTokenException. It is
        // swallowed, so no alert appears and the dismiss listener never runs.
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException ex) {
            //Do nothing
        }
    }


}
