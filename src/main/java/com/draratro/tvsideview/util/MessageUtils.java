/*
 * Shows messages as MessageDialogFragment dialogs or as toasts. Message sources (a string, a
 * resource id, or a message plus module and error code) end either in showMessageWithCallback for
 * a single OK dialog or in showCallbackDialog for a two-button dialog that carries a CANCEL
 * resource. Both adapt the two-method DialogCallback to the fragment's four-method ButtonListener
 * and ignore neutral and cancel events. The toast helpers resolve a string and end in showToast. A
 * null activity or context makes every entry point return without doing anything.
 */
package com.draratro.tvsideview.util;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.dialog.HelpMessageDialogFragment;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;

public class MessageUtils {

    /**
     * Display a dialog to the user with a message string and an OK button.
     *
     * @param activity The FragmentActivity to host the FragmentDialog to get the FragmentManager.
     * @param messageResId The message to display.
     */
    public static void showMessageResource(FragmentActivity activity, int messageResId) {
        if (activity == null) {
            return;
        }
        // Resolves the resource here so the dialog receives plain text; no callback is attached.
        String message = activity.getString(messageResId);
        showMessageWithCallback(activity, message, null);
    }

    /**
     * Display a dialog to the user with a message string and an OK button.
     *
     * @param activity The FragmentActivity to host the FragmentDialog to get the FragmentManager.
     * @param message The message to display.
     */
    public static void showMessage(FragmentActivity activity, String message) {
        if (activity == null) {
            return;
        }
        showMessageWithCallback(activity, message, null);
    }

    /**
     * Passes the caution string in the slot that other callers fill with OK, makes the dialog
     * non-cancelable, and relies on showCallbackDialog for the null check.
     */
    public static void showConfirmDialog(FragmentActivity activity, String message, final DialogCallback callback) {
        showCallbackDialog(activity, message, R.string.COMMON_305_TITLE_CAUTION, callback, false);
    }

    /**
     * Appends the POPUP_CONTENTS_DXX line, with moduleCode and errorCode joined by an underscore,
     * which is the same text DialogUtils.buildErrorMessage produces. The dialog is shown with no
     * callback.
     */
    public static void showMessageWithCode(FragmentActivity activity, String message, String moduleCode,
            int errorCode) {
        if (activity == null) {
            return;
        }
        String codeString = activity.getString(R.string.POPUP_CONTENTS_DXX, moduleCode + "_" + errorCode);
        String formatedMessage = message + "\n" + codeString;

        showMessageWithCallback(activity, formatedMessage, null);
    }

    /**
     * Builds the same code-suffixed text as showMessageWithCode, but here the callback receives
     * the button events.
     */
    public static void showMessageWithCodeAndCallback(FragmentActivity activity, String message, String moduleCode,
            int errorCode, final DialogCallback callback) {
        if (activity == null) {
            return;
        }
        String codeString = activity.getString(R.string.POPUP_CONTENTS_DXX, moduleCode + "_" + errorCode);
        String formatedMessage = message + "\n" + codeString;

        showMessageWithCallback(activity, formatedMessage, callback);
    }

    /**
     * Shows the no-service help text through HelpMessageDialogFragment with a listener that
     * ignores every button.
     */
    public static void showEmptyDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        HelpMessageDialogFragment.showResourceMessage(activity, R.string.EPG_101_NO_SERVICE_TAP, new MessageDialogFragment.ButtonListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onNeutral() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static void showToastResource(Context context, int messageId) {
        if (context == null) {
            return;
        }
        String message = context.getString(messageId);

        showToast(context, message);
    }

    /**
     * msg1 fills the first format argument of the string resource.
     */
    public static void showToastFormatted(Context context, int messageId, String msg1) {
        if (context == null) {
            return;
        }
        String message = context.getString(messageId, msg1);

        showToast(context, message);
    }

    /**
     * Every toast in this class ends here and is shown with LENGTH_LONG.
     */
    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        ToastUtil.showToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * The dialog is always non-cancelable. A null callback is allowed, and only positive and
     * negative presses reach it.
     */
    public static void showMessageWithCallback(FragmentActivity activity, String message, final DialogCallback callback) {
        if (activity == null) {
            return;
        }

        MessageDialogFragment.showTextWithPositive(
                activity,
                message,
                R.string.OK,
                new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onPositive() {
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                false);
    }

    /**
     * Resource variant of showMessageWithCallback: one OK button and not cancelable.
     */
    public static void showMessageResourceWithCallback(FragmentActivity activity, int messageId, final DialogCallback callback) {
        if (activity == null) {
            return;
        }
        String message = activity.getString(messageId);

        showMessageWithCallback(activity, message, callback);
    }

    /**
     * Unlike showMessageResourceWithCallback, this passes the OK and CANCEL resources to the
     * two-button dialog and makes it non-cancelable.
     */
    public static void showResourceDialog(FragmentActivity activity, int messageId, final DialogCallback callback) {
        if (activity == null) {
            return;
        }
        String message = activity.getString(messageId);

        showCallbackDialog(activity, message, R.string.OK, callback, false);
    }

    /**
     * Same as showResourceDialog, but the caller chooses whether the dialog is cancelable.
     */
    public static void showResourceDialogWithOption(FragmentActivity activity, int messageId, final DialogCallback callback, boolean isCancelable) {
        if (activity == null) {
            return;
        }
        String message = activity.getString(messageId);

        showCallbackDialog(activity, message, R.string.OK, callback, isCancelable);
    }

    /**
     * String variant of showResourceDialog; a null activity is handled in showCallbackDialog.
     */
    public static void showStringDialog(final FragmentActivity activity, String message, final DialogCallback callback) {
        showCallbackDialog(activity, message, R.string.OK, callback, false);
    }

    public static void showStringDialogWithOption(final FragmentActivity activity, String message, final DialogCallback callback, boolean isCancelable) {
        showCallbackDialog(activity, message, R.string.OK, callback, isCancelable);
    }

    /**
     * titleId goes to the fragment ahead of the CANCEL resource, and callers pass either OK or the
     * caution string here. callback may be null.
     */
    public static void showCallbackDialog(final FragmentActivity activity, String message, int titleId,
            final DialogCallback callback, boolean isCancelable) {
        if (activity == null) {
            return;
        }

        MessageDialogFragment.showTextWithPositiveNegative(
                activity,
                message,
                titleId,
                R.string.CANCEL,
                new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onPositive() {
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                isCancelable);
    }

    /**
     * Only positive and negative presses are delivered; the adapters in this class drop neutral
     * and cancel events.
     */
    public interface DialogCallback {
        void onPositive();

        void onNegative();
    }
}
