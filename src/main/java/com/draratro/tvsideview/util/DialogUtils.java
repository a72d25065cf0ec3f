/*
 * Builds error text with a module and error-code suffix and shows it in a MessageDialogFragment,
 * either with a single OK button or with an open-settings button and a help link. Each dialog gets
 * an anonymous ButtonListener that forwards every button event to the caller's listener when one
 * is given, so passing null is allowed. showErrorWithCode and showMessage both end in
 * showMessageDialog.
 */
package com.draratro.tvsideview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;

public class DialogUtils {

    /**
     * Appends a second line from the POPUP_CONTENTS_DXX format string, filled with moduleCode and
     * errorCode joined by an underscore; module "AB" with code 12 fills in "AB_12".
     */
    public static String buildErrorMessage(Context context, String message, String moduleCode, int errorCode) {
        return message + "\n" + context.getString(R.string.POPUP_CONTENTS_DXX, moduleCode + "_" + errorCode);
    }

    /**
     * Every callback, including neutral and cancel, reaches the listener. isCancelable is handed
     * to the fragment unchanged.
     */
    public static void showMessageDialog(final FragmentActivity activity, String message,
            final MessageDialogFragment.ButtonListener listener, boolean isCancelable) {
        MessageDialogFragment.showTextWithPositive(
                activity,
                message,
                R.string.OK,
                new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onPositive() {
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }

                    @Override
                    public void onNeutral() {
                        if (listener != null) {
                            listener.onNeutral();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                },
                isCancelable);
    }

    public static void showErrorWithCode(FragmentActivity activity, String message, String moduleCode,
            int errorCode, boolean isCancelable) {
        showMessage(activity, buildErrorMessage(activity, message, moduleCode, errorCode), isCancelable);
    }

    /**
     * Shows the message with no listener, so no button press reaches caller code.
     */
    public static void showMessage(FragmentActivity activity, String message, boolean isCancelable) {
        showMessageDialog(activity, message, null, isCancelable);
    }

    /**
     * Uses the error title and the OPEN_SETTINGS label, and passes cancelability through
     * unchanged.
     */
    public static void showSettingsDialog(final FragmentActivity activity, String message, String helpUrl,
            final MessageDialogFragment.ButtonListener listener, boolean isCancelable) {
        MessageDialogFragment.showTextWithHelpLink(
                activity,
                message,
                R.string.POPUP_TITLE_ERROR,
                R.string.OPEN_SETTINGS,
                helpUrl,
                new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onPositive() {
                        // The positive button first opens this app's system details screen,
                        // addressed by a package: URI built from the activity's package name, and
                        // only then notifies the listener.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);

                        if (listener != null) {
                            listener.onPositive();
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }

                    @Override
                    public void onNeutral() {
                        if (listener != null) {
                            listener.onNeutral();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                },
                isCancelable);
    }
}
