/*
 * Declares the contract through which remote-control code asks for messages, progress indication
 * and dialogs, and receives the user's answers. Dialog methods take a nested response callback
 * that reports a Type together with either an index or a text, and postToMainThread lets callers
 * run work on the UI thread.
 */
package com.draratro.tvsideview.widget.remote.ui;

import android.widget.ArrayAdapter;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;

public interface RemoteUiNotificationsInterface {
    public interface RemoteUiNotificationsResponseInterface {
        public enum Type {
            Dialog_CANCEL,
            Dialog_POSITIVE,
            Dialog_NEGATIVE,
            Dialog_DISMISS,
            Dialog_SUCCESS,
            PlayerDialog_NEUTRAL,
            InputDialog_BACK,
            ListDialog_ITEM,
            CHANNEL_NUM_EDITED;

            /**
             * Returns a new array listing the constants in declaration order, so position i
             * matches ordinal(). Each call allocates a fresh array that callers may change without
             * affecting others.
             */
            public static Type[] allValues() {
                return new Type[]{Dialog_CANCEL, Dialog_POSITIVE, Dialog_NEGATIVE, Dialog_DISMISS, Dialog_SUCCESS, PlayerDialog_NEUTRAL,
                        InputDialog_BACK, ListDialog_ITEM, CHANNEL_NUM_EDITED};
            }
        }

        /**
         * Reports an index-based outcome; the handler-based implementation passes 0 for its
         * confirm, device and dismiss answers.
         */
        boolean onIndexResult(Type type, int which);

        /**
         * Counterpart to onIndexResult for answers that carry a string instead of a position.
         */
        boolean onTextResult(Type type, String text);
    }

    void showMessage(String msg);

    void showError(String msg);

    void showNotice(String msg);

    void clearNotices();

    void hideError();

    void showProgress();

    void hideProgress();

    void showConfirmDialog(RemoteUiNotificationsResponseInterface callback, String title, String message, String positiveLabel, String negativeLabel, boolean btnCancel);

    void showInputDialog(RemoteUiNotificationsResponseInterface callback, String title);

    void hideInputDialog();

    void showDismissibleDialog(RemoteUiNotificationsResponseInterface callback, String message);

    void showDeviceDialog(RemoteUiNotificationsResponseInterface callback, String title, String message, String positiveLabel, String negativeLabel, boolean btnCancel,
                          String editDevice, String removeDevice, DeviceRecord record);

    void showListDialog(RemoteUiNotificationsResponseInterface callback, String title);

    void showInfoDialog(RemoteUiNotificationsResponseInterface callback);

    void hideListDialog();

    void showDeviceList(RemoteUiNotificationsResponseInterface callback, String title, String message, String positiveLabel, ArrayAdapter<SelectDeviceSequence.DeviceItem> adapter);

    /**
     * The implementation names these parameters channelMain, channelNumStart, channelNumEnd,
     * channelNumMain and participatingChannelSelection. Only their types and order bind
     * implementations, so the names declared here are not enforced.
     */
    void showNumberInput(RemoteUiNotificationsResponseInterface callback, String title, int minVal, int maxVal, int defaultValue, boolean incrementEnabled);

    void dismissDialogs();

    /**
     * The implementation decides which thread runs the runnable; the handler-based one posts it to
     * the main looper.
     */
    void postToMainThread(Runnable runnable);

    void setLoading(boolean isLoading);
}
