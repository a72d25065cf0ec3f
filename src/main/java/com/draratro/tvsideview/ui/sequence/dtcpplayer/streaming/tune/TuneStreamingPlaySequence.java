/*
 * Runs live-tuner streaming playback. onCreate keeps the XSRS live tuner records that match the
 * current au IP broadcast mode and then starts the permission and setup step through the setup
 * listener. Preparation registers a listener that leads to startStreamPlayback, which stores
 * player info, builds the player intent, and launches it at once or, for a remote device, after
 * another permission step. startPlayer starts either an external app or an activity for result
 * under request code 200. onCancelled and onError clear the playing flag, and onError falls back
 * to ending the sequence or choosing another tuner.
 */
package com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune;

import android.content.Intent;
import android.os.Bundle;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.player.PlayerListener;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.PlayerSessionManager;
import com.draratro.tvsideview.common.player.log.entry.PlayerInfo;
import com.draratro.tvsideview.common.player.log.entry.PlayerInfoFactory;
import com.draratro.tvsideview.common.player.log.entry.PlayerInfoHolder;
import com.draratro.tvsideview.common.recorder.PlaybackStateHolder;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.StringUtil;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.ui.sequence.DeviceSelectSequence;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.StreamingPlaySequence;
import com.draratro.tvsideview.util.DialogUtil;
import com.draratro.tvsideview.util.ExternalAppsUtil;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;

import java.util.ArrayList;

public class TuneStreamingPlaySequence extends StreamingPlaySequence {
    
    static final String className = TuneStreamingPlaySequence.class.getSimpleName();

    private static final String playerTag = "TPS";
    
    RemoteClientManager remoteClientManager;
    
    PlayerSessionManager playerManager;
    
    boolean launchPending = false;
    
    /**
     * Filled once in onCreate; its size decides in selectDeviceOrStart whether a device chooser is
     * offered.
     */
    final ArrayList<DeviceRecord> tunerRecords = new ArrayList<DeviceRecord>();
    
    private final PlayerSetupSequence.SetupListener setupListener = new TuneSetupListener(this);
    
    final RequestPermissionDialog.PermissionResultListener permissionListener = new TunePermissionListener(this);
    
    final DeviceSelectSequence.SelectListener deviceSelectListener = new TuneDeviceSelectListener(this);

    final PlayerListener playerListener = new TunePlayerListener(this);

