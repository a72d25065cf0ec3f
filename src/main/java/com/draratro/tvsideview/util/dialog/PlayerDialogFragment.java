/*
 * Shows a player message dialog with up to three buttons and forwards each choice to a
 * PlayerDialogListener. Every static show method fills the same argument keys, using -1 for an
 * absent button or message id, sets the listener field and adds the fragment with a commit that
 * tolerates state loss. onCreateDialog reads those keys back: a title only when its id is
 * positive, and the message from a resource id or from text, with help links for certain messages.
 * It then adds one button per id that is not -1. Button clicks and cancels go to the matching
 * listener method.
 */
package com.draratro.tvsideview.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.draratro.beamly.R;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;

public class PlayerDialogFragment extends DialogFragment {

    /**
     * Argument keys: MESSAGE_ID_KEY holds -1 when the message is text stored under MESSAGE_KEY,
     * and each button key holds -1 when that button is left out.
     */
    private static final String TITLE_KEY = "dialog:titleid";
    private static final String MESSAGE_KEY = "dialog:message";
    private static final String MESSAGE_ID_KEY = "dialog:messageid";
    private static final String POSITIVE_KEY = "dialog:positive";
    private static final String NEUTRAL_KEY = "dialog:neutral";
    private static final String NEGATIVE_KEY = "dialog:negative";

    /**
     * onPositive, onNeutral and onNegative follow the three buttons; onCancel follows a cancel of
     * the dialog.
     */
    public static interface PlayerDialogListener {
        public void onPositive();
        public void onNeutral();
        public void onNegative();
        public void onCancel();
    }

    /**
     * Set only through setListener and not kept in the arguments; all callbacks check it for null.
     */
    PlayerDialogListener listener;

    public void setListener(PlayerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * No listener is set and all three button ids are -1, so the dialog shows no buttons and no
     * listener hears of a cancel.
     */
    public static void showMessageId(FragmentActivity activity, int id, boolean cancellable) {
        PlayerDialogFragment frag = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_KEY, id);
        args.putInt(POSITIVE_KEY, -1);
        args.putInt(NEUTRAL_KEY, -1);
        args.putInt(NEGATIVE_KEY, -1);
        frag.setArguments(args);
        // Whether the user can cancel is set on the fragment; DialogFragment applies it to the
        // dialog it shows.
        frag.setCancelable(cancellable);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        // A null tag, so each call adds a new fragment even while another one is shown.
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }

