/*
 * Shows a cancelable one-button message and reports the outcome to an optional Callback.
 * showMessage stores the text in the arguments, attaches the callback directly to the instance and
 * adds the fragment without a tag. OK calls onConfirm and a cancel calls onCancel.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;

public class MessageDialogFragment extends DialogFragment {
    public static final String ARG_MESSAGE = "dialog:message";
    public Callback callback;

    /**
     * Receives the OK press as onConfirm and a cancel as onCancel.
     */
    public interface Callback {

        public abstract void onConfirm();

        public abstract void onCancel();

    }

    public static void showMessage(FragmentActivity activity, String message, Callback callback) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(true);
        fragment.setCallback(callback);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit would throw.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, null)
                .commitAllowingStateLoss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ConfirmDialog serves only as a plain builder here; none of its link setters are called.
        AlertDialog.Builder builder = new ConfirmDialog(getActivity());
        Bundle bundle = getArguments();
        builder.setMessage(bundle.getString(ARG_MESSAGE));
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        Dialog result = builder.show();
        // Touches outside do not dismiss the dialog, but the back key still cancels it because the
        // fragment is cancelable.
        result.setCanceledOnTouchOutside(false);
        result.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }

            }
        });
        return result;
    }
}
