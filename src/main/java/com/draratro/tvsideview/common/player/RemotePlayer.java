/*
 * Drives remote playback and holds the state the connection classes share: cached metadata, the
 * recording cache, the resume point store and a lock. startPlayback submits a ConnectTask to the
 * thread pool, and that task leads to connectAndPlay, which browses the title through the
 * application's content browser with a RemotePlayCallback. buildPlayerIntent builds the player
 * intent and keeps the stored position in step. logPlayback reports the callbacks' errors, and
 * seekToPosition updates a title's new flag from how far it was played.
 */
package com.draratro.tvsideview.common.player;

import browse.MetadataListener;
import browse.PlaybackPosition;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.didl.BrowseCallbacks;
import app.didl.ContentBrowser;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.ResumePointDb;
import app.recording5.RecordingItem;
import app.recording2.TitleManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;

import dlna.metadata.TitleNewFlag2;

import util.threads.IdTask;
import util.threads.ThreadPoolManager;

public class RemotePlayer extends PlayerBase {
    public static final String TAG = RemotePlayer.class.getSimpleName();
    
    // キャッシュを使うように
    public RecordingItem recordingItem = new RecordingItem();

    public final ResumePointDb resumePointDb;

    /**
     * Guards ConnectTask.run so the cached-metadata check and the reset-and-reconnect path run for
     * one task at a time.
     */
    public final Object lock = new Object();

    public RemotePlayer(Context context) {
        super(context);
        resumePointDb = new ResumePointDb(context);
    }

    @Override
    public void reset() {
        // Without metadata, the next ConnectTask reconnects instead of reusing it.
        metadata = null;
        // リモートからの再生の場合は、メタデータリストを削除する
        recordingItem.setDurations(null);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectionReceiver);
    }

    public Intent buildPlayerIntent(
            final DeviceRecord device, final String contentUri, final String titleId, int startTimePosition,
            final String title, final boolean isRemote, final String serviceId, final boolean isComfortableMode,
            final long tpAppAddress, final ResolutionType preferredResolutionType)
                    throws PlayerSelector.NoPlayerAvailableException {

        getConnectionManager().restartDetection();
        final String udn = device.getUuid();

        if (isRemote) {
            // Only remote playback looks up a player here, and the return value is not used.
            PlayerSelector.getInstance().findTvsPlayer(udn, context);
        }

        // 保存されているposition値と要求ポジションが異なる場合は保存し直す
        PlaybackPosition playbackPosition = PlaybackPosition.getInstance();
        playbackPosition.restorePosition(context, udn, titleId);
        // For example, a stored 120 and a requested 0 save 0 for this udn and title; equal values
        // skip the save.
        if (startTimePosition != playbackPosition.getPosition()) {
            playbackPosition.setPosition(startTimePosition);
            playbackPosition.savePosition(context, udn, titleId);
        }

        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.dtcpplayer.ACTION_DTCP_SONY_PLAYER");
        intent.setPackage(context.getPackageName());
        intent.putExtra("video_udn", udn);
        intent.putExtra("video_metadata", contentUri);
        // The title id and preferred resolution extras are added only when non-null, and the
        // resolution is passed as its enum name.
        if (titleId != null) {
            intent.putExtra("video_title_id", titleId);
        }
        intent.putExtra("video_title", title);
        intent.putExtra("service_id", serviceId);
        // Remote playback also carries tpAppAddress and the device's id, while local playback sets
        // only the flag.
        if (isRemote) {
            intent.putExtra("video_is_remote", true);
            intent.putExtra("tpapp_address", tpAppAddress);
            intent.putExtra("tp_device_id", device.getTelepathyDeviceId());
        } else {
            intent.putExtra("video_is_remote", false);
        }

        intent.putExtra("is_only_comfortable_viewing_mode", isComfortableMode);

        if (preferredResolutionType != null) {
            intent.putExtra("video_preferred_resolution", preferredResolutionType.name());
        }

        return intent;
    }

    /**
     * Requests the playback url from the NotificationManager.
     */
    public final void fetchPlaybackUrl(String udn, String titleId, ServerAttribute attribute,
            BrowseCallbacks.MetadataCallback browseListener) {
        TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
        ContentBrowser notificationManager = application.getNotificationManager();
        notificationManager.browseMetadataDevice(udn, titleId, attribute, browseListener);
    }

    public void startPlayback(String udn, String titleId, ServerAttribute attribute, MetadataListener listener) {
        // The task runs on the shared thread pool, and results reach the listener through the
        // task's BrowseCallback.
        IdTask connectTask = new ConnectTask(this, attribute, udn, titleId, listener);
        ThreadPoolManager.getInstance().submit(connectTask);
    }

    public RecordingItem getCache() {
        return recordingItem;
    }

    public void setCache(RecordingItem cache) {
        // Replaces the cache that tasks and callbacks read through getCache.
        this.recordingItem = cache;
    }

    public final void connectAndPlay(String udn, String titleId, ServerAttribute attribute, final MetadataListener listener) {
        // Wraps the listener in a RemotePlayCallback, so settings and the resume point are
        // resolved before the listener sees the metadata.
        fetchPlaybackUrl(udn, titleId, attribute, new RemotePlayCallback(this, udn, attribute, titleId, listener));
    }

    public final void logPlayback(String udn, boolean loopback, DeviceRecord machineRecord, int errorCode) {
        // The first argument is passed on as it is, and callers in these files pass a log code in
        // it. Loopback reports WAN_REC and anything else LAN_REC, and the error code is sent as a
        // decimal string.
        ActionLogUtil.PlaybackEnv env = loopback ? ActionLogUtil.PlaybackEnv.WAN_REC : ActionLogUtil.PlaybackEnv.LAN_REC;
        ActionLogManager.getInstance().reportPlaybackSequenceError(udn, null, env, machineRecord, null, String.valueOf(errorCode), null);
    }

    /**
     * 再生位置が既読にするべき位置になっているか確認して既読にセットする
     */
    public void seekToPosition(String udn, String videoTitleId, double playedPosition, double totalTime) {
        // Within 5000 of the end counts as fully played; otherwise progress is the played
        // fraction. With a total of 60000, played 57000 gives 1 and played 30000 gives 0.5. A zero
        // total with zero played gives 1, so no division by zero happens there.
        double progress = ((totalTime - playedPosition) < 5000) ? 1 : playedPosition / totalTime;
        int newFlag = TitleNewFlag2.resolveFlag(context, udn, videoTitleId, progress);
        // A result of -1 skips the change.
        if (newFlag == -1) {
            return;
        }

        Callbacks.Callback1<RecordingKey> callback = new Callbacks.Callback1<RecordingKey>() {
            @Override
            public void onResult(RecordingKey result) {
                // The result of the flag change is not used.
            }
        };
        TitleManager titleManager = TitleManager.getInstance(context);
        titleManager.changeNewFlag(udn, videoTitleId, newFlag, callback);
    }
}
