/*
 * Receives the result of a Scalar playBroadcast sent by requestScalarTuneNamed. On status 40005 it
 * starts initDeviceThenRun, which on success resends the same number and signal through
 * ScalarNamedTuneRetry. Every status, 40005 included, is also passed to the listener with the
 * client.
 */
package devicecontrol;

import android.content.Context;

import listener.ClientListener;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.tuning.DeviceCallback;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

class ScalarNamedTuneCallback implements ClientListener {
    public final RemoteUiNotificationsInterface remoteInterface;
    public final Context context;
    /**
     * Holds the value given as devId, which is used as the device both for initialization and for
     * the retry.
     */
    public final String channelId;
    public final boolean repeatTune;
    public final ScalarClient scalarClient;
    public final String signalStr;
    public final String channelNum;
    public final DeviceCallback tuneListener;

    public ScalarNamedTuneCallback(RemoteUiNotificationsInterface runi, Context context, String devId, boolean confirmRepeat, ScalarClient client, String signal, String channelNum, DeviceCallback listener) {
        this.remoteInterface = runi;
        this.context = context;
        this.channelId = devId;
        this.repeatTune = confirmRepeat;
        this.scalarClient = client;
        this.signalStr = signal;
        this.channelNum = channelNum;
        this.tuneListener = listener;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void handleStatus(int status, String msg) {
        // 40005 の場合は機器の初期化を行ってから再度選局する
        if (status == 40005) {
            // Each retry builds a fresh callback, so another 40005 starts initialization again.
            ChannelTuner.initDeviceThenRun(remoteInterface, context, channelId, repeatTune, new ScalarNamedTuneRetry(this));
        }
        if (tuneListener != null) {
            tuneListener.onScalarClient(status, scalarClient);
        }
    }
}
