/*
 * Asks the user to confirm deleting a keyword, shows that keyword in the message, and calls the
 * listener when OK is pressed. The dialog records whether the screen is phone or tablet when it is
 * built. It closes itself when a configuration change flips that state. onDestroy clears the
 * listener.
 */
package app.keyword;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ScreenUtil;

public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Inserted into the confirmation message. It stays null when the dialog is built with the
     * no-argument or one-argument constructor.
     */
    public final String keyword;
    /**
     * Set in onCreateDialog. Each configuration change compares it with the fresh screen type.
     */
    public boolean isPhone;
    public ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirmed();
    }

    /**
     * Used when the framework recreates the fragment. Such an instance has neither a listener nor
     * a keyword.
     */
    public ConfirmDialog() {
        this(null, null);
    }

    @SuppressLint({"ValidFragment"})
    public ConfirmDialog(ConfirmListener confirmListener) {
        this(confirmListener, null);
    }

    @SuppressLint({"ValidFragment"})
    public ConfirmDialog(ConfirmListener confirmListener, String keyword) {
        this.listener = confirmListener;
        this.keyword = keyword;
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Dismiss when the screen switches between phone and tablet layout
        if (getActivity() != null && this.isPhone != (this.isPhone = ScreenUtil.isPhoneScreen(getActivity()))) {
            dismissAllowingStateLoss();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getResources().getString(R.string.keyword_delete_confirm, new Object[]{this.keyword}));
        builder.setPositiveButton(R.string.dialog_ok_label, this);
        builder.setNegativeButton(R.string.dialog_cancel_label, this);
        Dialog create = builder.create();
        create.setCancelable(true);
        create.show();
        this.isPhone = ScreenUtil.isPhoneScreen(getActivity());
        return create;
    }

    /**
     * Only OK acts here. Cancel goes to the default branch and does nothing beyond the dialog
     * closing.
     */
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                if (this.listener != null) {
                    this.listener.onConfirmed();
                    ToastUtil.showToast(getActivity(), R.string.keyword_deleted, Toast.LENGTH_SHORT);
                }
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                break;
            default:
                return;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        this.listener = null;
    }
}
