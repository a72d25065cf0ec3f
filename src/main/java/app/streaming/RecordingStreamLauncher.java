package app.streaming;

import androidx.fragment.app.FragmentActivity;

import browse.MetadataListener;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.player.RemotePlayer;

/**
 * Connects to a renderer, requests the metadata of a recorder's item and starts playing it
 * on the renderer.
 */
public class RecordingStreamLauncher extends RemotePlayerLauncher {

    /**
     * Label shown together with the error code in streaming error messages.
     */
    public static final String SERVICE_NAME = "RDS";

    /**
     * Passed as the stream index to mean the index that comes with the metadata.
     */
    public static final int UNSPECIFIED_VALUE = -1;

    public final DeviceRecord mDeviceRecord;

    private static final String TAG2 = RecordingStreamLauncher.class.getSimpleName();

    /**
     * The server identifier passed to the player and the recorder.
     */
    public final String mServerIdentifier;

    /**
     * The stream index to use, or UNSPECIFIED_VALUE to use the one reported with the metadata.
     */
    public final int mStreamIndex;

    public final RemotePlayer mStreamingPlayer;

    /**
     * Receives the metadata and streaming results requested by startStreaming.
     */
    public final MetadataListener mStreamingListener = new RecordingStreamer(this);

    public RecordingStreamLauncher(FragmentActivity activity,
                                    String deviceId, String deviceUdn, String title, String serverIdentifier, int streamIndex, Listener listener) {
        // deviceUdn is passed as the id, so the base class resolves the renderer UDN from it.
        // mDeviceId is then set to deviceId, whose record is kept in mDeviceRecord.
        super(activity, deviceUdn, title, listener);
        mDeviceId = deviceId;
        mServerIdentifier = serverIdentifier;
        mStreamIndex = streamIndex;

        mDeviceRecord = mClientManager.getRecord(deviceId);
        mStreamingPlayer = ((TvSideView) mActivity.getApplication()).getRemotePlayer();
    }

    @Override
    public void onDeviceReady() {
        startStreaming();
    }

    /**
     * Playback is only requested while the activity is alive; otherwise the listener is cancelled.
     */
    public final void startStreaming() {
        if (mActivity == null || mActivity.isFinishing()) {
            mPlayerCallback.onCancel();
            return;
        }
        mStreamingPlayer.startPlayback(mDeviceId, mServerIdentifier,
                ServerAttribute.EXTERNAL, mStreamingListener);
    }

    /**
     * Builds the launcher and starts the connect flow; the listener hears the outcome.
     */
    public static void launch(FragmentActivity activity, String deviceId, String deviceUdn,
                              String title, String serverIdentifier, int streamIndex,
                              Listener listener) {
        RecordingStreamLauncher launcher = new RecordingStreamLauncher(activity, deviceId,
                deviceUdn, title, serverIdentifier, streamIndex, listener);
        launcher.connect();
    }

    /**
     * Launches the player without specifying a stream index, in which case the index reported
     * with the metadata is used.
     */
    public static void launchDefault(FragmentActivity activity, String deviceId, String deviceUdn,
                                     String title, String serverIdentifier, Listener listener) {
        RecordingStreamLauncher launcher = new RecordingStreamLauncher(activity, deviceId,
                deviceUdn, title, serverIdentifier, UNSPECIFIED_VALUE, listener);
        launcher.connect();
    }

}
