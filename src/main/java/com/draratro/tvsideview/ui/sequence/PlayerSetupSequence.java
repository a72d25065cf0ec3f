/*
 * Runs a player setup step: start checks its arguments, then a new background thread resets the
 * shared PlayerSelector to its defaults and, if a callback was given, posts its onSuccess to the
 * activity's UI thread. The reset runs off the UI thread, while the callback always runs on it.
 */
package com.draratro.tvsideview.ui.sequence;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.player.PlayerSelector;

public class PlayerSetupSequence {
    private static final String TAG = PlayerSetupSequence.class.getSimpleName();
    private final FragmentActivity activity;
    private final SuccessCallback callback;

    public enum SetupType {
        REGISTER_REMOTE_ACCESS,
        REGISTER_REMOTE_ACCESS_AFTER_STORE,
        PLAYER_STREAMING,
        PLAYER_STREAMING_CORNER,
        PLAYER_TRANSFER,
        PLAYER_TRANSFER_CORNER,
        TRANSFER,
        TRANSFER_LIST
    }

    public interface SuccessCallback {
        void onSuccess();
    }

    public static void start(final FragmentActivity activity, SetupType type, DeviceRecord record, final SuccessCallback callback) {
        // A null activity or type fails at once on the caller's thread with
        // IllegalArgumentException, before any thread starts; a null callback is allowed.
        if (activity == null || type == null) {
            throw new IllegalArgumentException("invalid input value.");
        }

        // The two remote access registration types also require a record: REGISTER_REMOTE_ACCESS
        // with a null record throws, while PLAYER_STREAMING with a null record passes.
        if ((type.equals(SetupType.REGISTER_REMOTE_ACCESS) || type.equals(SetupType.REGISTER_REMOTE_ACCESS_AFTER_STORE))
                && record == null) {
            throw new IllegalArgumentException("REGISTER_REMOTE_ACCESS & REGISTER_REMOTE_ACCESS_AFTER_STORE mode need DeviceRecord");
        }

        // start returns without waiting; the sequence is built and finished on the new thread.
        new Thread() {
            public void run() {
                PlayerSetupSequence sequence = new PlayerSetupSequence(activity, callback);
                sequence.finishSetup();
            }
        }.start();
    }

    private PlayerSetupSequence(FragmentActivity act, SuccessCallback callback) {
        activity = act;
        this.callback = callback;
    }

    private void finishSetup() {
        PlayerSelector.getInstance().resetToDefault();
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }
}
