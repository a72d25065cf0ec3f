/*
 * Shows an OK/cancel prompt built from the header message and an optional HDMI warning line, and
 * reports the answer to a DialogListener.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.draratro.tvsideview.R;

public class Dialogs {

    public interface DialogListener {
        void onPositive();

        void onNegative();
    }

    /**
     * Shows a confirmation dialog.
     */
    public static AlertDialog show(Activity activity, boolean addNoteAboutHdmiChange, DialogListener listener) {
        // A null activity shows nothing and returns null.
        if (activity == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name_long);

        String message = activity.getResources().getString(R.string.message_header);
        if (addNoteAboutHdmiChange) {
            message += "\n";
            message += activity.getResources().getString(R.string.message_footer_for_warning);
        }
        builder.setMessage(message);

        // Set positive and negative button labels
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each handler returns quietly on a null listener, so the dialog can be shown with
                // no callbacks at all.
                if (listener == null) {
                    return;
                }
                listener.onPositive();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) {
                    return;
                }
                listener.onNegative();
            }
        });

        // A back press is reported as onNegative, the same as the cancel button, so callers see
        // only two outcomes.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener == null) {
                    return;
                }
                listener.onNegative();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
