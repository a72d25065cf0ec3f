/*
 * Plays content already transferred to local storage. onCreate goes straight to the permission and
 * setup step when write-storage permission is held, or when the content is app-private or has a
 * non-zero storage type; otherwise it asks for that permission first through
 * StoragePermissionListener. requestPermissionThen blocks setup while a transfer is running or
 * when storage type 1 is unavailable, and otherwise starts PlayerSetupSequence with the corner or
 * plain transfer type. startTransferredPlayback stores player info, updates saved content info
 * when a session id exists, builds the intent and launches it for result under code 300.
 */
package com.draratro.tvsideview.ui.sequence.dtcpplayer.transferred;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.player.TransferredPlayerSelector;
import com.draratro.tvsideview.common.player.log.entry.PlayerInfo;
import com.draratro.tvsideview.common.player.log.entry.PlayerInfoFactory;
import com.draratro.tvsideview.common.player.log.entry.PlayerInfoHolder;
import com.draratro.tvsideview.common.recorder.PlaybackStateHolder;
import com.draratro.tvsideview.common.util.PackagePermissionUtil;
import com.draratro.tvsideview.common.telvalin.StorageStateManager;
import com.draratro.tvsideview.dtcpplayer.content.db.ContentInfoUpdater;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.PlayerStartSequence;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;

public class TransferredContentPlaySequence extends PlayerStartSequence {

    /**
     * Sentinel player session id meaning no session, which skips the content info update.
     */
    public static final int NO_VALUE = -1;
    private TransferredPlayerSelector player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        player = ((TvSideView) activity.getApplication()).getTransferredPlayerSelector();

        if (!PackagePermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // App-private content, or content on a non-zero storage type, proceeds without
            // write-storage permission.
            if (((TransferredContentData) playerData).isAppPrivate() || ((TransferredContentData) playerData).getStorageType() != 0) {
                requestPermissionThen(setupListener);
                return;
            }
            RequestPermissionDialog.requestPermission2(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", new StoragePermissionListener(this));
        } else {
            requestPermissionThen(setupListener);
        }
    }

    @Override
    protected int getRequestCode() {
        return 300;
    }

    final void startTransferredPlayback() {

        PlayerInfo playerInfo = PlayerInfoFactory.create(
                ((TransferredContentData) playerData).getTitle(), 
                ((TransferredContentData) playerData).getChannelName(), 
                ((TransferredContentData) playerData).getFormat(), 
                null, 
                ActionLogUtil.toLogValue(((TransferredContentData) playerData).isAppPrivate()));
        
        PlayerInfoHolder.getInstance().set(playerInfo);

        int playerSessionId = ((TransferredContentData) playerData).getPlayerSessionId();
        // Saved content info is updated only when the data carries a real session id.
        if (playerSessionId != NO_VALUE) {
            new ContentInfoUpdater(activity).update(((TransferredContentData) playerData).getStorageType(), ((TransferredContentData) playerData).getContentId(), playerSessionId);
        }

        Intent intent = buildPlayerIntent();
        startPlayer(intent);

    }

    @Override
    protected void requestPermissionThen(PlayerSetupSequence.SetupListener listener) {

        // While a transfer is running, only a toast appears and the listener is never called, so
        // setup does not start.
        if (isTransferring()) {

            ToastHelper.show(activity, R.string.IDMR_TEXT_ERRMSG_UNAVAILABLE_IN_TRANSFERRING, 0);
            
        } else {
            
            int transferType = ((TransferredContentData) playerData).getStorageType();
            // Only storage type 1 is checked for availability; when it is unavailable the unmount
            // message is shown instead of starting setup.
            if (transferType == 1 && !StorageStateManager.getInstance().isStorageAvailable(activity, transferType)) {
                ToastHelper.show(activity, R.string.IDMR_TEXT_MSG_SDCARD_UNMOUNT, 0);
            } else {
                // Corner content uses its own setup type; everything else uses plain transfer
                // setup.
                PlayerSetupSequence.SetupType t = ((TransferredContentData) playerData).isCornerContent() ? PlayerSetupSequence.SetupType.PLAYER_TRANSFER_CORNER : PlayerSetupSequence.SetupType.PLAYER_TRANSFER;
                PlayerSetupSequence.start(activity, t, null, listener);
            }
            
        }

    }

    final void showPermissionDisabledMessage() {
        if (getActivity() != null) {

            String permissionName = PackagePermissionUtil.getPermissionLabel(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            // No toast is shown when no label can be found for the permission; otherwise a long
            // toast (duration 1) is used.
            if (permissionName != null) {
                String message = getActivity().getString(R.string.IDMR_TEXT_ERRMSG_PERMISSION_DISABLED, permissionName);
                ToastHelper.show(getActivity(), message, 1);
            }
        }
    }

    @Override
    protected void onCancelled() {
        PlaybackStateHolder.getInstance().setPlaying(false);
        cancelSequence();
    }

    @Override
    protected void onError() {
        // Errors are handled exactly like a cancel: the playing flag is cleared and the sequence
        // ends.
        onCancelled();
    }

    @Override
    protected void startPlayer(Intent intent) {

        if (!isAdded()) {
            return;
        }

        // A null intent shows the cannot-playback toast, then clears the playing flag and ends the
        // sequence.
        if (intent == null) {

            ToastHelper.show(activity, R.string.IDMR_CAUTION_CANNOT_PLAYBACK, 0);
            onCancelled();

        } else {

            // Must use the same code that getRequestCode returns.
            startActivityForResult(intent, 300);
            PlaybackStateHolder.getInstance().setPlaying(true);
        }

    }

    private Intent buildPlayerIntent() {

        Intent intent = null;

        try {
            intent = player.createIntent(((TransferredContentData) playerData).getContentId(), ((TransferredContentData) playerData).getStorageType(), ((TransferredContentData) playerData).getFormat());
        } catch (ActivityNotFoundException e) {
            // Returning null here makes startPlayer show a second, cannot-playback toast and
            // cancel.
            ToastHelper.show(activity, R.string.IDMR_CAUTION_NOT_FOUND_APPLICATION, 1);
        }

        return intent;
    }

    /**
     * Assigned at construction, so it already exists when onCreate passes it on.
     */
    final PlayerSetupSequence.SetupListener setupListener = new TransferredSetupListener(this);

}
