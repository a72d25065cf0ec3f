/*
 * Shows a message with an OK button, made into a help link when a help URL is set. It reports OK
 * as onPositive and a cancel as onNegative on a PlayerDialogListener. The public show methods
 * resolve the help URL from the message id or a register help type, then call
 * showMessageWithHelpUrl. That method stores the message in the arguments but the listener and URL
 * in static fields. Those fields are shared by every instance, so the latest show call decides the
 * URL and listener of any shown instance.
 */
package com.draratro.tvsideview.util.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.draratro.beamly.R;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;

public class RecorderFAQDialogFragment extends DialogFragment {

    private static final String MESSAGE_KEY = "dialog:message";

    static PlayerDialogFragment.PlayerDialogListener listener;
    private static String helpUrl;

    /**
     * Resolves the string resource to text first, so every path stores plain text under
     * MESSAGE_KEY.
     */
    private static void showMessageIdWithHelpUrl(FragmentActivity activity, int id, PlayerDialogFragment.PlayerDialogListener listener, String url) {
        showMessageWithHelpUrl(activity, activity.getString(id), listener, url);
    }

    private static void showMessageWithHelpUrl(FragmentActivity activity, String msg, PlayerDialogFragment.PlayerDialogListener listener, String url) {
        RecorderFAQDialogFragment frag = new RecorderFAQDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, msg);
        frag.setArguments(args);
        frag.setCancelable(true);
        RecorderFAQDialogFragment.listener = listener;
        helpUrl = url;

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }

    public static void showMessageId(FragmentActivity activity, int id, PlayerDialogFragment.PlayerDialogListener listener) {
        // Only the watch-stream error id gets a help URL; any other id passes null and is shown as
        // plain text.
        if (id == R.string.IDMR_TEXT_ERRMSG_WATCH_STREAM) {
            showMessageIdWithHelpUrl(activity, id, listener, HelpLinkAddress.getWatchStreamHelpUrl());
        } else {
            showMessageIdWithHelpUrl(activity, id, listener, (String) null);
        }
    }

    /**
     * Always passes a URL from HelpLinkAddress; if that URL is null or empty, onCreateDialog falls
     * back to plain text.
     */
    public static void showMessageIdWithHelpType(FragmentActivity activity, int id, PlayerDialogFragment.PlayerDialogListener listener, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType type) {
        showMessageIdWithHelpUrl(activity, id, listener, HelpLinkAddress.getRemoteRegisterHelpUrl(type));
    }

    public static void showMessageWithHelpType(FragmentActivity activity, String msg, PlayerDialogFragment.PlayerDialogListener listener, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType type) {
        showMessageWithHelpUrl(activity, msg, listener, HelpLinkAddress.getRemoteRegisterHelpUrl(type));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DetailedAlertDialogBuilder builder = new DetailedAlertDialogBuilder(getActivity());

        String message = getArguments().getString(MESSAGE_KEY);
        // A null message leaves the dialog without a message, and a null or empty helpUrl gives
        // plain text instead of a link.
        if (message != null) {
            if (!TextUtils.isEmpty(helpUrl)) {
                builder.setLinkMessage(message, helpUrl);
            } else {
                builder.setMessage(message);
            }
        }

        // OK only notifies the listener; AlertDialog closes the dialog on a button click by
        // itself.
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new HelpOkClickListener(this));
        return builder.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reports a cancel as onNegative; no other path here calls onNegative.
        if (listener != null) {
            listener.onNegative();
        }
    }

    private static class HelpOkClickListener implements DialogInterface.OnClickListener {
        private final RecorderFAQDialogFragment fragment;

        HelpOkClickListener(RecorderFAQDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onPositive();
            }
        }
    }
}
