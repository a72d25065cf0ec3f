/*
 * Runs a one-shot fragment with no view that starts streaming a recorded title from the device
 * holding it. startPlaybackAt copies the title's fields and a resume point into the arguments and
 * adds the fragment. onCreate reads them back and looks up the device record by UUID; if that
 * lookup throws IllegalArgumentException, the fragment removes itself. Otherwise it shows a
 * connecting dialog and runs WatchOnDeviceInitializeSequence, whose callback holds this fragment.
 * playTitleOnDevice then asks RecordedContentPlayer for cached metadata over the device's
 * connection route, passing a playback callback that also holds this fragment.
 */
package com.draratro.tvsideview.functions.recording.title.sequence;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionRoute;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.player.PlaybackCallback;
import com.draratro.tvsideview.common.player.RecordedContentPlayer;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.recording.title.RecordedTitle;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.WatchOnDeviceInitializeSequence;
import com.draratro.tvsideview.util.dialog.ProgressDialogHelper;

public class RecordedContentStreamingPlaySequence extends Fragment {

    static final String TAG = RecordedContentStreamingPlaySequence.class.getSimpleName();

    private static final String KEY_UUID = "ARG_UUID";
    private static final String KEY_TITLE = "ARG_TITLE";
    private static final String KEY_TITLE_ID = "ARG_TITLE_ID";
    private static final String KEY_BROADCASTING_TYPE = "ARG_BROADCASTING_TYPE";
    private static final String KEY_STARTTIME = "ARG_STARTTIME";
    private static final String KEY_CHANNEL_ID = "ARG_CHANNEL_ID";
    private static final String KEY_RESUME_POINT = "ARG_RESUME_POINT";

    private static final String RSS_TYPE = "RSS";
    /**
     * Marks a start with no resume position; startPlayback passes it through unchanged.
     */
    private static final int NO_RESUME_POINT = -1;

    RecordedContentPlayer player;
    FragmentActivity activity;
    ProgressDialogHelper progressDialog;

    String uuid;
    String title;
    String titleId;
    int broadcastingType;
    String startTime;
    String channelId;
    int resumePoint;

    // selected device
    DeviceRecord deviceRecord;

    /**
     * Connection route to the selected device, computed again from deviceRecord on each
     * playTitleOnDevice call.
     */
    private ConnectionRoute metadataRequest;

    /**
     * レコードタイトルをデバイスで視聴を開始
     */
    public static void startPlayback(FragmentActivity activity, RecordedTitle title) {
        // Passes NO_RESUME_POINT, so startPlayback(a, t) behaves like startPlaybackAt(a, t, -1).
        startPlaybackAt(activity, title, NO_RESUME_POINT);
    }

    /**
     * レコードタイトルをデバイスで指定の位置から視聴開始
     */
    public static void startPlaybackAt(FragmentActivity activity, RecordedTitle title, int point) {
        Fragment f = new RecordedContentStreamingPlaySequence();
        Bundle args = new Bundle();
        args.putString(KEY_UUID, title.getUuid());
        args.putString(KEY_TITLE, title.getTitle());
        args.putString(KEY_TITLE_ID, title.getTitleId());
        args.putInt(KEY_BROADCASTING_TYPE, title.getBroadcastingType());
        args.putString(KEY_STARTTIME, title.getStartTime());
        args.putString(KEY_CHANNEL_ID, title.getChannelId());
        // The resume point is always put into the bundle, so onCreate's getInt reads back the
        // caller's value, including -1.
        args.putInt(KEY_RESUME_POINT, point);

        f.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        uuid = getArguments().getString(KEY_UUID);
        title = getArguments().getString(KEY_TITLE);
        titleId = getArguments().getString(KEY_TITLE_ID);
        broadcastingType = getArguments().getInt(KEY_BROADCASTING_TYPE);
        startTime = getArguments().getString(KEY_STARTTIME);
        channelId = getArguments().getString(KEY_CHANNEL_ID);
        resumePoint = getArguments().getInt(KEY_RESUME_POINT);

        // この Fragment で一番重要な DeviceRecord
        try {
            DeviceConnectionManager connectionManager = ((TvSideView) getActivity().getApplication()).getDeviceConnectionManager();
            deviceRecord = connectionManager.getDeviceRecord(uuid);
        } catch (IllegalArgumentException e) {
            // Without a device record there is nothing to play on. The fragment removes itself and
            // returns before player and progressDialog are set, and initializeDevice is never
            // reached.
            dismissSelf();
            return;
        }

        player = ((TvSideView) activity.getApplication()).getRecordedContentPlayer();
        progressDialog = new ProgressDialogHelper(getActivity());

        initializeDevice();
    }

    private void initializeDevice() {
        // The showing dialog acts as a guard: a second call while initialization is running starts
        // nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING);
            WatchOnDeviceInitializeSequence.start(activity, uuid, new InitializeCallback(this));
        }
    }

    final void playTitleOnDevice() {
        DevLog.d(TAG, "startPlayTitleOnDevice()");
        // The activity may be gone or closing by the time initialization calls back; in that case
        // metadata is not requested.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        metadataRequest = DeviceRecordHelper.getConnectionRoute(deviceRecord);

        DevLog.d(TAG, "getCashMetadata start");
        // The lookup is keyed by the device UUID and the title id, and its result goes to
        // playerCallback.
        player.getCacheMetadata(uuid, titleId, metadataRequest, playerCallback);
        DevLog.d(TAG, "getCashMetadata end");
    }

    /**
     * Created once per fragment, so every getCacheMetadata call receives the same callback bound
     * to this fragment.
     */
    final PlaybackCallback playerCallback = new RecordedPlaybackCallback(this);

    final void dismissSelf() {
        // commitAllowingStateLoss allows the removal even after the activity has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

}
