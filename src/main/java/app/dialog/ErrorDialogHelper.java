package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.draratro.tvsideview.R;

/**
 * Error dialogs that let the user retry the failed step.
 */
public class ErrorDialogHelper {

    public interface RetryListener {
        void onRetry();

        void onCancel();
    }

    /**
     * Shows message with Retry and Cancel. Backing out of the dialog counts as Cancel. Nothing is
     * shown for a finishing activity.
     */
    public static void showRetryDialog(Activity activity, String message, final RetryListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onRetry();
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        builder.create().show();
    }
}
