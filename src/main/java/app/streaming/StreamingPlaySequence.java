/*
 * Drives live-stream playback from recorders reached over the XSRS protocol. launch builds the
 * sequence and calls startStreaming. That either reuses the device of the player's current session
 * or prepares the channel tuner and lets the user pick one of the live-tuner recorders gathered at
 * construction. The chosen device is stored in device and connect() is called. Once onDeviceReady
 * runs, it passes uri and host to the streaming player, with a StreamingResultHandler as listener.
 * Failures come back through that handler, which shows messages and re-enters through
 * checkNetworkAndStart or onDeviceReady.
 */
package app.streaming;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.player.StreamingPlayer;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.tuning.ChannelTuner;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.ui.sequence.DeviceSelector;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;

import browse.BroadcastListener;

import java.util.ArrayList;
import java.util.Objects;

public class StreamingPlaySequence extends RemotePlayerLauncher {

    private static final String TAG = "c";

    /**
     * Shown beside the numeric result code when the result handler falls into its default error
     * dialog.
     */
    static final String TPS_TAG = "TPS";

    private final String uri;
    private final String host;
    private final String port;
    private final StreamingPlayer streamingPlayer;
    /**
     * Candidate recorders for the selector, filled once in the constructor, so devices added later
     * are not offered.
     */
    private final ArrayList<DeviceRecord> devices;
    /**
     * Set only by device selection or by reusing the current session. It is null until then, and
     * showConnectError, onDeviceReady and the result handler all dereference it.
     */
    private DeviceRecord device;

    public StreamingPlaySequence(FragmentActivity activity, String deviceId, String title,
            String uri, String host, String port, Listener listener) {
        super(activity, deviceId, title, listener);
        this.devices = new ArrayList<DeviceRecord>();

        this.uri = uri;
        this.host = host;
        this.port = port;
        TvSideView tvSideView = (TvSideView) mActivity.getApplication();
        streamingPlayer = tvSideView.getPlayerController();

        // Only XSRS records that report a live AV video tuner are kept.
        ArrayList<DeviceRecord> urnDevices = mClientManager.getRecordsByProtocol(ClientType.ClientProtocol.XSRS);
        for (DeviceRecord device : urnDevices) {
            if (device.isAvVideoLiveTuner()) {
                devices.add(device);
            }
        }
    }

    public static void launch(FragmentActivity activity, String deviceId, String title,
            String uri, String host, String port, Listener listener) {
        StreamingPlaySequence instance = new StreamingPlaySequence(activity, deviceId, title,
                uri, host, port, listener);
        // The instance is not stored here. It stays reachable only through the listeners and
        // dialogs it registers.
        instance.startStreaming();
    }

    DeviceRecord getDevice() {
        return device;
    }

    @Override
    public void showConnectError() {
        String message = null;
        // BDR 10G-or-later and NASNE devices get the generic cannot-start text. Every other type
        // gets a title-specific message.
        DeviceType type = device.getDeviceType();
        if (DeviceType.isBDR10GorLater(type)
                || type.getMajorType() == MajorDeviceType.NASNE) {
            message = mActivity.getString(R.string.streaming_cannot_start);
        }

        // message is still null for the other device types, so this fallback applies. It also
        // applies if the resource string is empty.
        if (TextUtils.isEmpty(message)) {
            message = mActivity.getString(R.string.streaming_cannot_play_title, mTitle);
        }
        ToastUtil.showToast(mActivity, message, Toast.LENGTH_SHORT);

        mPlayerCallback.onCancel();
    }

    @Override
    public void onDeviceReady() {

        Objects.toString(DeviceRecordUtils.getServerAttribute(device));

        // A loopback server attribute makes playback give up here with a toast and a cancel, and
        // the player is never contacted.
        if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(device))) {
            ToastUtil.showToast(mContext, R.string.streaming_cannot_start, Toast.LENGTH_LONG);
            mPlayerCallback.onCancel();
            return;
        }
        // Results of this attempt arrive at streamingListener, which may call onDeviceReady again
        // (forbidden dialog, Retry) or checkNetworkAndStart.
        streamingPlayer.connectAndPlay(device.getUuid(), uri, host, streamingListener);
    }

    /**
     * Selecting a device records both its UUID and the record before connecting, so later
     * callbacks see the chosen device. Dismissing the selector cancels the whole sequence.
     */
    private final DeviceSelector.SelectionCallback deviceSelectListener = new DeviceSelector.SelectionCallback() {
        @Override
        public void onCancel() {
            mPlayerCallback.onCancel();
        }

        @Override
        public void onDeviceSelected(DeviceRecord device) {
            mDeviceId = device.getUuid();
            StreamingPlaySequence.this.device = device;
            connect();
        }
    };

    /**
     * A single handler is shared by every connect attempt of this sequence and holds this instance
     * as its sequence.
     */
    private final BroadcastListener streamingListener = new StreamingResultHandler(this);

    /**
     * Decides what happens after a failure. Without mobile-network permission it shows the network
     * toast and cancels. With only one candidate device, re-offering the selector would be
     * pointless, so it cancels. Otherwise startStreaming runs again.
     */
    void checkNetworkAndStart() {
        if (NetworkUtil.isMobileAllowed(mContext)) {
            if (devices.size() == 1) {
                mPlayerCallback.onCancel();
            } else {
                startStreaming();
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * OK reruns checkNetworkAndStart, dismissal cancels the sequence, and the unused negative and
     * neutral callbacks do nothing.
     */
    void showMessageDialog(String errorMessage) {
        MessageDialogFragment.ButtonListener listener = new MessageDialogFragment.ButtonListener() {
            @Override
            public void onPositive() {
                checkNetworkAndStart();
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onCancel() {
                mPlayerCallback.onCancel();
            }

            @Override
            public void onNeutral() {
            }
        };
        MessageDialogFragment.showTextWithPositive(mActivity, errorMessage,
                R.string.dialog_ok_label, listener, false);
    }

    /**
     * Used when mobile streaming is not allowed but a mobile connection is up.
     */
    private void showBusyError() {
        ToastUtil.showToast(mActivity, R.string.streaming_cannot_start, Toast.LENGTH_SHORT);
        mPlayerCallback.onCancel();
    }

    private void showNetworkError() {
        ToastUtil.showToast(mActivity, R.string.streaming_preparing, Toast.LENGTH_SHORT);
        mPlayerCallback.onCancel();
    }

    /**
     * If the player is already ready, the device is taken from the current session's record and
     * connect() is called without showing the selector.
     */
    private void startStreaming() {
        if (streamingPlayer.isReady()) {
            String sessionId = StreamingPlayer.getCurrentSessionId();
            // getRecord is looked up by the session id, and the result is dereferenced on the next
            // line with no null check.
            device = mClientManager.getRecord(sessionId);
            mDeviceId = device.getUuid();
            connect();
        } else {
            // The tuner is built from host, and the channel id is parsed from port, before the
            // user picks a device.
            streamingPlayer.setTuner(new ChannelTuner(mActivity, host));
            streamingPlayer.parseChannelId(port);

            // Mobile streaming allowed leads to the selector. Otherwise an active mobile
            // connection gives the busy toast and anything else gives the network toast, and both
            // cancel.
            if (NetworkUtil.isMobileAllowed(mContext)) {
                selectDevice(devices);
            } else if (NetworkUtil.isMobileConnected(mContext)) {
                showBusyError();
            } else {
                showNetworkError();
            }
        }
    }

    private void selectDevice(ArrayList<DeviceRecord> devices) {
        DeviceSelector.show(mActivity, devices, deviceSelectListener);
    }
}
