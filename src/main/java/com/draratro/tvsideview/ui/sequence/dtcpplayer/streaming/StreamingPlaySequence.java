/*
 * Streaming steps shared by the DTCP player sequences, with fields for the device record, an id
 * used for device and player lookups, and a progress dialog created in onCreate. Subclasses fill
 * deviceRecord and contentId, then chain steps that each pass on through a callback or a listener
 * object built with this sequence. runBeforeTask refreshes device info when needed, and
 * checkRemoteAccessExpiry may hold playback behind an acknowledgement dialog. startPlayback may
 * ask for relay confirmation. launchPlayer either calls startPlayer directly or first runs a
 * support check for the SOMCPlayer type.
 */
package com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.SomcPlayerSupportManager;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.RemoteAccessManager;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.PlayerStartSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording.RecStreamingData;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune.TuneStreamingData;
import com.draratro.tvsideview.util.RemoteAccessExpireUtil;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.DetailedAlertDialogBuilder;
import com.draratro.tvsideview.util.dialog.ProgressDialogHelper;
import com.draratro.tvsideview.util.dialog.RelayConnectionDialog;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StreamingPlaySequence extends PlayerStartSequence {

    static final String LOG_TAG = StreamingPlaySequence.class.getSimpleName();

    /**
     * Must be set by the subclass before any step runs, since many methods here dereference it
     * without a null check.
     */
    public DeviceRecord deviceRecord;

    /**
     * Passed to the device-info fetch and to remote player selection. The recorded subclass fills
     * it with the device id from its player data.
     */
    public String contentId;

    public ProgressDialogHelper progressDialog;

    /**
     * Selects the corner variant of streaming setup in startPlayerSetup, so subclasses must set it
     * before that call.
     */
    protected boolean isCornerSetup = false;

    public interface PrepareCallback {
        void onPrepared();
    }

    public interface SetupCallback {
        void onSuccess();

        void onFailure();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialogHelper(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed on every pause. A step that runs later has to show it again, as
        // runBeforeTask does when it is not already showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void startPlayerSetup(PlayerSetupSequence.SetupListener listener) {
        // While a recorder transfer is in progress, setup is refused with a toast and the listener
        // is never called.
        if (isTransferring()) {
            ToastHelper.show(activity, R.string.IDMR_TEXT_ERRMSG_UNAVAILABLE_IN_TRANSFERRING, 0);
        } else {
            PlayerSetupSequence.SetupType type = isCornerSetup
                    ? PlayerSetupSequence.SetupType.PLAYER_STREAMING_CORNER
                    : PlayerSetupSequence.SetupType.PLAYER_STREAMING;
            PlayerSetupSequence.start(activity, type, deviceRecord, listener, isAuIpBroadcast());
        }
    }

    protected abstract void runPreparation();

    protected void runBeforeTask(final PrepareCallback callback) {
        Logger.d(LOG_TAG, "beforeTask()");
        // A detached sequence stops here without calling the callback, so the chain ends at this
        // point.
        if (activity == null || !isAdded()) {
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show(R.string.IDMR_TEXT_MSG_INFOMATION_UPDATING);
        }
        // Device info is fetched only for BDR12G-or-later types whose cid is still empty, and the
        // callback then goes to DeviceInfoUpdateListener instead of being called here. Every other
        // record, such as one with a non-empty cid, calls onPrepared synchronously.
        if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()) && TextUtils.isEmpty(deviceRecord.getCid())) {
            ((TvSideView) activity.getApplicationContext()).getDeviceRecordManager()
                .fetchDeviceInfo(contentId)
                .start(new DeviceInfoUpdateListener(this, callback));
        } else {
            callback.onPrepared();
        }

    }

    protected void hideProgress() {
        if (activity == null || !isAdded()) {
            return;
        }
        progressDialog.dismiss();
    }

    protected void checkRemoteAccessExpiry(final SetupCallback callback) {

        String expire = RemoteAccessExpireUtil.getExpireInfo(deviceRecord);
        // A non-empty expiry text shows a non-cancelable dialog, and onSuccess is handed to the OK
        // button listener rather than called here. An empty text calls onSuccess at once.
        if (!expire.isEmpty()) {
            List<DeviceRecord> divisionList = new ArrayList<DeviceRecord>();
            divisionList.add(deviceRecord);
            String message = RemoteAccessExpireUtil.getExpireMessage(activity, divisionList);

            DetailedAlertDialogBuilder builder = new DetailedAlertDialogBuilder(activity);
            Map<String, String> linkMap = new HashMap<String, String>(1);
            linkMap.put(getString(R.string.IDMR_TEXT_REMOTE_WATCH_EXPIRE_ABOUT),
                    HelpLinkAddress.getUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_EXPIRE_DIALOG));
            builder.setMessageWithLinks(message, linkMap);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new ExpireDialogOkListener(this, callback));

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Marked as soon as show returns, without waiting for the user to press OK.
            RemoteAccessExpireUtil.setExpireNotified(deviceRecord);
        } else {
            callback.onSuccess();
        }

    }

    public void startPlayback(final Intent intent) {
        // The relay dialog is considered only when the device check passes, the proxy connection
        // is RELAY_TCP and the activity is set. Every other case launches at once, as does a relay
        // dialog that needs no confirmation.
        if (!isSonyDevice()
                || deviceRecord.getDlnaProxyConnectionType() != ConnectionType.RELAY_TCP
                || activity == null) {
            this.launchPlayer(intent);
        } else {
            final RelayConnectionDialog relayDialog = new RelayConnectionDialog(activity);
            if (relayDialog.needsConfirmation()) {
                relayDialog.show(new RelayDialogListener(this, intent));
            } else {
                this.launchPlayer(intent);
            }
        }
    }

    public boolean isRemoteDevice() {
        return RemoteAccessManager.isRemoteAccess(DeviceRecordHelper.getConnectionType(deviceRecord));
    }

    public boolean isSonyDevice() {
        return DeviceRecordUtil2.isSonyDevice(deviceRecord);
    }

    protected boolean usesSomcPlayer() {
        try {
            DtcpPlayer playerType;
            // Remote access selects the player for contentId, while local access selects one from
            // the context alone. A NoPlayerAvailableException is logged and yields false.
            if (isRemoteDevice()) {
                playerType = PlayerSelector.getInstance().selectRemotePlayer(contentId, activity.getApplicationContext());
            } else {
                playerType = PlayerSelector.getInstance().selectPlayer(activity.getApplicationContext());
            }

            if (playerType == DtcpPlayer.SOMCPlayer) {
                return true;
            } else {
                return false;
            }
        } catch (PlayerSelector.NoPlayerAvailableException e) {
            Logger.e(activity, "No Player is avialable for this media server");
        }
        return false;
    }

    protected void launchPlayer(Intent intent) {
        // A player other than SOMCPlayer goes straight to startPlayer. For SOMCPlayer, the intent
        // is handed to SomcPlayerSupportListener and checkSupport runs with it, instead of the
        // player being started here.
        if (!usesSomcPlayer()) {
            startPlayer(intent);
            return;
        }

        final SomcPlayerSupportListener callback = new SomcPlayerSupportListener(this, intent);
        SomcPlayerSupportManager.getInstance().checkSupport(activity, isRemoteDevice(), contentId, null, callback);
    }

    protected long getSessionId() {
        return RemoteAccessManager.getInstance(activity).getSessionId();
    }

    protected boolean isAuIpBroadcast() {
        // The channel id comes from tune or recorded data and otherwise stays empty. The result is
        // true only when the cached channel exists and its broadcasting type equals
        // AU_IP_BROADCAST exactly.
        String chid = "";
        if (playerData instanceof TuneStreamingData) {
            chid = ((TuneStreamingData)playerData).getChannelId();
        } else if (playerData instanceof RecStreamingData) {
            chid = ((RecStreamingData)playerData).getChannelId();
        }

        EpgChannel epg = new EpgChannelCache(activity).getEpgChannel(chid);
        if (epg != null) {
            return "AU_IP_BROADCAST".equals(epg.getBroadcastingType());
        }
        return false;
    }

}
