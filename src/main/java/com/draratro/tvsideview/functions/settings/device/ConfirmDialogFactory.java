/*
 * Builds the dialog that asks the user to confirm registering a device, with a title, a message
 * and an example image. The positive button passes the activity to IntentUtils to start
 * registration, and the negative button only closes the dialog.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.IntentUtils;

public class ConfirmDialogFactory {
    public static AlertDialog createDialog(final Activity activity) {
        AlertDialog.Builder adlgBuilder = new AlertDialog.Builder(activity);
        adlgBuilder.setTitle(R.string.STRID_remotex);
        adlgBuilder.setMessage(R.string.STRID_remotex_44);

        ImageView image = new ImageView(activity);
        image.setImageResource(R.drawable.register_ir_device_example);
        // The image becomes the dialog's custom view, so it appears below the message and above
        // the buttons.
        adlgBuilder.setView(image).setInverseBackgroundForced(true);
        adlgBuilder.setPositiveButton(R.string.STRID_confirm_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentUtils.launchRegisterDevice(activity);
            }
        });
        // A null listener means Cancel just dismisses the dialog with no further action.
        adlgBuilder.setNegativeButton(R.string.STRID_cancel, null);

        // create() does not display the dialog, so callers must call show() on the result.
        return adlgBuilder.create();
    }
}
