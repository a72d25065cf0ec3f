/*
 * Keeps at most one spinner ProgressDialog2 per helper: show() dismisses any previous dialog
 * before creating the next, and dismissDialog() drops the reference.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public class ProgressHelper {
    public ProgressDialog2 dialog;
    public Activity activity;

    public ProgressHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The reference is cleared even when no dismiss happens, for example when the activity is
     * finishing.
     */
    public void dismissDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }

        dialog = null;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing();
    }

    public void show(int stringResId) {
        show(stringResId, false, null);
    }

    public void show(int stringResId, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Nothing is shown once the activity is null or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        dismissDialog();

        dialog = new ProgressDialog2(activity);
        dialog.setMessage(activity.getString(stringResId));
        dialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        if (cancelable) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.show();
    }

}
