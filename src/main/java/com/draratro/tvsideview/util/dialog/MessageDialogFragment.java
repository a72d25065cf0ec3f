/*
 * Builds a dialog with a message, an optional title and up to three buttons, all given as string
 * resource ids. Each static show method packs its choices into the fragment arguments, using -1
 * for an absent button or a missing message id. It then attaches the ButtonListener to the new
 * instance and adds the fragment with commitAllowingStateLoss. onCreateDialog unpacks the
 * arguments, picks a text or resource message and adds a help link when one is given or when the
 * message is DIGI_en_244_0001. It then wires each present button to the matching listener method.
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

public class MessageDialogFragment extends DialogFragment {


    /**
     * Argument keys shared by the show methods and onCreateDialog. Every show method writes the
     * message id and the three button ids. Only the text variants write KEY_MESSAGE, only
     * showTitled writes KEY_TITLE_ID, and only showTextWithHelpLink writes KEY_HELP_LINK.
     */
    public static final String KEY_MESSAGE_ID = "dialog:messageid";
    public static final String KEY_TITLE_ID = "dialog:titleid";
    public static final String KEY_MESSAGE = "dialog:message";
    public static final String KEY_POSITIVE = "dialog:positive";
    public static final String KEY_NEUTRAL = "dialog:neutral";
    public static final String KEY_NEGATIVE = "dialog:negative";
    public static final String KEY_HELP_LINK = "dialog:helplink";

    /**
     * Which callbacks can fire depends on which buttons the chosen show method creates; onCancel
     * fires when the dialog is cancelled.
     */
    public interface ButtonListener {
        void onPositive();
        void onNegative();
        void onNeutral();
        void onCancel();
    }

    /**
     * Set by setListener after construction and not stored in the arguments. Every callback below
     * checks it for null, and showMessage never sets it.
     */
    public ButtonListener listener;

    public static ButtonListener getListener(MessageDialogFragment fragment) {
        return fragment.listener;
    }

    /**
     * ボタンを3つもつダイアログを表示します。
     *
     * @param activity
     *            　活動中のActivity
     * @param messageId
     *            メッセージをもつStringResourceID
     * @param positiveId
     *            ポジティブButtonのStringResourceID
     * @param neutralId
     *            ニュートラルButtonのStringResourceID
     * @param negativeId
     *            ネガィブButtonのStringResourceID
     * @param handler
     *           　ListenerをもつClass
     * @param isPositive
     *            キャンセル可能かどうか
     */
    public static void show(FragmentActivity activity, int messageId,
            int positiveId, int neutralId, int negativeId,
            ButtonListener handler, boolean isPositive) {
        // The flag named isPositive is passed to setCancelable. When it is false, the back key and
        // touches outside do not dismiss the dialog.
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MESSAGE_ID, messageId);
        bundle.putInt(KEY_POSITIVE, positiveId);
        bundle.putInt(KEY_NEUTRAL, neutralId);
        bundle.putInt(KEY_NEGATIVE, negativeId);

        fragment.setArguments(bundle);
        fragment.setCancelable(isPositive);
        fragment.setListener(handler);
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * ポジティブButton/ネガィブButtonをもつダイアログを表示します。
     *
     * @param activity
     *            　活動中のActivity
     * @param messageId
     *            メッセージをもつStringResourceID
     * @param positiveId
     *            ポジティブButtonをもつStringResourceID
     * @param negativeId
     *            ネガィブButtonをもつStringResourceID
     * @param listener
     *            　ButtonListenerをもつClass
     * @param isPositive
     *            キャンセル可能かどうか
     */
    public static void showWithPositiveNegative(FragmentActivity activity, int messageId,
            int positiveId, int negativeId, ButtonListener listener, boolean isPositive) {

        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MESSAGE_ID, messageId);
        bundle.putInt(KEY_POSITIVE, positiveId);
        // -1 tells onCreateDialog to add no neutral button, leaving only positive and negative.
        bundle.putInt(KEY_NEUTRAL, -1);
        bundle.putInt(KEY_NEGATIVE, negativeId);

        fragment.setArguments(bundle);
        fragment.setCancelable(isPositive);
        fragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * はいButtonをもつダイアログを表示します。
     *
     * @param activity
     *　活動中のActivity
     * @param messageId
     *  メッセージをもつStringResourceID
     * @param positiveId
     *  ポジティブButtonをもつStringResourceID
     * @param listener
     *  ButtonListenerをもつClass
     * @param isPositive
     *  キャンセル可能かどうか
     *        */
    public static void showWithPositive(FragmentActivity activity, int messageId,int positiveId, ButtonListener listener, boolean isPositive) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MESSAGE_ID, messageId);
        bundle.putInt(KEY_POSITIVE, positiveId);
        // Both neutral and negative are -1, so only the positive button is added.
        bundle.putInt(KEY_NEUTRAL, -1);
        bundle.putInt(KEY_NEGATIVE, -1);

        fragment.setArguments(bundle);
        fragment.setCancelable(isPositive);
        fragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static void showMessage(FragmentActivity activity, int messageId,
            boolean isPositive) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MESSAGE_ID, messageId);
        // All three button ids are -1, so onCreateDialog adds no button. No listener is attached,
        // so cancelling reports nothing.
        bundle.putInt(KEY_POSITIVE, -1);
        bundle.putInt(KEY_NEUTRAL, -1);
        bundle.putInt(KEY_NEGATIVE, -1);

        fragment.setArguments(bundle);
        fragment.setCancelable(isPositive);
        activity.getSupportFragmentManager().beginTransaction()
        .add(fragment, null).commitAllowingStateLoss();
    }

    public static void showTextWithButtons(FragmentActivity activity, String message,
            int positiveId, int neutralId, int negativeId,
            ButtonListener handler, boolean isPositive) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);
        // The message id is set to -1 so that onCreateDialog takes the text branch and reads
        // KEY_MESSAGE instead of a resource.
        bundle.putInt(KEY_MESSAGE_ID, -1);
        bundle.putInt(KEY_POSITIVE, positiveId);
        bundle.putInt(KEY_NEUTRAL, neutralId);
        bundle.putInt(KEY_NEGATIVE, negativeId);

        fragment.setArguments(bundle);
        fragment.setCancelable(isPositive);
        fragment.setListener(handler);
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, null).commitAllowingStateLoss();
    }

    public static void showTextWithPositiveNegative(FragmentActivity activity,
            String message, int positiveId, int negativeId,
            ButtonListener listener, boolean isPositive) {
        // Delegates with a null help link, which onCreateDialog treats the same as no link.
        showTextWithHelpLink(activity, message, positiveId, negativeId, null, listener, isPositive);
    }

    public static void showTextWithHelpLink(FragmentActivity activity,
        String message, int positiveId, int negativeId, String helpLink,
        ButtonListener listener, boolean isPositive) {

        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);
        bundle.putInt(KEY_MESSAGE_ID, -1);
        bundle.putInt(KEY_POSITIVE, positiveId);
        bundle.putInt(KEY_NEUTRAL, -1);
        bundle.putInt(KEY_NEGATIVE, negativeId);
        // A null or empty link is ignored when the dialog is built, falling back to the FAQ check
        // or a plain message.
        bundle.putString(KEY_HELP_LINK, helpLink);

        fragment.setArguments(bundle);
        fragment.setCancelable(isPositive);
        fragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction()
          .add(fragment, null).commitAllowingStateLoss();
    }

    public static void showTextWithPositive(FragmentActivity activity,
            String message, int positiveId, ButtonListener listener, boolean isPositive) {
        // Passing -1 as the negative id leaves only the positive button.
        showTextWithHelpLink(activity, message, positiveId, -1, null, listener, isPositive);
    }

    public static void showTitled(final FragmentActivity activity, int titleId, int messageId,
                                  int positiveId, int negativeId, ButtonListener listener, boolean isPositive) {

        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE_ID, titleId);
        bundle.putInt(KEY_MESSAGE_ID, messageId);
        bundle.putInt(KEY_POSITIVE, positiveId);
        bundle.putInt(KEY_NEUTRAL, -1);
        bundle.putInt(KEY_NEGATIVE, negativeId);

        fragment.setArguments(bundle);
        fragment.setCancelable(isPositive);
        fragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * 指定したdialogListenerを設定します。
     */
    public void setListener(ButtonListener listener) {
        // Must be called before the dialog builds for its buttons to report anything, because the
        // click handlers read this field when clicked.
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base DialogFragment handling runs first, then the listener, if set, receives
        // onCancel.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ConfirmDialog builder = new ConfirmDialog(getActivity());

        // Only showTitled stores a title. For the other methods the key is absent and getInt
        // returns 0, which this check skips.
        int titleId = getArguments().getInt(KEY_TITLE_ID);
        if (titleId > 0) {
            builder.setTitle(titleId);
        }

        int messageId = getArguments().getInt(KEY_MESSAGE_ID);
        String message = getArguments().getString(KEY_MESSAGE);
        String helpLink = getArguments().getString(KEY_HELP_LINK);

        // A message id of -1 marks text supplied by a text variant. For text, DIGI_en_244_0001 is
        // matched by comparing its resolved string with the message; for a resource, the ids are
        // compared. In both branches an explicit help link takes priority over the getFaq55Url
        // link. Example: showTextWithPositive(activity, text, id, l, true) stores id -1 and a null
        // link. If text equals the DIGI_en_244_0001 string, it gets the getFaq55Url link;
        // otherwise it gets a plain message.
        if (messageId == -1) {
            if (!TextUtils.isEmpty(helpLink)) {
                builder.setLinkMessage(message, helpLink);
            } else if (getActivity().getResources().getString(R.string.DIGI_en_244_0001).equals(message)) {
                builder.setLinkMessage(message, HelpLinkAddress.getFaq55Url());
            } else {
                builder.setMessage(getArguments().getString(KEY_MESSAGE));
            }
        } else {
            if (!TextUtils.isEmpty(helpLink)) {
                builder.setLinkMessage(messageId, helpLink);
            } else if (messageId == R.string.DIGI_en_244_0001) {
                builder.setLinkMessage(messageId, HelpLinkAddress.getFaq55Url());
            } else {
                builder.setMessage(messageId);
            }
        }

        // Each button is added only when its stored id is not -1. A click reports the matching
        // listener method when a listener is set.
        int positive = getArguments().getInt(KEY_POSITIVE);
        if (positive != -1) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            });
        }

        int neutral = getArguments().getInt(KEY_NEUTRAL);
        if (neutral != -1) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if (listener != null) {
                        listener.onNeutral();
                    }
                }
            });
        }

        int negative = getArguments().getInt(KEY_NEGATIVE);
        if (negative != -1) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                }
            });
        }

        // The dialog is shown here and returned to the fragment. The cancel listener attached
        // afterwards reports onCancel to the ButtonListener when one is set.
        Dialog d = builder.show();
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        return d;

        }

}