    /**
     * One positive button labelled okId; neutral and negative are -1.
     */
    public static void showMessageIdWithPositive(FragmentActivity activity, int id, int okId, PlayerDialogListener listener, boolean cancellable) {
        PlayerDialogFragment frag = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_KEY, id);
        args.putInt(POSITIVE_KEY, okId);
        args.putInt(NEUTRAL_KEY, -1);
        args.putInt(NEGATIVE_KEY, -1);
        frag.setArguments(args);
        frag.setCancelable(cancellable);
        frag.setListener(listener);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }

    /**
     * Positive okId and negative cancelId buttons; neutral is -1, so two buttons appear.
     */
    public static void showMessageIdWithPositiveNegative(FragmentActivity activity, int id, int okId, int cancelId, PlayerDialogListener listener, boolean cancellable) {
        PlayerDialogFragment frag = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_KEY, id);
        args.putInt(POSITIVE_KEY, okId);
        args.putInt(NEUTRAL_KEY, -1);
        args.putInt(NEGATIVE_KEY, cancelId);
        frag.setArguments(args);
        frag.setCancelable(cancellable);
        frag.setListener(listener);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }

    /**
     * The only factory that stores TITLE_KEY; the others leave it out, so getInt reads 0 and no
     * title is set.
     */
    public static void showTitledMessageId(FragmentActivity activity, int titleId, int id, int okId, int cancelId, PlayerDialogListener listener, boolean cancellable) {
        PlayerDialogFragment frag = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_KEY, titleId);
        args.putInt(MESSAGE_ID_KEY, id);
        args.putInt(POSITIVE_KEY, okId);
        args.putInt(NEUTRAL_KEY, -1);
        args.putInt(NEGATIVE_KEY, cancelId);
        frag.setArguments(args);
        frag.setCancelable(cancellable);
        frag.setListener(listener);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }


    /**
     * All three buttons, with bookmarkId labelling the neutral one.
     */
    public static void showMessageIdWithAllButtons(FragmentActivity activity, int id, int okId, int bookmarkId, int cancelId, PlayerDialogListener listener, boolean cancellable) {
        PlayerDialogFragment frag = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_KEY, id);
        args.putInt(POSITIVE_KEY, okId);
        args.putInt(NEUTRAL_KEY, bookmarkId);
        args.putInt(NEGATIVE_KEY, cancelId);
        frag.setArguments(args);
        frag.setCancelable(cancellable);
        frag.setListener(listener);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }

    /**
     * Text message: MESSAGE_ID_KEY is -1, which makes onCreateDialog read MESSAGE_KEY instead of a
     * resource id.
     */
    public static void showMessageTextWithAllButtons(FragmentActivity activity, String msg, int okId, int bookmarkId, int cancelId, PlayerDialogListener listener, boolean cancellable) {
        PlayerDialogFragment frag = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, msg);
        args.putInt(MESSAGE_ID_KEY, -1);
        args.putInt(POSITIVE_KEY, okId);
        args.putInt(NEUTRAL_KEY, bookmarkId);
        args.putInt(NEGATIVE_KEY, cancelId);
        frag.setArguments(args);
        frag.setCancelable(cancellable);
        frag.setListener(listener);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }


    /**
     * Text message with positive and negative buttons; neutral is -1.
     */
    public static void showMessageTextWithPositiveNegative(FragmentActivity activity, String msg, int okId, int cancelId, PlayerDialogListener listener, boolean cancellable) {
        PlayerDialogFragment frag = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, msg);
        args.putInt(MESSAGE_ID_KEY, -1);
        args.putInt(POSITIVE_KEY, okId);
        args.putInt(NEUTRAL_KEY, -1);
        args.putInt(NEGATIVE_KEY, cancelId);
        frag.setArguments(args);
        frag.setCancelable(cancellable);
        frag.setListener(listener);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }

    /**
     * Text message with only a positive button.
     */
    public static void showMessageTextWithPositive(FragmentActivity activity, String msg, int okId, PlayerDialogListener listener, boolean cancellable) {
        PlayerDialogFragment frag = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, msg);
        args.putInt(MESSAGE_ID_KEY, -1);
        args.putInt(POSITIVE_KEY, okId);
        args.putInt(NEUTRAL_KEY, -1);
        args.putInt(NEGATIVE_KEY, -1);
        frag.setArguments(args);
        frag.setCancelable(cancellable);
        frag.setListener(listener);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DetailedAlertDialogBuilder builder = new DetailedAlertDialogBuilder(getActivity());

        // A missing title key reads as 0; only ids above 0 set a title.
        int title = getArguments().getInt(TITLE_KEY);
        if (title > 0) {
            builder.setTitle(title);
        }

        int messageId = getArguments().getInt(MESSAGE_ID_KEY);
        // Read in both paths but used only when messageId is -1.
        String message = getArguments().getString(MESSAGE_KEY);

        // Text path: text equal to the transfer-root error string gets the transfer-root help
        // link, and any other text is set as is. For example, "Network error" with messageId -1
        // does not match and is shown plainly.
        if(-1 == messageId) {
            // Compares against the resolved resource string, so the match follows the text of the
            // current locale.
            if(getActivity().getResources().getString(R.string.IDMR_TEXT_ERRMSG_TRANSFER_ROOT).equals(message)) {
                builder.setLinkMessage(message, HelpLinkAddress.getTransferRootHelpUrl());
            } else {
                builder.setMessage(getArguments().getString(MESSAGE_KEY));
            }
        } else {
            // Resource path: the player-plugin and transfer-root message ids get their help links,
            // and every other id is set directly.
            if (messageId == R.string.IDMR_TEXT_MSG_BUY_PLAYER_PLUGIN) {
                builder.setLinkMessage(messageId, HelpLinkAddress.getPlayerPluginHelpUrl());
            } else if (messageId == R.string.IDMR_TEXT_ERRMSG_TRANSFER_ROOT) {
                builder.setLinkMessage(messageId, HelpLinkAddress.getTransferRootHelpUrl());
            } else {
                builder.setMessage(messageId);
            }
        }

        // A button key stored as -1 skips that button. For showMessageIdWithPositive, positive
        // holds okId while neutral and negative are -1, so exactly one button is added.
        int positive = getArguments().getInt(POSITIVE_KEY);
        if (positive != -1) {
            builder.setPositiveButton(positive, new PositiveClickListener(this));
        }

        int neutral = getArguments().getInt(NEUTRAL_KEY);
        if (neutral != -1) {
            builder.setNeutralButton(neutral, new NeutralClickListener(this));
        }

        int negative = getArguments().getInt(NEGATIVE_KEY);
        if (negative != -1) {
            builder.setNegativeButton(negative, new NegativeClickListener(this));
        }

        // The builder already shows the dialog; DialogCancelListener then routes its cancels to
        // listener.onCancel.
        AlertDialog dialog = builder.show();
        dialog.setOnCancelListener(new DialogCancelListener(this));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener hears of the cancel after the base class has processed it.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Each button listener only forwards to the matching listener method and does nothing when no
     * listener is set.
     */
    private static class PositiveClickListener implements DialogInterface.OnClickListener {
        private final PlayerDialogFragment fragment;

        PositiveClickListener(PlayerDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // AlertDialog closes the dialog on a button click by itself, whether or not a listener
            // is set.
            if (fragment.listener != null) {
                fragment.listener.onPositive();
            }
        }
    }

    private static class NeutralClickListener implements DialogInterface.OnClickListener {
        private final PlayerDialogFragment fragment;

        NeutralClickListener(PlayerDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (fragment.listener != null) {
                fragment.listener.onNeutral();
            }
        }
    }

    private static class NegativeClickListener implements DialogInterface.OnClickListener {
        private final PlayerDialogFragment fragment;

        NegativeClickListener(PlayerDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (fragment.listener != null) {
                fragment.listener.onNegative();
            }
        }
    }

    /**
     * Forwards a cancel of the dialog straight to listener.onCancel, without going through the
     * fragment's onCancel.
     */
    private static class DialogCancelListener implements DialogInterface.OnCancelListener {
        private final PlayerDialogFragment fragment;

        DialogCancelListener(PlayerDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (fragment.listener != null) {
                fragment.listener.onCancel();
            }
        }
    }
}
