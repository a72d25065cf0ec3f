/*
 * Shows a one-button dialog whose message can carry a help link. The static show methods store the
 * listener and link in static fields, then add the fragment. onCreateDialog later reads the
 * message from the arguments and the link from the static field, so a second show call before the
 * first dialog builds replaces both. The positive button reports onPositive, and cancelling
 * reports onNegative.
 */
package com.draratro.tvsideview.util.dialog;

import app.dialog.ConfirmDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.help.HelpLinkAddress.RecorderRemoteRegisterHelpUrlType;

public class HelpMessageDialogFragment extends DialogFragment {

    public static final String KEY_MESSAGE = "dialog:message";

    /**
     * Shared by every instance and overwritten on each showMessage call. Only the message travels
     * in the fragment arguments; the listener and the link do not.
     */
    public static MessageDialogFragment.ButtonListener listener;
    public static String helpLink;

    public static MessageDialogFragment.ButtonListener getListener() {
        return listener;
    }

    public static void showStringResource(FragmentActivity activity, int messageId,
            MessageDialogFragment.ButtonListener listener, String url) {
        String message = activity.getString(messageId);
        showMessage(activity, message, listener, url);
    }

    /**
     * Dialogを表示します。
     */
    public static void showMessage(FragmentActivity activity,
            String message, MessageDialogFragment.ButtonListener listener, String url) {

        HelpMessageDialogFragment fragment = new HelpMessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);

        fragment.setArguments(bundle);
        fragment.setCancelable(true);

        HelpMessageDialogFragment.listener = listener;
        helpLink = url;

        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state. The transaction may then be lost if that state is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, null).commitAllowingStateLoss();
    }

    public static void showRegisterError(FragmentActivity activity, int messageId,
            MessageDialogFragment.ButtonListener listener, RecorderRemoteRegisterHelpUrlType helpUrlType) {
        String helpUrl = HelpLinkAddress.getRemoteRegisterHelpUrl(helpUrlType);
        showStringResource(activity, messageId, listener, helpUrl);
    }

    public static void showRegisterErrorText(FragmentActivity activity, String message,
            MessageDialogFragment.ButtonListener listener, RecorderRemoteRegisterHelpUrlType helpUrlType) {
        String helpUrl = HelpLinkAddress.getRemoteRegisterHelpUrl(helpUrlType);
        showMessage(activity, message, listener, helpUrl);
    }

    /**
     * HelpMessageDiglogのLink挿入版。LinkTextに関しては特定のメッセージのみResourceIdをhelpLinkの条件とし、その他の場合はnullとしています。
     */
    public static void showResourceMessage(FragmentActivity activity, int messageId, MessageDialogFragment.ButtonListener handler) {

        // Only this one message resource gets the recorder FAQ link. Every other id sets helpLink
        // to null, so a link left over from an earlier call is not shown.
        if (messageId == R.string.DIGI_r2_612_0001) {
            //messageidがこの文字の場合はLinkをはる
            helpLink = HelpLinkAddress.getRecorderFaqUrl();
            showStringResource(activity, messageId, handler, helpLink);
        }
        else {
            helpLink = null;
            showStringResource(activity, messageId, handler, helpLink);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This dialog has no negative button, so cancelling by the back key or by touching outside
        // is reported through onNegative, not onCancel.
        if (listener != null) {
            listener.onNegative();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ConfirmDialog builder = new ConfirmDialog(getActivity());
        String message = getArguments().getString(KEY_MESSAGE);

        if (message != null) {
            // A null or empty link falls back to a plain message. With a null message, neither
            // setter is called.
            if (!TextUtils.isEmpty(helpLink)) {

                builder.setLinkMessage(message, helpLink);
            } else {
                builder.setMessage(message);
            }
        }

        builder.setPositiveButton(R.string.STRD_WORDS_0028, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getListener() != null) {
                    getListener().onPositive();
                }
            }
        });

        return builder.show();
    }

}
