/*
 * Wraps one device's remote client for a playback feature and turns its asynchronous replies into
 * listener and callback events. The constructor looks up the device record, obtains a client only
 * when the connect type is LOCAL_XSRS, and keeps the Wi-Fi manager for later checks. Most request
 * methods check the connect type, Wi-Fi readiness and the client in that order before calling the
 * client, and turn each SoapStatus failure into a RecordingKey built from the status value.
 * forwardPlaybackStatus sends its result through xsrsCallback to every registered
 * PlaybackListener, while the other requests answer a caller-supplied callback. The static
 * pendingRequest and broadcastCommand pass a position and remote commands to views through
 * in-process broadcasts.
 */
package app.pelnera;

import app.recording.core.RecordingKey;
import app.recording.core.XsrsClientProvider;

import app.recording.query.CallbackContracts;

import app.recording5.ItemInfo;
import app.recording5.RecordingSettings;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.soap.xsrs.api.defs.RemoteKey;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PelneRaManager {
    /**
     * Action of the broadcast sent by broadcastCommand; the command text travels in the extra
     * named by commandExtra, and PlaybackProgressView registers for this action.
     */
    public static final String commandAction = "com.draratro.tvsideview.functions.pelnera.recorder.PelneRaManager.REMOTE_COMMAND_ACTION";
    public static final String commandExtra = "command";
    // Last seek bar position, restored when the progress view is created again.
    public static int pendingRequest = 0;
    public static final String tag = "b";
    /**
     * Stays null unless the connect type was LOCAL_XSRS at construction; the request methods then
     * report an error or do nothing.
     */
    public XsrsClient client;
    public final Context context;
    public final DeviceRecord deviceRecord;
    /**
     * Copy-on-write, so a dispatch loop iterates a snapshot even if a listener is added or removed
     * meanwhile; the synchronized blocks also make the contains-then-add and contains-then-remove
     * steps atomic.
     */
    public final List<PlaybackListener> listeners = new CopyOnWriteArrayList<PlaybackListener>();
    /**
     * Shared relay used by forwardPlaybackStatus: each error goes to every listener's onError and
     * each item to every listener's onItem, and both are dropped when no listener is registered.
     */
    public CallbackContracts.ListCallback xsrsCallback = new CallbackContracts.ListCallback(){

        @Override
        public void onItem(RecordingKey error) {
            if (listeners != null && listeners.size() > 0) {
                synchronized (listeners) {
                    for (PlaybackListener listener : listeners) {
                        listener.onError(error);
                    }
                }
                return;
            }
        }

        @Override
        public void onResult(ItemInfo itemInfo) {
            if (listeners != null && listeners.size() > 0) {
                synchronized (listeners) {
                    for (PlaybackListener listener : listeners) {
                        listener.onItem(itemInfo);
                    }
                }
                return;
            }
        }
    };
    public final WifiInterfaceManager wifiManager;

    /**
     * The application context must be the application class cast here, since both the device
     * record and the Wi-Fi manager come from it.
     */
    public PelneRaManager(Context context, String deviceId) {
        this.context = context;
        TvSideViewApplication tvSideViewApplication = (TvSideView) context.getApplicationContext();
        this.deviceRecord = tvSideViewApplication.getRemoteClientManager().getRecord(deviceId);
        XsrsClientProvider xsrsClientProvider = new XsrsClientProvider(context);
        if (ConnectUtil.getConnectType(context, this.deviceRecord, ConnectUtil.FunctionType.FUNCTION_PELNERA) == ConnectUtil.ConnectType.LOCAL_XSRS) {
            this.client = xsrsClientProvider.getXsrsClient(deviceId);
        }
        this.wifiManager = tvSideViewApplication.getWifiInterfaceManager();
    }

    public static int getPendingRequest() {
        return pendingRequest;
    }

    public static void setPendingRequest(int position) {
        pendingRequest = position;
    }

    /**
     * Sent through the application context's LocalBroadcastManager, so only receivers in this
     * process registered for commandAction get the command.
     */
    public static void broadcastCommand(String command, Context context) {
        Intent intent = new Intent(commandAction);
        intent.putExtra(commandExtra, command);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Used when Wi-Fi is not ready: shows the preparing message, then broadcasts PLAY_STOP, which
     * PlaybackProgressView answers with its stop broadcast.
     */
    public final void showUnavailable() {
        ToastUtil.showToast(this.context, R.string.streaming_preparing, Toast.LENGTH_SHORT);
        PelneRaManager.broadcastCommand(RemoteKey.RemoteKeyType.PLAY_STOP.getValue(), this.context);
    }

    /**
     * Adding the same listener twice registers it once.
     */
    public void addListener(PlaybackListener playbackListener) {
        if (this.listeners != null) {
            synchronized (this.listeners) {
                if (!this.listeners.contains(playbackListener)) {
                    this.listeners.add(playbackListener);
                }
            }
            return;
        }
    }

    /**
     * Polled once a second by PlaybackProgressView's PollTask; any connect type other than
     * LOCAL_XSRS reports ERR_UNKNOWN to the listeners, and when Wi-Fi is not ready no listener
     * hears anything and showUnavailable runs instead.
     */
    public void forwardPlaybackStatus() {
        switch (ConnectUtil.getConnectType(this.context, this.deviceRecord, ConnectUtil.FunctionType.FUNCTION_PELNERA)) {
            default: {
                this.xsrsCallback.onItem(new RecordingKey(SoapStatus.ERR_UNKNOWN.getValue()));
                return;
            }
            // This empty case only lets LOCAL_XSRS leave the switch and go on to the checks below.
            case LOCAL_XSRS: 
        }
        if (!this.wifiManager.isReady()) {
            this.showUnavailable();
            return;
        }
        if (this.client != null) {
            // A status reply becomes a RecordingKey for the listeners' onError, and an item reply
            // goes to their onItem, both through xsrsCallback.
            this.client.getStorageInfo(new XsrsCallbacks.ItemListener(){

                @Override
                public void onStatus(SoapStatus soapStatus) {
                    RecordingKey error = new RecordingKey(soapStatus.getValue());
                    xsrsCallback.onItem(error);
                }

                @Override
                public void onItem(ItemInfo itemInfo) {
                    xsrsCallback.onResult(itemInfo);
                }
            });
            return;
        }
        // Reached when the connect type is LOCAL_XSRS now but no client was created at
        // construction.
        this.xsrsCallback.onItem(new RecordingKey(SoapStatus.ERR_UNKNOWN.getValue()));
    }

    /**
     * Removing a listener that is absent, or from an empty list, changes nothing.
     */
    public void removeListener(PlaybackListener playbackListener) {
        if (this.listeners != null && this.listeners.size() > 0) {
            synchronized (this.listeners) {
                if (this.listeners.contains(playbackListener)) {
                    this.listeners.remove(playbackListener);
                }
            }
            return;
        }
    }

    /**
     * Same checks and the same storage-info call as forwardPlaybackStatus, but the result goes to
     * the given callback alone; when Wi-Fi is not ready that callback is not called.
     */
    public void requestPlaybackStatus(CallbackContracts.ListCallback listCallback) {
        switch (ConnectUtil.getConnectType(this.context, this.deviceRecord, ConnectUtil.FunctionType.FUNCTION_PELNERA)) {
            default: {
                listCallback.onItem(new RecordingKey(SoapStatus.ERR_UNKNOWN.getValue()));
                return;
            }
            case LOCAL_XSRS: 
        }
        if (!this.wifiManager.isReady()) {
            this.showUnavailable();
            return;
        }
        if (this.client != null) {
            this.client.getStorageInfo(new XsrsCallbacks.ItemListener(){

                @Override
                public void onStatus(SoapStatus soapStatus) {
                    RecordingKey error = new RecordingKey(soapStatus.getValue());
                    listCallback.onItem(error);
                }

                @Override
                public void onItem(ItemInfo itemInfo) {
                    listCallback.onResult(itemInfo);
                }
            });
            return;
        }
        listCallback.onItem(new RecordingKey(SoapStatus.ERR_UNKNOWN.getValue()));
    }

    /**
     * Unlike the other requests there is no connect-type or Wi-Fi check, and with no client the
     * callback is never called; success passes the excluded list from the program detail, failure
     * the raw status value.
     */
    public void requestSegments(String contentId, SegmentCallback segmentCallback) {
        if (this.client != null) {
            this.client.getProgramDetail(contentId, new XsrsCallbacks.RecordListener(){

                @Override
                public void onStatus(SoapStatus soapStatus) {
                    segmentCallback.onError(soapStatus.getValue());
                }

                @Override
                public void onRecord(RecordingSettings recordingSettings) {
                    segmentCallback.onSegments(recordingSettings.getExcluded());
                }
            });
            return;
        }
    }

    /**
     * A wrong connect type or a missing client reports RecordingKey(-1) rather than ERR_UNKNOWN;
     * the text from getServiceName goes to listener.onError, and a status failure to
     * listener.onItem.
     */
    public void requestTitle(String contentId, final CallbackContracts.StringCallback listener) {
        switch (ConnectUtil.getConnectType(this.context, this.deviceRecord, ConnectUtil.FunctionType.FUNCTION_PELNERA)) {
            default: {
                listener.onItem(new RecordingKey(-1));
                return;
            }
            case LOCAL_XSRS: 
        }
        if (!this.wifiManager.isReady()) {
            this.showUnavailable();
            return;
        }
        if (this.client != null) {
            this.client.getServiceName(contentId, new XsrsCallbacks.MessageListener(){

                @Override
                public void onStatus(SoapStatus soapStatus) {
                    RecordingKey error = new RecordingKey(soapStatus.getValue());
                    listener.onItem(error);
                }

                @Override
                public void onMessage(String message) {
                    listener.onError(message);
                }
            });
            return;
        }
        listener.onItem(new RecordingKey(-1));
    }

    /**
     * position is in the 1/45000 s units built by PlaybackProgressView when the seek bar is
     * released; when Wi-Fi is not ready or there is no client the callback is not called.
     */
    public void timeSearch(String contentId, int position, CallbackContracts.CompletionCallback callback) {
        if (!this.wifiManager.isReady()) {
            this.showUnavailable();
            return;
        }
        if (this.client != null) {
            this.client.setChannel(contentId, "timesearch", position, new XsrsCallbacks.FinishedListener(){

                @Override
                public void onCompleted() {
                    callback.onCompleted();
                }

                @Override
                public void onStatus(SoapStatus soapStatus) {
                    RecordingKey error = new RecordingKey(soapStatus.getValue());
                    callback.onItem(error);
                }
            });
        }
    }

    /**
     * Receives what forwardPlaybackStatus fetches; PlaybackProgressView registers one between
     * start and stop.
     */
    public interface PlaybackListener {
        void onError(RecordingKey error);

        void onItem(ItemInfo itemInfo);
    }

    /**
     * Answer to requestSegments: the excluded list on success, or the SoapStatus value on failure.
     */
    public interface SegmentCallback {
        void onSegments(ArrayList<Integer> segments);

        void onError(int status);
    }

}