    // 同パッケージのクラスから showMessageRes を呼ぶための入口
    static void access$8300(TuneStreamingPlaySequence sequence, int i) {
        sequence.showMessageRes(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        deviceRecord = null;
        
        launchPending = false;
        
        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        
        remoteClientManager = tvSideView.getRemoteClientManager();
        playerManager = tvSideView.getPlayerSessionManager();

        
        // Keeps only live video tuners whose au status matches the mode. In au IP mode only au
        // devices are kept, otherwise only non-au devices; for example, one au tuner and two other
        // tuners give one record in au mode and two otherwise.
        for (DeviceRecord record : remoteClientManager.getRecordsByProtocol(ClientType.ClientProtocol.XSRS)) {
            if (record.isAvVideoLiveTuner()) {
                if (isAuIpBroadcast() && DeviceRecordUtil2.isAuDevice(record)) {
                    tunerRecords.add(record);
                } else if (!isAuIpBroadcast() && !DeviceRecordUtil2.isAuDevice(record)) {
                    tunerRecords.add(record);
                }
                
            }
        }

        // Playback cannot start until permission and setup finish; the setup listener carries the
        // sequence on from there.
        requestPermissionThen(setupListener);

    }

    @Override
    protected void runPreparation() {

        registerListener(new TunePreparationListener(this));

    }

    final void startStreamPlayback(BroadcastingTypeManager.BroadcastingType broadcastingType, String channelId, BrowseMetadataInfo info, ResolutionType resolutionType) {

        hideProgress();
        String channelName = StringUtil.toJapaneseDisplayText(info.getChannelName());

        // Player info is published to the shared holder before any launch, so it is set whichever
        // launch path follows.
        PlayerInfo playerInfo = PlayerInfoFactory.create(broadcastingType, channelId, deviceRecord);
        PlayerInfoHolder.getInstance().set(playerInfo);

        boolean remote = isRemoteDevice();

        Intent intent = buildPlayerIntent(info, channelName, remote, channelId, resolutionType);

        // A remote device needs another permission and setup pass, so TuneLaunchListener holds the
        // built intent until that pass completes.
        if (remote) {
            requestPermissionThen(new TuneLaunchListener(this, intent));
        } else {
            launchPlayer(intent);
        }

    }

    @Override
    protected int getRequestCode() {
        // Must match the code passed to startActivityForResult in startPlayer.
        return 200;
    }

    @Override
    protected void onCancelled() {

        Logger.info(className, "RESULT_OK");

        // A cancel keeps this content id as the playing id, while onError clears it to null.
        PlayerSessionManager.setPlayingContentId(contentId);

        cancelSequence();
        PlaybackStateHolder.getInstance().setPlaying(false);

    }

    @Override
    protected void onError() {

        Logger.info(className, "RESULT_CANCELED");

        PlayerSessionManager.setPlayingContentId((String) null);

        // Gives the user another tuner to try, unless only one exists.
        selectDeviceOrStart();
        PlaybackStateHolder.getInstance().setPlaying(false);

    }

    @Override
    protected void startPlayer(Intent intent) {

        // When the fragment is detached, the sequence returns without a toast and without
        // cancelling.
        if (!isAdded()) {
            return;
        }

        if (intent == null) {
            ToastHelper.show(activity, R.string.IDMR_CAUTION_CANNOT_PLAYBACK, 0);
            cancelSequence();

        } else if (usesSomcPlayer()) {

            // An external player is started without a result callback, so the playing flag is not
            // set on this path. If that app is disabled, a toast with its name is shown and the
            // sequence is cancelled.
            if (!ExternalAppsUtil.isAppEnabled(activity)) {
                String str = getString(R.string.IDMR_TEXT_ERRMSG_APP_DISABLE, ExternalAppsUtil.getAppName(activity), ExternalAppsUtil.getAppName(activity));
                ToastHelper.show(activity, str, 0);
                cancelSequence();
            } else {
                startActivity(intent);
            }

        } else {

            // The result returns under request code 200; the playing flag is set only after the
            // launch call.
            startActivityForResult(intent, 200);

            PlaybackStateHolder.getInstance().setPlaying(true);
        }

    }
    
    final void selectDeviceOrStart() {
        
        if (!isAdded()) {
            return;
        }
        
        // With exactly one tuner there is nothing to switch to, so the sequence ends. With zero or
        // several tuners, the chooser is shown with the list as it stands.
        if (tunerRecords.size() == 1) {
            cancelSequence();
        } else {
            DeviceSelectSequence.show(activity, tunerRecords, deviceSelectListener);
        }
        
    }
    
    /**
     * Does nothing once the fragment has no activity.
     */
    private void showMessageRes(int res) {
        if (getActivity() != null) {
            String message = getActivity().getString(res);
            showMessage(message);
        }
    }

    private void showMessage(String str) {
        if (getActivity() != null) {
            // The dialog is given a ConnectionStateReceiver bound to this sequence as its
            // callback.
            DialogUtil.showMessageDialog(getActivity(), str, new ConnectionStateReceiver(this));
        }
    }

    private Intent buildPlayerIntent(BrowseMetadataInfo info, String channelName, boolean remote, String channelId, ResolutionType resolutionType) {

        Intent intent = null;

        try {
            // The channel id is parsed as decimal and sent as hex with a 0x prefix, so "21"
            // becomes "0x15". Only NoPlayerAvailableException is caught here.
            intent = playerManager.createPlayerIntent(deviceRecord, info.getObjectId(), channelName, remote, "0x" + Integer.toHexString(Integer.parseInt(channelId)), getSessionId(), resolutionType);
        } catch (PlayerSelector.NoPlayerAvailableException e) {
            Logger.warn(activity, "No Player is avialable for this media server");
        }

        // Null when no player fits the media server; callers must handle a null intent.
        return intent;

    }

}
