/*
 * Shows a cancelable alert whose message is a string resource id passed in the fragment arguments,
 * with a single OK button, and calls an optional callback once when the dialog is dismissed.
 */
package app.ui.devices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.draratro.tvsideview.R;

public class ErrorDialogFragment extends DialogFragment {
    public static final String MSG_ID_ARG = "msg_id";
    /**
     * Not stored in the arguments, so after the fragment is recreated it stays null until
     * setListener is called again.
     */
    public DismissCallback listener;

    /**
     * Puts the id into the arguments bundle rather than a field, so onCreateDialog can read it
     * even when the framework recreates the fragment.
     */
    public static ErrorDialogFragment newInstance(int msgId) {
        ErrorDialogFragment f = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MSG_ID_ARG, msgId);
        f.setArguments(args);
        return f;
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Precondition: the fragment was built through newInstance, which stores the id under
        // MSG_ID_ARG.
        int messageId = getArguments().getInt(MSG_ID_ARG);

        // The OK button has a null click listener, so pressing it only closes the dialog and
        // reaches onDismiss.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(messageId))
                .setPositiveButton(R.string.dialog_ok_label, null)
                .setCancelable(true)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
            // Cleared after firing so each registered callback runs at most once.
            listener = null;
        }
    }

    public interface DismissCallback {
        void onDismissed();
    }
}
