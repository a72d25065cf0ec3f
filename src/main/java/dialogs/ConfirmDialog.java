/*
 * Shows a fixed confirm prompt with finish and cancel buttons and passes button presses and back
 * presses to a ConfirmListener. Each show call makes a new helper instance, which keeps the dialog
 * and the back callback in fields so that callbacks built before the dialog exists can reach it
 * later. On API 33 (TIRAMISU) and above, back is handled by an OnBackInvokedCallback registered on
 * the dialog; below that, by a key listener.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.draratro.tvsideview.R;

public class ConfirmDialog {

    private final Activity activity;
    private final ConfirmListener listener;

    private Dialog dialog;
    private OnBackInvokedCallback backCallback;

    private ConfirmDialog(Activity activity, ConfirmListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onPositive();

        void onNegative();

        void onDismissed();
    }

    /**
     * A null activity throws IllegalArgumentException; listener is stored as given.
     */
    public static Dialog show(Activity activity, ConfirmListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("Null Activity is not allowed");
        }
        ConfirmDialog helper = new ConfirmDialog(activity, listener);
        return helper.buildDialog();
    }

    private Dialog buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.pref_channels_list_prompt_common);
        builder.setMessage(R.string.msg_dtv_jp_channel_cancellation);

        // Set positive and negative button labels
        builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositive();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegative();
            }
        });

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    // The callback can fire only after registration, which follows creation, so
                    // dialog is set by then. It unregisters itself before dismissing, then reports
                    // onDismissed.
                    if (dialog != null) {
                        dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                        dialog.dismiss();
                    }
                    listener.onDismissed();
                }
            };
            // Any dismiss, including the one after a button press, unregisters the callback so it
            // does not remain on the dialog's dispatcher.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog != null) {
                        dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
                    }
                }
            });
        } else {
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key-up of back is handled, so one press reports onDismissed once.
                    // Returning true consumes the event, so the dialog's default cancel does not
                    // also run.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        listener.onDismissed();
                        return true;
                    }
                    return false;
                }
            });
        }

        dialog = builder.create();
        dialog.setCancelable(true);
        // Touches outside do nothing, leaving the two buttons and back as the only ways out.
        dialog.setCanceledOnTouchOutside(false);

        // Register the system back-button press callback
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // Registration follows create because the dispatcher belongs to the created dialog.
            // backCallback was built earlier so the dismiss listener could reference it.
            dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
        }

        dialog.show();
        return dialog;
    }

}
