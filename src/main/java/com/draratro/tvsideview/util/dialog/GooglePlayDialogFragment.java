/*
 * Shows a confirmation dialog that sends the user to the app store, with its text and second
 * button chosen by DialogType. presentDialog packs the title and message resource ids and the type
 * name into the arguments bundle and adds the fragment through a transaction. onCreateDialog reads
 * them back: configureMessage builds the body, and the two button builders attach click listeners
 * that call back into this fragment. The Google Play button clears mStoreNotFound, tries to start
 * the store, and reports onPositive only if no ActivityNotFoundException set the flag again;
 * otherwise the listener gets onCancel.
 */
package com.draratro.tvsideview.util.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.phone.R;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.ConfirmDialog;

import com.draratro.tvsideview.util.ToastUtil;

import java.util.HashMap;

public class GooglePlayDialogFragment extends DialogFragment {

    /**
     * Details page for this app's own package; openMarketPage opens it for the TVS type.
     */
    public static final String MARKET_URL = "market://details?id=com.draratro.tvsideview.phone";

    /**
     * Argument keys; the dialog type is stored as the enum constant's name and restored with
     * valueOf.
     */
    public static final String ARG_TITLE_ID = "dialog:titleid";

    public static final String ARG_MESSAGE_ID = "dialog:messageid";

    public static final String ARG_DIALOG_TYPE = "dialog:dialogtype";

    /**
     * Decides the extra text around the message and the label and callback of the second button.
     */
    public enum DialogType {
        PLAYER_PLUGIN_WITHOUT_TRIAL,
        PLAYER_PLUGIN_WITH_TRIAL,
        PLAYER_PLUGIN_WITH_BUY_LATER,
        PLAYER_PLUGIN_AFTER_TRIAL,
        TVS,
    }
    public interface DialogListener {

        /**
         * 肯定ボタンが押されたときのコールバック
         */
        void onPositive();

        /**
         * 否定ボタンが押されたときのコールバック
         */
        void onNegative();

        /**
         * フラグメントがキャンセルされた時のコールバック
         */
        void onCancel();
    }

    /**
     * Set only through setListener or direct assignment, not through the arguments bundle; may be
     * null, so every caller checks it first.
     */
    public DialogListener mListener;

    /**
     * Reset by the positive click before each store launch and set when the launch throws; a true
     * value suppresses onPositive.
     */
    private boolean mStoreNotFound;

