/*
 * Receives the result of a Scalar playContent by URI from requestScalarTune. Status 40005 triggers
 * initDeviceThenRun, which on success replays the same URI through ScalarTuneRetry. The listener
 * gets every status together with the client, whether or not a retry is started.
 */
package devicecontrol;

import android.content.Context;

import listener.ClientListener;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.tuning.DeviceCallback;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

class ScalarTuneCallback implements ClientListener {
    public final RemoteUiNotificationsInterface remoteInterface;
    public final Context context;
    /**
     * Holds devId rather than a channel id; initDeviceThenRun and the retry use it as the device.
     */
    public final String channelId;
    public final boolean repeatTune;
    public final ScalarClient scalarClient;
    public final String channelUri;
    public final DeviceCallback tuneListener;

    public ScalarTuneCallback(RemoteUiNotificationsInterface runi, Context context, String devId, boolean confirmRepeat, ScalarClient client, String uri, DeviceCallback listener) {
        this.remoteInterface = runi;
        this.context = context;
        this.channelId = devId;
        this.repeatTune = confirmRepeat;
        this.scalarClient = client;
        this.channelUri = uri;
        this.tuneListener = listener;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void handleStatus(int _status, String msg) {
        // 40005 の場合は機器の初期化を行ってから再度選局する
        if (_status == 40005) {
            ChannelTuner.initDeviceThenRun(remoteInterface, context, channelId, repeatTune, new ScalarTuneRetry(this));
        }

        if (tuneListener != null) {
            tuneListener.onScalarClient(_status, scalarClient);
        }
    }
}
