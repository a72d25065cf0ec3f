/*
 * Shows a recorded title and lets the user play it on the phone ("Mobile"), on the recorder
 * itself, or on a network renderer, and can also transfer it to the phone. Choosing a device in
 * the function bar leads to selectDevice or the device-update listener. Recorder playback then
 * goes through DeviceInitListener and DeviceInitCallback, and renderer playback through
 * RecordingStreamLauncher and transferCallback. Both remote paths write state into the shared
 * playerStatus: each start method adds its listener, and the matching stop or release method
 * removes it and resets playerStatus. On stop, the last position is stored as a resume point, by
 * seekTo for the renderer and by saveCurrentPosition for the recorder.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import app.devices.DeviceRecordUtils;
import app.dlna.BackgroundCallTask;
import app.pelnera.PelneRaManager;
import app.pelnera.TimeIndex;
import app.recording5.ItemInfo;
import app.recording5.RecordingItem;
import app.ixmevo.TransferController;
import app.recording.RecordingDao;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.errors.RecordingPagerAdapter;
import app.recording.query.CallbackContracts;
import app.content2.StorageDirectories;
import app.streaming.RecordingStreamLauncher;
import app.streaming.RemotePlayerLauncher;
import app.recording2.TitleManager;
import dlna.metadata.TitleNewFlag2;
import dtcp.player.BaseDtcpPlayerFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.huey.dlna.DlnaDmcPlayer;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.BareDeviceInfo;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.RemotePlayer;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceTextView;
import com.draratro.tvsideview.functions.dmcminiremote.DmcPelneRa;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.functions.telvalin.TelvaLinCoachMarks;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.TransferSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording.RecStreamingData;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.telvalin.transferprogress.TransferData;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RecordedTitleDetailFragment2 extends RecordedTitleDetailBaseFragment implements DownloadProgressFragment.ProgressListener {

    public static final String LOG_TAG = "c";

    /**
     * SECOND_MS turns seconds into milliseconds for streaming start points. MS_PER_SECOND turns
     * renderer milliseconds back into seconds for playerStatus.
     */
    public static final int SECOND_MS = 1000;
    /**
     * Equals 45000. DeviceInitCallback uses it as the per-second multiplier for a jump position.
     */
    public static final int DEFAULT_SKIP_MS = SECOND_MS * 45;
    public static final int MS_PER_SECOND = 1000;
    /**
     * Progress panel for transfers. attachDetailFragment creates it only when the recorder can
     * transfer; otherwise it stays null, and every show or hide path checks for that.
     */
    public DownloadProgressFragment detailFragment;
    /**
     * The application's player manager, set in onCreateView. Its cached item is the source for
     * getPlayerTitleInfo.
     */
    public RemotePlayer playerController;
    /**
     * Talks to the recorder for this title's uuid. It is created in onCreateView, so it is null
     * before the view exists.
     */
    public PelneRaManager thumbnailLoader;
    /**
     * The application's renderer manager. onCreate fetches it, and onDestroy releases it and
     * clears it.
     */
    public DmcPelneRaManager remoteManager;
    /**
     * Shared by both remote listeners and displayDeviceProxy. It holds the state and the position
     * in seconds that saveCurrentPosition reads.
     */
    public PlayerStatus playerStatus;
    /**
     * True from onResume (or a configuration change) until onPause. It gates the detail-panel
     * transactions.
     */
    public boolean isVisible;
    /**
     * Created in onCreate, registered in loadTitleData and unregistered in onDestroy.
     */
    public DeviceDiscoveryReceiver deviceReceiver;

    public static String logTag() {
        return LOG_TAG;
    }

    /**
     * The private accessors below return the shared uuid, functionBar or dmcPelneRa fields, or
     * forward to instance methods. The anonymous listeners call them.
     */
    private String getTitleId() {
        return uuid;
    }

    private DetailFunctionBar getDetailFunctionBar() {
        return functionBar;
    }

    private DetailFunctionBar getDetailFunctionBarForDefault() {
        return functionBar;
    }

    private PlayerStatus getPlayerStatus() {
        return playerStatus;
    }

    private void saveCurrentPositionStatic() {
        saveCurrentPosition();
    }

    private void releasePlayerStatic() {
        releasePlayer();
    }

    private String getUuidForLaunch() {
        return uuid;
    }

    private String getUuidForTransfer() {
        return uuid;
    }

    private String getUuidForFunction() {
        return uuid;
    }

    private void releaseRemoteManagerStatic() {
        releaseRemoteManager();
    }

    private DmcPelneRa getRemoteForCheck() {
        return dmcPelneRa;
    }

    private DetailFunctionBar getItemTypeFunctionBar() {
        return functionBar;
    }

    private DmcPelneRa getRemoteForDuration() {
        return dmcPelneRa;
    }

    private void seekToStatic(double ms) {
        seekTo(ms);
    }

    private DmcPelneRa getRemoteForStop() {
        return dmcPelneRa;
    }

    private DmcPelneRa getRemoteForPosition() {
        return dmcPelneRa;
    }

    private DmcPelneRa getRemoteForShown() {
        return dmcPelneRa;
    }

    private DmcPelneRa getRemoteForCurrent() {
        return dmcPelneRa;
    }

    private String getUuidForRemote() {
        return uuid;
    }

    private String getUuidForDevice() {
        return uuid;
    }

    /**
     * Tracks playback reported for the recorder-side mini remote. startPelneRa registers it;
     * releasePlayer and stopPelneRaSession remove it.
     */
    public final PelneRaManager.PlaybackListener playbackStateListener = new PelneRaManager.PlaybackListener() {

        @Override
        public void onItem(final ItemInfo info) {
            logTag();
            info.getState();

            String status = info.getState();
            // States are compared as exact strings. Any other state leaves the stored state
            // unchanged, but the position is still recorded below.
            if ("Playing".equals(status)) {
                getPlayerStatus().setState(PlayerStatus.PlayerState.Playing);
            } else if ("Paused".equals(status)) {
                getPlayerStatus().setState(PlayerStatus.PlayerState.Paused);
            } else if ("Stopped".equals(status)) {
                getPlayerStatus().setState(PlayerStatus.PlayerState.Stopped);
                // The save must come before the release, because releasePlayer resets playerStatus
                // and saveCurrentPosition reads the position from it.
                saveCurrentPositionStatic();
                releasePlayerStatic();
            }
            logTag();

            info.getPosition();
            // The recorder's position is stored as reported, without unit conversion.
            getPlayerStatus().setPosition(info.getPosition());

        }

        @Override
        public void onError(final RecordingKey key) {
            logTag();
            // The listener is dropped when the title id or activity is gone, or when
            // RecordedTitleUtil no longer finds the recorded title. Otherwise the error is ignored
            // and tracking continues.
            if (getUuidForLaunch() == null || getActivity() == null || !RecordedTitleUtil.hasRecordedTitle(getActivity(), getUuidForTransfer())) {
                releasePlayerStatic();
            }
        }
    };


    DmcPelneRaManager getRemoteManager() {
        return remoteManager;
    }

    /**
     * Tracks commands and progress from the renderer (DMC) session. startDmcRemote adds it;
     * stopDmcPelneRa and releaseRemoteManager remove it.
     */
    public final DmcPelneRaManager.RemoteListener remoteListener = new DmcPelneRaManager.RemoteListener() {
        @Override
        public void onCommandFailed(final DmcPelneRaManager.DmcCommand command) {
        }

        @Override
        public void onCommandSucceeded(final DmcPelneRaManager.DmcCommand command) {
            logTag();
            Objects.toString(command);
            // Only STOP, PLAY and PAUSE change the state. A failed command (above) leaves
            // playerStatus untouched.
            switch (command) {
                case STOP:
                    getPlayerStatus().setState(PlayerStatus.PlayerState.Stopped);
                    // STOP stores the renderer's current position through seekTo before
                    // releaseRemoteManager resets the status.
                    savePosition();
                    releaseRemoteManagerStatic();
                    break;
                case PLAY:
                    getPlayerStatus().setState(PlayerStatus.PlayerState.Playing);
                    break;
                case PAUSE:
                    getPlayerStatus().setState(PlayerStatus.PlayerState.Paused);
                    break;
                default:
                    break;
            }
            logTag();
            Objects.toString(getPlayerStatus().getState());
        }

        @Override
        public void onPositionChanged(final int millis, final int duration) {
            logTag();
            // Renderer positions arrive in milliseconds and are stored in seconds; 125400 ms
            // becomes 125, because integer division truncates.
            int seconds = millis / MS_PER_SECOND;
            getPlayerStatus().setPosition(seconds);
        }

        // The renderer's volume is not shown on this screen.
        @Override
        public void onVolumeNotified(final int volume) {
        }

        @Override
        public void onError(final int width, final int height) {
            logTag();
            // A renderer error detaches the listener and resets the status without storing a
            // position.
            releaseRemoteManagerStatic();
        }

        // Checks one dmcPelneRa accessor and reads through another; both return the same field.
        private void savePosition() {
            if (getRemoteForStop() != null) {
                seekToStatic(getRemoteForPosition().getCurrentPosition());
            }
        }


        @Override
        public void onCompletion() {
            logTag();
            if (getRemoteForCheck() != null) {
                // On completion the resume point is written at the full duration. seekTo turns
                // that into 1.0, since the remaining time of 0 is under 5000.
                seekToStatic(getRemoteForDuration().getDuration());
            }
            releaseRemoteManagerStatic();
        }

        @Override
        public void onStop() {
            logTag();
            savePosition();
            releaseRemoteManagerStatic();
        }
    };

    /**
     * Set on dmcPelneRa by startDmcRemote. When the mini remote view stops, it stores the
     * renderer's position as a resume point but leaves the listeners attached.
     */
    public final DmcPelneRa.OnStopListener stopListener = new DmcPelneRa.OnStopListener() {

        @Override
        public void onPelneRaStopped() {
            if (getRemoteForShown() != null) {
                seekToStatic(getRemoteForCurrent().getCurrentPosition());
            }
        }
    };

    /**
     * Remembers which output the function bar shows. getCurrentPosition returns the tracked
     * position only for recorder (XSRS) or renderer (DMC) playback; the other types, and a null
     * type, give 0.
     */
    public final PlayerControllerProxy displayDeviceProxy = new PlayerControllerProxy() {
        private PlayerControllerProxy.DisplayDeviceType currentType = PlayerControllerProxy.DisplayDeviceType.NONE;

        @Override
        public int getCurrentPosition() {
            int ret = 0;
            if (currentType != null) {
                switch (currentType) {
                    case XSRS:
                    case DMC:
                        ret = getPlayerStatus().getPosition();
                        break;
                }
            }
            return ret;
        }

        @Override
        public void selectItem(final SelectDeviceItem.ItemType item) {
            logTag();
            Objects.toString(item);
            // A null item returns early and keeps the previous currentType.
            if (item == null) {
                return;
            }
            PlayerControllerProxy.DisplayDeviceType displayDeviceType = PlayerControllerProxy.DisplayDeviceType.NONE;
            switch (item) {
                case Mobile:
                    // Without a device record, title uuid or activity, the Mobile choice ends as
                    // NONE.
                    if (deviceRecord != null && getUuidForRemote() != null && getActivity() != null) {
                        boolean isLoopbackDevice = TelepathyConnectUtil.isLoopbackAttribute(com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerAttribute(deviceRecord));
                        DtcpPlayer dtcpPlayer = DtcpPlayer.Undefined;
                        Context context = getActivity().getApplicationContext();
                        try {
                            // findTvsPlayer is consulted only for loopback devices. If it throws
                            // NoPlayerAvailableException the type becomes NO_PLAYER; in every
                            // other case it becomes TVS_PLAYER.
                            if (isLoopbackDevice) {
                                PlayerSelector.getInstance().findTvsPlayer(getUuidForDevice(), context);
                            }
                            dtcpPlayer = DtcpPlayer.TVSPlayer;
                        } catch (PlayerSelector.NoPlayerAvailableException e) {
                        }
                        switch (dtcpPlayer) {
                            case TVSPlayer:
                                displayDeviceType = PlayerControllerProxy.DisplayDeviceType.TVS_PLAYER;
                                break;
                            default:
                                displayDeviceType = PlayerControllerProxy.DisplayDeviceType.NO_PLAYER;
                                break;
                        }
                    }
                    break;
                case Device:
                    displayDeviceType = PlayerControllerProxy.DisplayDeviceType.XSRS;
                    break;
                case Renderer:
                    displayDeviceType = PlayerControllerProxy.DisplayDeviceType.DMC;
                    break;
                default:
                    break;
            }
            logTag();
            Objects.toString(displayDeviceType);
            currentType = displayDeviceType;
        }
    };

    CallbackContracts.ListCallback getRecordingListener() {
        return recordingListener;
    }

    DeviceDiscoveryReceiver getDeviceReceiver() {
        return deviceReceiver;
    }

    public class DeviceDiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Acts only when all of these hold: the broadcast carries device info for the uuid the
            // function bar shows, that uuid is shown as the recorder item, and the action is
            // discovery. It then asks the recorder for playback status again, and the answer
            // arrives in recordingListener.
            if (intent.getExtras().containsKey("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO")) {
                BareDeviceInfo deviceInfo = (BareDeviceInfo) intent.getExtras().get("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO");
                if (deviceInfo != null && functionBar != null && !TextUtils.isEmpty(functionBar.getDisplayedUuid()) &&
                        deviceInfo.deviceId.equals(functionBar.getDisplayedUuid())) {
                    if (functionBar.getDisplayedItemType() == SelectDeviceItem.ItemType.Device) {
                        if (intent.getAction().equals("com.draratro.tvsideview.common.connection.ACTION_DEVICE_DISCOVERED")) {
                            thumbnailLoader.requestPlaybackStatus(getRecordingListener());
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the recorder's playback status, requested from the discovery receiver, the
     * device-update listener and loadTitleData.
     */
    public final CallbackContracts.ListCallback recordingListener = new CallbackContracts.ListCallback() {

        @Override
        public void onResult(final ItemInfo info) {
            logTag();
            logTag();
            info.getDetail();
            logTag();
            info.getState();
            logTag();
            info.getChannelId();
            // The player manager's cached item is required; without it the status is ignored.
            RecordingItem playerInfo = getPlayerTitleInfoStatic();
            if (playerInfo == null) {
                return;
            }
            String channelId = info.getChannelId();
            // When the reported channel id equals titleInfo.getImageUrl, the reported position
            // becomes the pending request. The segment list then comes from the cached item or, if
            // that has none, from requestSegments. A mismatch instead sets the pending request to
            // the cached item's end time.
            if (channelId != null && channelId.equals(titleInfo.getImageUrl())) {
                PelneRaManager.setPendingRequest(info.getPosition());
                if (playerInfo.getDurations() == null) {
                    thumbnailLoader.requestSegments(channelId, new PelneRaManager.SegmentCallback() {
                        @Override
                        public void onSegments(final ArrayList<Integer> list) {
                            onRemoteListLoadedStatic(channelId, list);
                        }

                        @Override
                        public void onError(final int code) {
                            logTag();
                            getActivity();
                            // A failed segment request still goes on with the one-element list
                            // [0], so the mini remote start is still attempted.
                            ArrayList<Integer> list = new ArrayList<Integer>();
                            list.add(0);
                            onRemoteListLoadedStatic(channelId, list);
                        }
                    });
                } else {
                    onRemoteListLoadedStatic(channelId, playerInfo.getDurations());
                }
            } else {
                PelneRaManager.setPendingRequest(playerInfo.getEndTime());
            }
        }

        @Override
        public void onItem(final RecordingKey key) {
            logTag();
            Objects.toString(key);
        }
    };

    RecordingItem getPlayerTitleInfoStatic() {
        return getPlayerTitleInfo();
    }

    private void onRemoteListLoadedStatic(final String channelId, final ArrayList<Integer> list) {
        onRemoteListLoaded(channelId, list);
    }

    String getLastDeviceIdStatic() {
        return getLastDeviceId();
    }

    /**
     * Registered in onResume and removed in onPause, so remote keys and stop presses are handled
     * only while the screen is in front.
     */
    public final BroadcastReceiver remoteKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            logTag();
            if (getActivity() != null) {
                if ("com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager.REMOTE_KEY_ACTION".equals(action)) {
                    // Reacts only when the renderer item is selected and the broadcast uuid equals
                    // the last saved renderer. The start is posted through handler, and a -1 from
                    // getFirstIndex (no cached item) skips it.
                    if (getDeviceItemType() == SelectDeviceItem.ItemType.Renderer) {
                        String lastDmrId = getLastDeviceIdStatic();
                        String currentId = intent.getStringExtra("uuid");
                        if (lastDmrId != null && currentId.equals(lastDmrId)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int position = getFirstIndex();
                                    if (position == -1) {
                                        return;
                                    }
                                    startDmcRemote(titleInfo.getDurationSeconds(), position);
                                }
                            });
                            return;
                        }
                    }
                } else if ("com.draratro.local.broadcast.action.PELNERA_STOP_BUTTON_PRESSED".equals(action)) {
                    // Same order as the recorder's Stopped state: save first, because
                    // releasePlayer resets playerStatus.
                    saveCurrentPositionStatic();
                    releasePlayerStatic();
                }
            }
        }
    };

    /**
     * Receives the outcome of starting renderer playback through RecordingStreamLauncher in
     * selectDevice.
     */
    public final RemotePlayerLauncher.Listener transferCallback = new RemotePlayerLauncher.Listener() {

        @Override
        public void onCancel() {
            progressHelper.dismissDialog();
        }

        @Override
        public void onSuccess(final String uuid, final String session) {
            if (getActivity() != null) {
                progressHelper.dismissDialog();
                // Stores the device from this callback as the last renderer. Later remote-key
                // broadcasts and the default selection in refreshDeviceList look it up by that id.
                RecordedTitleUtil.saveLastDmrDevice(getActivity(), session, functionBar.getDeviceText());
                int seconds = getFirstIndex();
                // -1 means there is no cached item. The mini remote is then not started and the
                // state is not set to Playing.
                if (seconds != -1) {
                    startDmcRemote(titleInfo.getDurationSeconds(), seconds);
                    getPlayerStatus().setState(PlayerStatus.PlayerState.Playing);
                }
            }
        }

        @Override
        public void onProgress(final String devicekey, final String uniqueKey, final int connection, final int playback) {
            logTag();
            logTag();
            logTag();
            DlnaDmcPlayer.getLastErrorMsg();

            if (getActivity() == null) {
                return;
            }
            // Any reported error first closes the progress dialog that selectDevice opened.
            progressHelper.dismissDialog();

            String msg;
            // Maps the connection code to a message, and for -4 and -1 also uses the playback
            // code. -5 and -2 share one text, and any unlisted code gets the unknown-error text.
            switch (connection) {
                case -5:
                    msg = getString(R.string.recorded_title_error_5);
                    break;
                case -4:
                case -1:
                    switch (playback) {
                        case 716:
                            // The 716 text is picked from three strings by device type. It is
                            // filled with the renderer name, the client alias, then the renderer
                            // name again.
                            int fmtResid = DeviceRecordUtils.isNasne(deviceRecord) ? R.string.recorded_title_716_nasne
                                    : (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()) ? R.string.recorded_title_716 : R.string.recorded_title_716_bdr);
                            msg = getString(fmtResid, functionBar.getDeviceText(), deviceRecord.getClientAliasName(), functionBar.getDeviceText());
                            break;
                        case 8403:
                            msg = getString(R.string.recorded_title_in_use, functionBar.getDeviceText());
                            break;
                        default:
                            msg = getString(R.string.recorded_title_unknown_error);
                            break;
                    }
                    break;
                case -3:
                    msg = getString(R.string.recorded_title_error_3);
                    break;
                case -2:
                    msg = getString(R.string.recorded_title_error_5);
                    break;
                default:
                    msg = getString(R.string.recorded_title_unknown_error);
                    break;
            }

            MessageUtils.showMessage(getActivity(), msg);
        }
    };

    /**
     * Synchronous counterpart of startDmcRemote. It does nothing without a renderer mini remote
     * view; otherwise it stops the view if visible, detaches remoteListener and resets
     * playerStatus.
     */
    public void stopDmcPelneRa() {
        if (dmcPelneRa == null) {
            return;
        }
        dmcPelneRa.stopIfVisible();
        remoteManager.removeListener(remoteListener);
        playerStatus.reset();
    }

    /**
     * Runs through Activity.runOnUiThread, which runs at once on the main thread and otherwise
     * queues the work. The null checks cover a queued run after the fields change. A detached
     * fragment returns with no effect.
     */
    public final void releaseRemoteManager() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getRemoteManager() != null) {
                    getRemoteManager().removeListener(remoteListener);
                }
                if (getPlayerStatus() != null) {
                    getPlayerStatus().reset();
                }
            }
        });
    }

    /**
     * Same pattern as releaseRemoteManager, but for the recorder listener added by startPelneRa.
     */
    public final void releasePlayer() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (thumbnailLoader != null) {
                    thumbnailLoader.removeListener(playbackStateListener);
                }
                if (getPlayerStatus() != null) {
                    getPlayerStatus().reset();
                }
            }
        });
    }

    /**
     * When enableDetail is false and the title is not playable, the detail and remote buttons are
     * enabled, and the secondary button follows the transfer type. For example, CAN_NOT_TRANSFER
     * turns it off. Otherwise the secondary and remote buttons are disabled, and detail is
     * disabled only when enableDetail is true.
     */
    public final void updateFunctionBar(final boolean enableDetail) {
        if (getActivity() == null || functionBar == null) {
            return;
        }
        if (!enableDetail && !titleInfo.isPlayable()) {
            functionBar.setDetailEnabled(true);
            updateToggleState();
            functionBar.setRemoteEnabled(true);
            TelvaLinUtil.TelvaLinType transferType = TelvaLinUtil.getTransferTypeForRecord(activity, deviceRecord, titleInfo.isAvailable(), titleInfo.isFavorite());
            Objects.toString(transferType);
            if (transferType != TelvaLinUtil.TelvaLinType.CAN_NOT_TRANSFER) {
                functionBar.setSecondaryEnabled(true);
            } else {
                functionBar.setSecondaryEnabled(false);
            }
        } else {
            if (enableDetail) {
                functionBar.setDetailEnabled(false);
            }
            functionBar.setSecondaryEnabled(false);
            functionBar.setRemoteEnabled(false);
        }
    }

    /**
     * Stores a resume point rather than moving playback. ms is turned into a fraction of the
     * renderer's duration, and anything within 5000 ms of the end counts as fully played. With a
     * total of 60000, ms 57000 gives 1.0 and ms 30000 gives 0.5. A resolveFlag result of -1 stores
     * nothing, and the TitleManager result is only logged.
     */
    public final void seekTo(final double ms) {
        if (dmcPelneRa == null || titleInfo == null) {
            return;
        }
        double totalTime = dmcPelneRa.getDuration();
        double diff = totalTime - ms;
        double calPercentage;
        if (diff < 5000) { // 5 seconds
            calPercentage = 1.0;
        } else {
            calPercentage = ms / totalTime;
        }
        String localPath = titleInfo.getLocalPath();
        String imageUrl = titleInfo.getImageUrl();
        int resumePoint = TitleNewFlag2.resolveFlag(getContext(), localPath, imageUrl, calPercentage);
        if (resumePoint != -1) {
            TitleManager.getInstance(getActivity()).changeNewFlag(localPath, String.valueOf(imageUrl), resumePoint,
                    new Callbacks.Callback1<RecordingKey>() {

                        @Override
                        public void onResult(final RecordingKey result) {
                            logTag();
                            Objects.toString(result);
                        }
                    });
        }
    }

    /**
     * Recorder-path counterpart of seekTo. It divides the stored position in seconds by the
     * title's duration in seconds; 600 of 1800 gives about 0.333. The resolved point is written
     * straight through RecordingDao, and -1 writes nothing.
     */
    public final void saveCurrentPosition() {
        if (playerStatus == null || titleInfo == null) {
            return;
        }
        double ms  = playerStatus.getPosition();
        double calPercentage = ms / titleInfo.getDurationSeconds();
        String localPath = titleInfo.getLocalPath();
        String imageUrl = titleInfo.getImageUrl();
        int resumePoint = TitleNewFlag2.resolveFlag(getContext(), localPath, imageUrl, calPercentage);
        if (resumePoint != -1) {
            RecordingDao dao = new RecordingDao(getContext());
            dao.setAlreadyPlayedByTitle(localPath, imageUrl, resumePoint);
        }
    }

    @Override
    public void onVisibilityChanged(final boolean showDetail) {
        // Needs the panel, an attached activity and a visible screen. commitAllowingStateLoss lets
        // the change go through even after the instance state has been saved.
        if (detailFragment != null && getActivity() != null && isVisible) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (showDetail) {
                ft.show(detailFragment);
            } else {
                ft.hide(detailFragment);
            }
            ft.commitAllowingStateLoss();
            // Passing showDetail disables the function-bar buttons while the panel is shown.
            updateFunctionBar(showDetail);
        }
    }

    @Override
    public void onFinished() {
        // The transfer has finished: the panel is hidden and the buttons are re-evaluated as if no
        // detail were shown.
        if (detailFragment != null && getActivity() != null && isVisible) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.hide(detailFragment);
            ft.commitAllowingStateLoss();
            updateFunctionBar(false);
        }
    }

    @Override
    public void initFunctionBar(final View contentView) {
        super.initFunctionBar(contentView);
        // The base class sets up functionBar; the listeners here need it to exist.
        functionBar.setWatchClickListener(this);
        functionBar.showPrimaryButton();
        // Transfer-capable recorders get the secondary (download) button and the hidden progress
        // panel. Others hide the button, so detailFragment stays null.
        if (TelvaLinUtil.canTransfer(deviceRecord)) {
            functionBar.showSecondaryButton();
            functionBar.setSecondaryClickListener(this);
            attachDetailFragment();
        } else {
            functionBar.hideSecondaryButton();
        }
        // Runs after attachDetailFragment so the initial enabled state reflects the transfer type.
        updateFunctionBar(false);
        onFunctionBarShown(contentView);
    }

    @Override
    public void refreshDeviceList() {
        functionBar.setWatchButtonState(DetailFunctionBar.WatchButtonState.Play);
        functionBar.setMobileDevice(true);
        functionBar.setDmrDeviceInfo(true, LastDmrDeviceInfo.DmrDeviceInfoType.REC);
        // For this device family no recorder list is registered, so the default is either the
        // phone or the last saved renderer.
        if (DeviceRecordUtils.isNasne(deviceRecord)) {
            if (getDeviceItemType() == SelectDeviceItem.ItemType.Mobile) {
                // "Mobile" is the uuid the function bar uses for the phone item. selectDevice and
                // the device-update listener compare against the same literal.
                functionBar.setDefaultUuid("Mobile");
            } else {
                String lastRendererId = getLastDeviceId();
                functionBar.setDefaultUuid(lastRendererId);
            }
        } else {
            List<DeviceRecord> serverList = new ArrayList<>();
            serverList.add(deviceRecord);
            functionBar.setRegisterDevices(serverList);
            SelectDeviceItem.ItemType item = getDeviceItemType();
            if (item == SelectDeviceItem.ItemType.Mobile) {
                functionBar.setDefaultUuid("Mobile");
            } else if (item == SelectDeviceItem.ItemType.Device) {
                functionBar.setDefaultUuid(deviceRecord.getUuid());
            } else {
                String lastRendererId = getLastDeviceId();
                functionBar.setDefaultUuid(lastRendererId);
            }
        }
        functionBar.setDeviceUpdateListener(new SelectDeviceTextView.DeviceSelectionListener() {
            // The first notification with items only records the uuid. That way the initial
            // default selection triggers no stop, connect or log.
            private String lastUuid = null;

            @Override
            public void onItemsChanged(final int count, final String uuid) {
                logTag();
                if (displayDeviceProxy != null) {
                    SelectDeviceItem.ItemType item = getItemTypeFunctionBar().getDisplayedItemType();
                    displayDeviceProxy.selectItem(item);
                }
                // A count of 0 only updates displayDeviceProxy.
                if (count > 0) {
                    if (lastUuid == null) {
                        lastUuid = uuid;
                        return;
                    }
                    if (!lastUuid.equals(uuid)) {
                        // Switching to the phone stops both mini remotes. Switching to the
                        // recorder stops only the renderer remote. Switching to any other uuid
                        // treats it as a renderer.
                        if (uuid.equals("Mobile")) {
                            logTag();
                            stopPelneRaSession();
                            stopDmcPelneRa();
                            RecordedTitleUtil.logActivity(getActivity(), uuid);
                        } else if (uuid.compareTo(deviceRecord.getUuid()) == 0) {
                            logTag();
                            stopDmcPelneRa();
                            // The recorder status is requested only when the recorded title still
                            // exists and is not playable; recordingListener then handles the
                            // answer.
                            if (RecordedTitleUtil.hasRecordedTitle(getActivity(), getUuidForFunction())) {
                                if (!titleInfo.isPlayable()) {
                                    thumbnailLoader.requestPlaybackStatus(getRecordingListener());
                                }
                            }
                            RecordedTitleUtil.logActivity(getActivity(), uuid);
                        } else {
                            logTag();
                            stopPelneRaSession();
                            stopDmcPelneRa();
                            // The new renderer is saved as the last one, and a BackgroundCallTask
                            // for it runs on the shared executor.
                            RecordedTitleUtil.saveLastDmrDevice(getActivity(), uuid, functionBar.getDeviceText());
                            BackgroundCallTask task = new BackgroundCallTask(getHostActivity(), uuid);
                            task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
                        }
                        lastUuid = uuid;
                    }
                }
            }
        });
    }

    public FragmentActivity getHostActivity() {
        return activity;
    }

    @Override
    public void selectDevice(final boolean playStreaming, final int seconds, final boolean isRequestAutoPlay) {
        // Requires canHandleClick and a displayed uuid. The branch is picked by comparing that
        // uuid with "Mobile" and then with the recorder's uuid.
        if (!canHandleClick() || functionBar.getDisplayedUuid() == null) {
            return;
        }
        if (functionBar.getDisplayedUuid().compareTo("Mobile") == 0) {
            ActionLogUtil.Placement placement = ActionLogUtil.Placement.RECORDED_CONTENT;
            // A jump from the table of contents is logged with a different placement than a plain
            // play.
            if (playStreaming) {
                placement = ActionLogUtil.Placement.TOC_JUMP;
            }
            ((TvSideView) getActivity().getApplication()).getActivityLog().reportPlayRecordedMobile(placement, titleInfo.getPath(), titleInfo.getSubtitle(),
                    RecordedTitleUtil.parseDate(titleInfo.getRecordedDate()), ChannelTypeMapper.typeToUri(titleInfo.getChannel()));
            RecStreamingData data = null;
            // The start point is in milliseconds: seconds 30 gives 30000. A plain play passes -1.
            if (playStreaming) {
                data = new RecStreamingData(titleInfo, seconds * SECOND_MS, isRequestAutoPlay);
            } else {
                data = new RecStreamingData(titleInfo, -1, isRequestAutoPlay);
            }
            BaseDtcpPlayerFragment.addPlayerFragment(getActivity(), data);
        } else if (functionBar.getDisplayedUuid().compareTo(deviceRecord.getUuid()) == 0) {
            // isPlayable being true shows the failure toast and stops. Otherwise the recorder is
            // connected with a DeviceInitListener, which continues in DeviceInitCallback.
            if (titleInfo.isPlayable()) {
                MessageUtils.showToastResource(getActivity(), R.string.recorded_title_failed);
                return;
            }
            DeviceConnectSequence.startByIdWithType(getActivity(), titleInfo.getLocalPath(), ConnectUtil.FunctionType.FUNCTION_PELNERA,
                    new DeviceInitListener(this, playStreaming, seconds));
        } else {
            if (titleInfo.isPlayable()) {
                MessageUtils.showToastResource(getActivity(), R.string.recorded_title_failed);
                return;
            }
            // Renderer path: the recorder is connected as a media server and then playback is
            // launched on the renderer. The progress dialog shown on success is closed by
            // transferCallback.
            DeviceConnectSequence.startWithType(activity, deviceRecord, ConnectUtil.FunctionType.FUNCTION_DMS, new DeviceConnectSequence.ConnectSequenceCallback() {
                @Override
                public void onCancel() {
                    logTag();
                    progressHelper.dismissDialog();
                }

                @Override
                public void onResult(final DeviceInitResult result) {
                    logTag();
                    if (DeviceInitResult.SUCCESS == result) {
                        progressHelper.show(R.string.remote_registration_progress);
                        // Despite its name this value is in milliseconds (seconds times 1000).
                        // Only the jump branch passes it.
                        int initialSeconds = seconds * SECOND_MS;
                        if (playStreaming) {
                            RecordingStreamLauncher.launch(RecordedTitleDetailFragment2.this.getActivity(), getTitleId(), functionBar.getDisplayedUuid(), functionBar.getDeviceText(), titleInfo.getImageUrl(), initialSeconds, transferCallback);
                        } else {
                            RecordingStreamLauncher.launchDefault(RecordedTitleDetailFragment2.this.getActivity(), getTitleId(), getDetailFunctionBar().getDisplayedUuid(), getDetailFunctionBarForDefault().getDeviceText(), titleInfo.getImageUrl(), transferCallback);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadTitleData() {
        // Assumes page 0 of the pager adapter is a TitleInfoFragment; the casts throw otherwise.
        Fragment fragment = ((RecordingPagerAdapter) getPagerAdapter()).getItem(0);
        TitleInfoFragment detail = (TitleInfoFragment) fragment;

        final Context appContext = getActivity().getApplicationContext();

        detail.setListener(new TitleInfoFragment.DetailListener() {

            @Override
            public void onConnectionReady() {
            }

            @Override
            public void onMetadataUpdated(final BrowseMetadataInfo metadata) {
                ServerAttribute serverAttr = com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerAttribute(deviceRecord);
                boolean isLoopbackDevice = TelepathyConnectUtil.isLoopbackAttribute(serverAttr);
                // Metadata is applied only for non-loopback devices and titles that are not
                // playable.
                if (!isLoopbackDevice && !titleInfo.isPlayable()) {
                    titleInfo.setMetadata(metadata);
                    SelectDeviceItem.ItemType item = getDeviceItemType();
                    if (item == SelectDeviceItem.ItemType.Renderer) {
                        String lastRendererId = getLastDeviceIdStatic();
                        // A renderer selection with no saved renderer returns before the receiver
                        // is registered, so discovery broadcasts are not received in that case.
                        if (lastRendererId == null) {
                            return;
                        }
                        getRemoteManager().setContent(titleInfo, lastRendererId);
                    } else {
                        getRemoteManager().setContent(titleInfo);
                        if (item == SelectDeviceItem.ItemType.Device) {
                            thumbnailLoader.requestPlaybackStatus(getRecordingListener());
                        }
                    }
                    // Registered through the application context. onDestroy unregisters it through
                    // the same LocalBroadcastManager.
                    LocalBroadcastManager.getInstance(appContext).registerReceiver(getDeviceReceiver(), DeviceConnectionManager.createActionFilter());
                }
            }
        });
    }

    /**
     * Passed to TransferController.transferSingle by downloadTitle.
     */
    public final TransferController.TransferCallbacks operationListener = new TransferController.TransferCallbacks() {
        @Override
        public void onError(RecordingKey key) {
            if (getActivity() == null) {
                return;
            }
            // Transfer errors reuse onDeleteResult's mapping from result code to message.
            onDeleteResult(key);
        }

        @Override
        public void onProceed() {
            // Shows the progress panel and refreshes it before the coach-mark dialog can appear.
            RecordedTitleDetailFragment2.this.onVisibilityChanged(true);
            detailFragment.refresh();
            // show CoachMarks if needed.
            new TelvaLinCoachMarks(getActivity()).showTransferDialogIfNeeded();
        }

        @Override
        public void onCancel(boolean isTransferring) {
        }

        @Override
        public void onRefresh() {
            // Makes the title visible again and refreshes the toggle from that state.
            RecordedTitleDetailFragment2.this.titleInfo.setHidden(false);
            updateToggleState();
        }
    };

    @Override public void onDeleteError(RecordingKey key) {
        String message;
        // The result is derived from the key's channel id. Booting and protected-title cases get
        // specific texts; anything else appends the channel id to a generic failure.
        RecTitleOperationResult ret = RecTitleOperationResult.getRecTitleOperationResultFromRecorder(key.getChannelId());
        switch (ret) {
            case ERR_XSRS_RECORDER_BOOTING:
                message = getString(R.string.recorder_booting_retry);
                break;
            case ERR_XSRS_NOT_EXIST_REC_CONTENT:
            case ERR_XSRS_PROTECTED_TITLE:
                message = getString(R.string.recorded_title_protected);
                break;
            default:
                message = getString(R.string.recorded_list_update_failed) + "\n" + getString(R.string.recorder_channel, key.getChannelId().toString());
                break;
        }
        MessageUtils.showToast(getActivity(), message);
    }

    @Override
    public void onDeleteResult(RecordingKey key) {
        // Same derivation as onDeleteError, but with a different set of messages. The not-existing
        // case goes to showErrorMessage and returns, and the default case shows a failure with its
        // code under TAG_PLAYBACK.
        RecTitleOperationResult ret = RecTitleOperationResult.getRecTitleOperationResultFromRecorder(key.getChannelId());

        String msg;
        switch (ret) {
            case ERR_XSRS_RECORDER_BOOTING:
                msg = getString(R.string.recorder_booting_retry);
                break;
            case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                showErrorMessage(getString(R.string.recorded_title_protected));
                return;
            case ERR_COMMON_FORBIDDEN:
                msg = getString(DeviceRecordUtils.isNasne(deviceRecord) ? R.string.streaming_forbidden :
                        (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()) ? R.string.streaming_forbidden_limit :
                                R.string.streaming_forbidden_registration), deviceRecord.getClientAliasName());

                break;
            // No break here: after the device is removed from the connection helper, execution
            // falls into the default branch and shows the failure message with its code.
            case ERR_NETWORK_SOCKET_TIMEOUT:
                ((TvSideView) getActivity().getApplication()).getConnectionHelper().removeDevice(uuid);
            default:
                msg = getString(R.string.remote_registration_failed);
                MessageUtils.showMessageWithCode(getActivity(), msg, TAG_PLAYBACK, key.getChannelId());
                return;
        }

        MessageUtils.showMessage(getActivity(), msg);
    }

    @Override
    public void onClick(final View view) {
        if (!canHandleClick()) {
            return;
        }

        int viewId = view.getId();
        // The secondary (download) button starts a transfer; any other view is handled by the base
        // class.
        if (viewId == R.id.secondary_button) {
            downloadTitle();
            return;
        }

        super.onClick(view);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Set to true so panel transactions keep working after a configuration change without a
        // new onResume.
        isVisible = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Existing values are kept if already set. The receiver is created fresh on every create.
        if (remoteManager == null) {
            remoteManager = ((TvSideView) getActivity().getApplication()).getDmcPelneRaManager();
        }
        if (playerStatus == null) {
            playerStatus = new PlayerStatus();
        }
        deviceReceiver = new DeviceDiscoveryReceiver();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        playerController = ((TvSideView) activity.getApplication()).getPlayerManager();
        // Created per view for this title's uuid; the recorder listener and status requests all go
        // through it.
        thumbnailLoader = new PelneRaManager(getActivity(), uuid);
        // Starts a background call for the last saved renderer, whose id may be null.
        BackgroundCallTask task = new BackgroundCallTask(activity, getLastDeviceId());
        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs on the main thread, so both releases run at once and detach the listeners
        // before remoteManager is released and cleared.
        releasePlayer();
        releaseRemoteManager();
        if (remoteManager != null) {
            remoteManager.release();
            remoteManager = null;
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deviceReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(remoteKeyReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager.REMOTE_KEY_ACTION");
        filter.addAction("com.draratro.local.broadcast.action.PELNERA_STOP_BUTTON_PRESSED");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(remoteKeyReceiver, filter);
        // Re-syncs the proxy with the item the function bar now shows, since the selection may
        // have changed while paused.
        if (displayDeviceProxy != null) {
            SelectDeviceItem.ItemType item = functionBar.getDisplayedItemType();
            displayDeviceProxy.selectItem(item);
        }
    }

    public final void attachDetailFragment() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The panel replaces the title_detail2 container and is committed hidden;
        // onVisibilityChanged(true) shows it later.
        detailFragment = DownloadProgressFragment.newInstance(titleInfo.getLocalPath(), titleInfo.getImageUrl(), DeviceRecordUtils.isNasne(deviceRecord));
        ft.replace(R.id.title_detail2, detailFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.hide(detailFragment);
        ft.commitAllowingStateLoss();
        // The listener is set after the commit, and onVisibilityChanged and onFinished then drive
        // the show and hide.
        detailFragment.setProgressListener(this);
    }

    /**
     * Returns null without an activity; otherwise the last renderer uuid saved for recorded
     * titles.
     */
    public final String getLastDeviceId() {
        if (getActivity() == null) {
            return null;
        }
        LastDmrDeviceInfo info = new LastDmrDeviceInfo(getActivity());
        return info.getLastDeviceUuid(LastDmrDeviceInfo.DmrDeviceInfoType.REC);
    }

    /**
     * The player manager's cached item, or null before onCreateView has set playerController.
     */
    public final RecordingItem getPlayerTitleInfo() {
        if (playerController == null) {
            return null;
        }
        return playerController.getCache();
    }

    /**
     * Does nothing without a recorder mini remote view. Otherwise it switches the view to the
     * given title, start point and manager, and adds playbackStateListener, which
     * stopPelneRaSession or releasePlayer remove.
     */
    public void startPelneRa(final String uuid, final int duration, final int lastIndex, final PelneRaManager listener) {
        if (pelneRa == null) {
            return;
        }
        pelneRa.switchRemote(uuid, duration, lastIndex, listener);
        thumbnailLoader.addListener(playbackStateListener);
    }

    /**
     * Does nothing without a renderer mini remote view. It prepares the view with the duration and
     * start point, and attaches stopListener and remoteListener. The renderer stop paths detach
     * remoteListener again.
     */
    public void startDmcRemote(final int duration, final int lastIndex) {
        if (dmcPelneRa == null) {
            return;
        }
        dmcPelneRa.setupRecording(duration, lastIndex);
        dmcPelneRa.setStopPelneRaListener(stopListener);
        remoteManager.addListener(remoteListener);
    }

    public final void onRemoteListLoaded(final String uuid, final ArrayList<Integer> list) {
        int seconds = 0;
        if (list != null && list.size() != 0) {
            // Only a non-empty list is passed to TimeIndex.loadSeconds; null or empty keeps
            // seconds at 0.
            seconds = TimeIndex.getInstance().loadSeconds(list);
        }
        if (titleInfo == null || titleInfo.getImageUrl() == null) {
            return;
        }
        SelectDeviceItem.ItemType item = getDeviceItemType();
        // Only the recorder selection starts the recorder mini remote from here.
        if (item != SelectDeviceItem.ItemType.Device) {
            return;
        }
        // uuid is the channel id that recordingListener received. It must equal
        // titleInfo.getImageUrl for the remote to start.
        if (titleInfo.getImageUrl().equals(uuid)) {
            final int position = seconds;
            // The start is posted through handler instead of running inside the recorder callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RecordedTitleUtil.logActivity(getActivity(), titleInfo.getLocalPath());
                    startPelneRa(titleInfo.getImageUrl(), titleInfo.getDurationSeconds(), position, thumbnailLoader);
                }
            });
        }
    }

    /**
     * Start point for renderer playback, taken from the cached item's durations through
     * TimeIndex.loadMillis. It returns -1 without a cached item and 0 when there are no durations.
     */
    public final int getFirstIndex() {
        RecordingItem info = getPlayerTitleInfo();
        if (info == null) {
            return -1;
        }
        if (info.getDurations() == null || info.getDurations().size() == 0) {
            return 0;
        } else {
            return TimeIndex.getInstance().loadMillis(info.getDurations());
        }
    }

    /**
     * Same rules as getFirstIndex but in seconds through TimeIndex.loadSeconds, for the recorder
     * mini remote.
     */
    public final int getLastIndex() {
        RecordingItem info = getPlayerTitleInfo();
        if (info == null) {
            return -1;
        }
        if (info.getDurations() == null || info.getDurations().size() == 0) {
            return 0;
        } else {
            return TimeIndex.getInstance().loadSeconds(info.getDurations());
        }
    }

    /**
     * Counterpart of startPelneRa; a no-op without a mini remote view.
     */
    public void stopPelneRaSession() {
        if (pelneRa == null) {
            return;
        }
        // Unlike releasePlayer, this detaches and resets synchronously.
        pelneRa.refreshVisibility();
        thumbnailLoader.removeListener(playbackStateListener);
        playerStatus.reset();
    }

    /**
     * Builds the transfer request from the cached item. Without a cached item nothing happens.
     */
    public final void downloadTitle() {
        final RecordingItem info = getPlayerTitleInfo();
        if (info == null) {
            return;
        }
        String recorderDate = info.getChannelName();
        Date date = RecordedTitleUtil.parseDate(recorderDate);
        // An unparsable date, or one before the epoch, falls back to titleInfo's recorded date.
        if (date == null || date.getTime() < 0) {
            recorderDate = titleInfo.getRecordedDate();
        }
        int prTime = info.getStartPadding();
        // For this device family the date always comes from titleInfo and the start padding is
        // forced to 0.
        if (DeviceRecordUtils.isNasne(deviceRecord)) {
            recorderDate = titleInfo.getRecordedDate();
            prTime = 0;
        }

        TransferSequence.startPlayerSetupTransfer(activity, titleInfo.getLocalPath(), titleInfo.getImageUrl(), info.getTitle(), info.getDescription(), recorderDate, prTime, new TransferSequence.TransferListener() {
            private void launchTransfer(final TransferData data) {
                titleInfo.setTransferData(data);
                TransferController.transferSingle(getActivity(), titleInfo, operationListener);
            }

            @Override
            public void onTransferReady(final TransferData data) {
                File recDir = StorageDirectories.getInstance().getCurrentStorageDir(activity);
                // Without a current storage directory the transfer is dropped without a message.
                if (recDir == null) {
                    return;
                }
                data.setSavePath(recDir.getAbsolutePath());
                launchTransfer(data);
            }

            @Override
            public void onTransferCancelled() {
                // nop
            }

            @Override
            public void onTransferError(StreamingResult result) {
                switch (result) {
                    case CAN_NOT_TRANSFER_NO_TARGET_RES:
                        MessageUtils.showToastResource(getActivity(), R.string.transfer_no_target);
                        break;

                    case CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP:
                        logTag();
                        MessageUtils.showMessageResource(getActivity(), R.string.streaming_setup);
                        break;

                    case CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING:
                        MessageUtils.showMessageResource(getActivity(), R.string.streaming_re_encoding);
                        break;

                    case CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING:
                        MessageUtils.showMessageResource(getActivity(), R.string.streaming_dubbing);
                        break;

                    case CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER:
                        logTag();
                        MessageUtils.showEmptyDialog(getActivity());
                        break;

                    case CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT:
                        MessageUtils.showMessageResource(getActivity(), R.string.streaming_no_such_object);
                        break;

                    case CAN_NOT_STREAMING_PLAY_ERR_NETWORK:
                        MessageUtils.showToastResource(getActivity(), R.string.streaming_network_error);
                        break;

                    // Removes the device keyed by the title's local path from the connection
                    // helper and shows no message.
                    case CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT:
                        ((TvSideView) getActivity().getApplication()).getConnectionHelper().removeDevice(titleInfo.getLocalPath());
                        break;

                    case CAN_NOT_STREAMING_PLAY_FORBIDDEN:
                        String msg = getString(DeviceRecordUtils.isNasne(deviceRecord) ? R.string.streaming_forbidden :
                                (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()) ? R.string.streaming_forbidden_limit :
                                        R.string.streaming_forbidden_registration), deviceRecord.getClientAliasName());
                        MessageUtils.showMessage(getActivity(), msg);
                        break;

                    // Any unlisted result shows a generic text together with the result value
                    // under TAG_TRANSFER.
                    default:
                        msg = getString(R.string.streaming_cannot_play_title, deviceRecord.getClientAliasName());
                        MessageUtils.showMessageWithCode(getActivity(), msg, TAG_TRANSFER, result.getValue());
                        break;
                }
            }
        });
    }


    /**
     * Short tags shown next to numeric codes in failure messages from the transfer and playback
     * paths.
     */
    public static final String TAG_TRANSFER = "RCT_T";
    public static final String TAG_PLAYBACK = "RCT_P";

    /**
     * Handed to TitleManager by DeviceInitCallback. Success starts the recorder mini remote, and
     * errors are mapped to toasts or messages.
     */
    public class RecordOperationCallback extends ResultCallback {
        public RecordOperationCallback(final String uuid) {
            super(uuid);
        }

        @Override
        public void onResult(final RecordingKey key) {
            logTag();
            super.onResult(key);
        }

        @Override
        public void onResultError(final RecordingKey key) {
            // Unlike onDeleteResult, the result here is derived as a recorder-side (XSRS) code
            // from the key's channel id.
            RecTitleOperationResult ret = RecTitleOperationResult.getRecTitleOperationResultFromXsrsCode(key.getChannelId());
            switch (ret) {
                case ERR_XSRS_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE:
                    MessageUtils.showToastResource(getActivity(), R.string.recorded_title_needs_dialog);
                    return;
                case ERR_XSRS_UNAVAILAVLE_OPERATION:
                case ERR_XSRS_INVALID_POWER_STATUS:
                    MessageUtils.showToastResource(getActivity(), R.string.recorder_power_status_error);
                    return;
                case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                    MessageUtils.showToastResource(getActivity(), R.string.recorded_title_not_exist);
                    return;
                case ERR_COMMON_FORBIDDEN:
                    String msg = getString(DeviceRecordUtils.isNasne(deviceRecord) ? R.string.streaming_forbidden :
                            (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()) ? R.string.streaming_forbidden_limit :
                                    R.string.streaming_forbidden_registration), deviceRecord.getClientAliasName());

                    MessageUtils.showMessage(getActivity(), msg);
                    return;
                case ERR_XSRS_OTHER_ERROR_ABOUT_TITLE:
                    MessageUtils.showToastResource(getActivity(), R.string.recorded_title_other_error);
                    return;
                case ERR_NETWORK:
                    MessageUtils.showToastResource(getActivity(), R.string.streaming_preparing);
                    return;
                case ERR_NETWORK_SOCKET_TIMEOUT:
                    // For a loopback device the DLNA link is also disconnected. The device is then
                    // removed, and the break leads to the generic failure toast below.
                    if (TelepathyConnectUtil.isLoopbackAttribute(com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerAttribute(deviceRecord))) {
                        TelepathyConnectUtil.disconnectDlna(deviceRecord.getTelepathyDeviceId());
                    }
                    ((TvSideView) getActivity().getApplication()).getConnectionHelper().removeDevice(deviceUuid);
                    break;
                default:
                    break;
            }
            MessageUtils.showToastResource(getActivity(), R.string.remote_registration_failed);
        }

        @Override
        public void onResultSuccess() {
            int seconds = getLastIndex();
            // -1 means there is no cached item, so the mini remote is not started.
            if (seconds == -1) {
                return;
            }
            startPelneRa(titleInfo.getImageUrl(), titleInfo.getDurationSeconds(), seconds, thumbnailLoader);
        }
    }

}