    /**
     * A title of 0 means no title, because configureMessage only sets a title greater than 0.
     */
    public static void presentDialog(FragmentActivity activity, int title, int msg, DialogType type, DialogListener listener) {
        GooglePlayDialogFragment frag = new GooglePlayDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, title);
        args.putInt(ARG_MESSAGE_ID, msg);
        args.putString(ARG_DIALOG_TYPE, type.name());
        frag.setArguments(args);
        frag.setCancelable(true);
        frag.setListener(listener);
        // Added with no container id and no tag, so the fragment lives only as a dialog.
        activity.getSupportFragmentManager().beginTransaction().add(frag, null).commit();
    }

    public static void showBuyLater(final FragmentActivity activity, int title, int msg, DialogListener listener) {
        presentDialog(activity, title, msg, DialogType.PLAYER_PLUGIN_WITH_BUY_LATER, listener);
    }

    /**
     * トライアルを考慮したメッセージを出す場合はこちら
     */
    public static void showWithTrial(final FragmentActivity activity, int title, int msg, DialogListener listener) {
        presentDialog(activity, title, msg, DialogType.PLAYER_PLUGIN_WITH_TRIAL, listener);
    }

    /**
     * トライアル部分を含めずにメッセージを出す場合はこちらのメソッドを呼び出す.
     */
    public static void showWithoutTrial(final FragmentActivity activity, int title, int msg, DialogListener listener) {
        presentDialog(activity, title, msg, DialogType.PLAYER_PLUGIN_WITHOUT_TRIAL, listener);
    }

    public static void showTvs(final FragmentActivity activity, int title, int msg, DialogListener listener) {
        presentDialog(activity, title, msg, DialogType.TVS, listener);
    }

    public static void showAfterTrial(final FragmentActivity activity, int title, int msg, DialogListener listener ) {
        presentDialog(activity, title, msg, DialogType.PLAYER_PLUGIN_AFTER_TRIAL, listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        Bundle aas = getArguments();
        // valueOf throws IllegalArgumentException for a name that is not a constant; presentDialog
        // always stores type.name(), so that round trip is exact.
        DialogType type = DialogType.valueOf(aas.getString(ARG_DIALOG_TYPE));
        configureMessage(dialog, type);
        addPositiveButton(dialog, type);
        addNegativeButton(dialog, type);
        // The Dialog returned by ConfirmDialog.show becomes this fragment's dialog.
        return dialog.show();
    }

    /**
     * Reached on back press or touch outside, since presentDialog makes the fragment cancelable.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * Opens the store's main screen through CATEGORY_APP_MARKET rather than a particular app page.
     */
    public void launchGooglePlay() {
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MARKET));
        } catch (ActivityNotFoundException e) {
            // The flag lets the positive click listener skip onPositive after this failure; the
            // listener hears onCancel instead.
            mStoreNotFound = true;
            ToastUtil.showToast(getActivity(), R.string.IDMR_CAUTION_NOT_FOUND_APPLICATION, 1);
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    /**
     * Opens MARKET_URL with ACTION_VIEW, which needs an app that handles market: URIs.
     */
    public void openMarketPage() {
        try {
            Uri uri = Uri.parse(GooglePlayDialogFragment.MARKET_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mStoreNotFound = true;
            ToastUtil.showToast(getActivity(), R.string.IDMR_CAUTION_NOT_FOUND_APPLICATION, 1);
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }


    public void addPositiveButton(ConfirmDialog dialog, DialogType type) {

        // The label is the same for every type; the listener chooses which page to open from the
        // type.
        dialog.setPositiveButton(R.string.IDMR_TEXT_COMMON_SERVICE_GOOGLE_PLAY_STRING, new GooglePlayPositiveClickListener(this, type));
    }

    /**
     * For example AFTER_TRIAL with IDMR_TEXT_MSG_BUY_PLAYER_PLUGIN gives the finish-trial text, a
     * blank line, the buy text, a newline and the more-info text, linked to the player plug-in
     * help URL.
     */
    public void configureMessage(ConfirmDialog dialog, DialogType type) {
        Bundle aas = getArguments();
        int title = aas.getInt(ARG_TITLE_ID);
        // getInt returns 0 when the key is absent, so a missing title also leaves the dialog
        // untitled.
        if (title > 0) {
            dialog.setTitle(title);
        }

        int message = aas.getInt(ARG_MESSAGE_ID);

        StringBuilder sb = new StringBuilder();
        // Maps link text to its URL; stays empty unless one of the three buy messages below is
        // used.
        HashMap<String, String> url = new HashMap<String, String>();

        if (DialogType.PLAYER_PLUGIN_AFTER_TRIAL == type) {
            sb.append(getString(R.string.IDMR_TEXT_MSG_FINISH_TRIAL_PLAY));
            sb.append("\n\n");
        }
        sb.append(getString(message));

        // Switches on the resource id with no default: only these three ids add the more-info line
        // and link.
        switch (message) {
            case R.string.IDMR_TEXT_MSG_BUY_PLAYER_PLUGIN :
            case R.string.IDMR_TEXT_MSG_BUY_PLAYER_PLUGIN_NASNE_DLF :
            case R.string.IDMR_TEXT_MSG_BUY_PLAYER_PLUGIN_TRANSFER :
                String more_info = getString(R.string.IDMR_TEXT_MORE_INFO);
                sb.append("\n");
                sb.append(more_info);
                url.put(more_info, HelpLinkAddress.getPlayerPluginHelpUrl());
        }

        // The trial note goes after the link line, so the link text stays in the middle of the
        // body.
        if (DialogType.PLAYER_PLUGIN_WITH_TRIAL == type) {
            sb.append("\n\n");
            sb.append(getString(R.string.IDMR_TEXT_MSG_TRIAL_PLAY));
        }

        dialog.setMessageWithLinks(sb.toString(), url);
    }

    /**
     * WITH_TRIAL and BUY_LATER give their own labels and report onNegative; WITHOUT_TRIAL,
     * AFTER_TRIAL and TVS fall to the cancel label and report onCancel.
     */
    public void addNegativeButton(ConfirmDialog dialog, DialogType type) {
        boolean cancelable = true;
        String message;
        switch(type) {
            case PLAYER_PLUGIN_WITH_TRIAL :
                message = getString(R.string.IDMR_TEXT_DO_TRIAL_PLAY);
                break;
            case PLAYER_PLUGIN_WITH_BUY_LATER :
                message = getString(R.string.IDMR_TEXT_BUY_LATER);
                break;
            case PLAYER_PLUGIN_WITHOUT_TRIAL :
            default:
                message = getString(R.string.IDMR_TEXT_COMMON_CANCEL_STRING);
                cancelable =false;
        }
        dialog.setNegativeButton(message, new GooglePlayNegativeClickListener(this, cancelable));
    }

    public static DialogListener getListener(GooglePlayDialogFragment dialog) {
        return dialog.mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getApplication();
    }


    /**
     * The Google Play button: the app's own market page for TVS, the store for the player
     * plug-in types; then onPositive if the store could be opened.
     */
    static class GooglePlayPositiveClickListener implements DialogInterface.OnClickListener {
        private final GooglePlayDialogFragment fragment;
        private final DialogType type;

        GooglePlayPositiveClickListener(GooglePlayDialogFragment fragment, DialogType type) {
            this.fragment = fragment;
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cleared first so that a failure from an earlier click cannot suppress onPositive
            // now.
            fragment.mStoreNotFound = false;
            if (type == DialogType.TVS) {
                fragment.openMarketPage();
            } else {
                fragment.launchGooglePlay();
            }
            // Works because startActivity throws ActivityNotFoundException synchronously, so the
            // flag is already set when this check runs.
            if (!fragment.mStoreNotFound && fragment.mListener != null) {
                fragment.mListener.onPositive();
            }
        }
    }

    /**
     * The second button: onNegative for the trial and buy-later choices (cancelable), onCancel for
     * the plain cancel button.
     */
    static class GooglePlayNegativeClickListener implements DialogInterface.OnClickListener {
        private final GooglePlayDialogFragment fragment;
        private final boolean cancelable;

        GooglePlayNegativeClickListener(GooglePlayDialogFragment fragment, boolean cancelable) {
            this.fragment = fragment;
            this.cancelable = cancelable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (fragment.mListener == null) {
                return;
            }
            // cancelable was set by addNegativeButton from the dialog type, not from the
            // fragment's own cancelable setting.
            if (cancelable) {
                fragment.mListener.onNegative();
            } else {
                fragment.mListener.onCancel();
            }
        }
    }
}
