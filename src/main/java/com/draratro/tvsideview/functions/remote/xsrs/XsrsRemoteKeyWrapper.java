/*
 * Runs remote-key sends for one device strictly one at a time on a single-thread executor. Before
 * sending any key except a release, it confirms that the device is powered on. enqueueRemoteKey
 * resets all state when the device uuid changes, appends a RemoteKeyRequest and submits a
 * RequestProcessor. The busy flag lets only one processor take a request until that request's
 * RequestCallback submits the next one. executeRequest checks Wi-Fi and device registration, then
 * asks checkPowerState, which reuses a recent power-on time or queries storage info and may show a
 * power-on dialog. Outcomes are posted to the main-looper handler, where errors show a toast and
 * then reach the listener's onStatus, and successes reach onCompleted.
 */
package com.draratro.tvsideview.functions.remote.xsrs;

import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.recording5.ItemInfo;
import app.remoteui.RemoteUiFactory;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient.REMOTE_KEY_STATE;
import com.draratro.tvsideview.ui.fragment.RemoteControlInitializer;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class XsrsRemoteKeyWrapper {

    public static final String TAG = "XsrsRemoteKeyWrapper";

    /**
     * Created on the first getInstance call and then shared by every RemoteKeyTouchListener that
     * has an activity.
     */
    public static XsrsRemoteKeyWrapper instance = null;

    /**
     * Replaced when the device changes, after the old one is shut down, or whenever the current
     * one is shut down or terminated.
     */
    public ExecutorService executor = null;

    /**
     * Created from the activity's main looper only when the device uuid changes. Every result
     * handover and power-on retry is posted through it.
     */
    public Handler handler = null;

    /**
     * Example: if lastPowerOnMillis is T, a key at T+59999 skips the power query. At T+60000 the
     * test T+60000 > T+60000 is false, so storage info is queried again.
     */
    public static final long TIMEOUT_MS = 60000;

    public final BlockingQueue<RemoteKeyRequest> pendingRequests = new LinkedBlockingQueue<RemoteKeyRequest>();

    public String lastDeviceId = "";

    /**
     * Zero means no cached power-on. 0 + 60000 lies far below the current epoch time, so
     * checkPowerState always queries the device.
     */
    public long lastPowerOnMillis = 0;

    /**
     * True from the moment a processor takes the slot until a processor finds the queue empty.
     */
    public boolean busy = false;

    public static XsrsRemoteKeyWrapper getInstance() {
        if (instance == null) {
            instance = new XsrsRemoteKeyWrapper();
        }
        return instance;
    }

    public XsrsRemoteKeyWrapper() {
        pendingRequests.clear();
    }

    public void enqueueRemoteKey(FragmentActivity fragmentActivity, XsrsClient client, String key, REMOTE_KEY_STATE remoteKeyState, XsrsCallbacks.FinishedListener finishedListener) {

        // Comparing uuids means a second device, or the first enqueue at all, resets the queue,
        // the power cache and the handler.
        if (!lastDeviceId.equals(client.getDeviceRecord().getUuid())) {
            // Reset everything if device changed
            if (executor != null) {
                // shutdownNow stops processors queued for the previous device. The clear below
                // drops its pending requests, so their listeners are never called.
                executor.shutdownNow();
            }
            lastDeviceId = client.getDeviceRecord().getUuid();
            lastPowerOnMillis = 0;
            pendingRequests.clear();
            handler = new Handler(fragmentActivity.getMainLooper());
            busy = false;
        }

        // After a device change the old executor is shut down, so this creates a fresh one.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // Enqueue the request
        pendingRequests.add(new RemoteKeyRequest(fragmentActivity, client, key, remoteKeyState, finishedListener));

        // Submit the task
        executor.execute(new RequestProcessor(false));
    }

    /***
     * Request holder class
     */
    public class RemoteKeyRequest {
        public FragmentActivity activity;
        public XsrsClient client;
        public String key;
        public REMOTE_KEY_STATE state;
        public XsrsCallbacks.FinishedListener callback;

        public RemoteKeyRequest(FragmentActivity activity, XsrsClient client, String key, REMOTE_KEY_STATE state, XsrsCallbacks.FinishedListener callback) {
            this.activity = activity;
            this.client = client;
            this.key = key;
            this.state = state;
            this.callback = callback;
        }
    }

    /***
     * Request processor and gatekeeper. Handles all requests sequentially.
     */
    public class RequestProcessor implements Runnable {

        public final boolean fromCallback;

        /**
         * True when a RequestCallback submits this processor to hand the busy slot straight on.
         * False when enqueueRemoteKey submits it.
         */
        public RequestProcessor(boolean called) {
            this.fromCallback = called;
        }

        @Override
        public void run() {

            // Check busy
            if (fromCallback) {
                // The previous request's callback already owns the slot, so this processor takes
                // it without checking busy.
                busy = true;
            } else {
                // Example: enqueue A then B. The first processor takes A; B's processor sees busy
                // and returns, leaving B queued. When A finishes, its callback's processor takes
                // B. After B, the next processor finds the queue empty and clears busy.
                if (busy) {
                    // Already busy
                    return;
                } else {
                    // executor thread
                    busy = true;
                }
            }

            // Prepare request
            RemoteKeyRequest request = pendingRequests.poll();
            if (request != null) {
                // executeRequest can call the callback synchronously, for example on a Wi-Fi
                // error, which submits the next processor before run returns.
                RequestCallback callback = new RequestCallback(this, request);
                executeRequest(request, callback);
            } else {
                // Nothing to do...
                busy = false;
            }
        }
    }

    /**
     * Request completion callback holder
     */
    private class RequestCallback implements RemoteKeyCallback {

        private final RequestProcessor processor;
        /**
         * Guards against submitting a second follow-on processor if the callback fires more than
         * once or fires both onSuccess and onError.
         */
        private boolean hasUnlocked;
        private final RemoteKeyRequest request;

        RequestCallback(RequestProcessor processor, RemoteKeyRequest request) {
            this.processor = processor;
            this.request = request;
            this.hasUnlocked = false;
        }

        @Override
        public void onSuccess() {

            if ("POWER".equals(this.request.key)) {
                // Successful response to power-off request? Invalidate power-on timer.
                lastPowerOnMillis = 0;
            } else {
                // Note the time of the most recent command
                if (REMOTE_KEY_STATE.HIT.equals(this.request.state)) {
                    // A successful HIT for any key except POWER restarts the 60 s window in which
                    // power is assumed on. ON and OFF successes leave the cache as it is.
                    lastPowerOnMillis = System.currentTimeMillis();
                }
            }

            // Release the processor
            if (!hasUnlocked) {
                // The next request is released before onCompleted runs on the main thread, so the
                // two can overlap.
                executor.execute(new RequestProcessor(true));
                hasUnlocked = true;
            }

            // Handover to main thread
            handler.post(new CompletionRunnable(this));
        }

        @Override
        public void onError(LocalResult result) {

            if (!hasUnlocked) {
                executor.execute(new RequestProcessor(true));
                hasUnlocked = true;
            }

            // Only WIFI_ERROR maps to ERR_NETWORK; ErrorRunnable turns the code back into a
            // SoapStatus for the listener.
            final int soapStatusCode = toSoapStatusCode(result);

            // Handover to main thread
            handler.post(new ErrorRunnable(this, result, soapStatusCode));
        }
    }

    /***
     * Executes methods (done on MAIN THREAD!) after Errors
     */
    private class ErrorRunnable implements Runnable {

        private final RequestCallback requestCallback;
        private final LocalResult result;
        private final int statusCode;

        ErrorRunnable(RequestCallback requestCallback, LocalResult result, int statusCode) {
            this.requestCallback = requestCallback;
            this.result = result;
            this.statusCode = statusCode;
        }

        @Override
        public void run() {
            // Runs on the main looper. The toast comes first, then the listener's onStatus
            // receives the mapped status.
            notifyError(this.requestCallback.request, result);
            this.requestCallback.request.callback.onStatus(SoapStatus.getSoapStatus(this.statusCode));
        }
    }

    /***
     * Executes completion methods on MAIN THREAD
     */
    private class CompletionRunnable implements Runnable {
        private final RequestCallback requestCallback;

        CompletionRunnable(RequestCallback requestCallback) {
            this.requestCallback = requestCallback;
        }

        @Override
        public void run() {
            this.requestCallback.request.callback.onCompleted();
        }
    }

    public final void notifyError(RemoteKeyRequest request, LocalResult result) {

        DeviceRecord device = request.client.getDeviceRecord();

        switch (result) {
            case WIFI_ERROR:
                ToastUtil.showToast(request.activity, R.string.BM_59_1, Toast.LENGTH_SHORT);
                break;
            case DEVICE_OFFLINE:
                // BM_91 is used as a format string, filled in with the device's client alias name.
                ToastUtil.showToast(request.activity, String.format(request.activity.getString(R.string.BM_91), device.getClientAliasName()), Toast.LENGTH_SHORT);
                break;
            // CANCEL shows no toast, although ErrorRunnable still calls onStatus with ERR_UNKNOWN.
            case CANCEL:
                break;
            case POWERON_ERROR:
                ToastUtil.showToast(request.activity, R.string.BM_82_1, Toast.LENGTH_SHORT);
                break;
            case GENERAL_ERROR:
            default:
                ToastUtil.showToast(request.activity, R.string.BM_76, Toast.LENGTH_SHORT);
                break;
        }
    }

    public enum LocalResult {
        GENERAL_ERROR,
        WIFI_ERROR,
        CANCEL,
        DEVICE_OFFLINE,
        POWERON_ERROR;
    }

    public enum PowerResult {
        ON,
        OFF,
        ERROR_GENERAL,
        ERROR_POWER_ON;
    }

    public interface RemoteKeyCallback {
        void onError(LocalResult result);

        void onSuccess();
    }

    public interface PowerResultCallback {
        void onResult(PowerResult result);
    }

    public final void executeRequest(final RemoteKeyRequest request, final RemoteKeyCallback callback) {

        final String key = request.key;

        // Adapts the XSRS send result to the RemoteKeyCallback: completion becomes onSuccess, and
        // any status goes through mapSoapStatus to onError.
        final XsrsCallbacks.FinishedListener finishedListener = new XsrsCallbacks.FinishedListener() {
            @Override
            public void onCompleted() {
                callback.onSuccess();
            }

            @Override
            public void onStatus(SoapStatus status) {
                callback.onError(mapSoapStatus(status.getValue()));
            }
        };

        // Key release is sent immediately.
        if (REMOTE_KEY_STATE.OFF.equals(request.state)) {
            // Release skips the Wi-Fi, registration and power checks, so a held key's OFF is sent
            // even when those checks would fail.
            request.client.sendRemoteKey(request.key, request.state, finishedListener);
            return;
        }

        TvSideView application = (TvSideView) request.activity.getApplicationContext();
        if (application == null) {
            callback.onError(LocalResult.GENERAL_ERROR);
            return;
        }

        WifiInterfaceManager wifiManager = application.getWifiInterfaceManager();
        if (!wifiManager.isReady()) {
            callback.onError(LocalResult.WIFI_ERROR);
            return;
        }

        if (!wifiManager.supports()) {
            callback.onError(LocalResult.WIFI_ERROR);
            return;
        }
        final DeviceRecord device = request.client.getDeviceRecord();
        // A device whose uuid is not registered with the connection helper is reported as
        // DEVICE_OFFLINE before any power query.
        if (!application.getConnectionHelper().isRegisteredUuid(device.getUuid())) {
            callback.onError(LocalResult.DEVICE_OFFLINE);
            return;
        }

        // Power-Off command?
        if ("POWER".equals(request.key)) {
            // Send power off command.
            request.client.sendRemoteKey(request.key, request.state, finishedListener);
            return;
        }

        // Power check, followed by key
        checkPowerState(request.activity, request.client, new PowerOnCallback(this, request, finishedListener, callback));
    }

    /***
     * callback holder
     */
    private class PowerOnCallback implements PowerResultCallback {

        private final RemoteKeyRequest request;
        private final XsrsCallbacks.FinishedListener finishedListener;
        private final RemoteKeyCallback callback;
        private final XsrsRemoteKeyWrapper wrapper;

        PowerOnCallback(XsrsRemoteKeyWrapper wrapper, RemoteKeyRequest request, XsrsCallbacks.FinishedListener finishedListener, RemoteKeyCallback callback) {
            this.wrapper = wrapper;
            this.request = request;
            this.finishedListener = finishedListener;
            this.callback = callback;
        }

        @Override
        public void onResult(PowerResult result) {
            switch (result) {
                case ON:
                    request.client.sendRemoteKey(request.key, request.state, finishedListener);
                    break;
                case OFF:
                    // Try again...
                    wrapper.handler.post(new PowerOnRetryRunnable(this));
                    break;
                case ERROR_POWER_ON:
                    callback.onError(LocalResult.POWERON_ERROR);
                    break;
                case ERROR_GENERAL:
                default:
                    callback.onError(LocalResult.GENERAL_ERROR);
                    break;
            }
        }
    }

    /***
     * Power-on callback holder
     */
    private class PowerOnResultCallback implements PowerResultCallback {

        private final PowerOnRetryRunnable powerOnRetryRunnable;

        PowerOnResultCallback(PowerOnRetryRunnable powerOnRetryRunnable) {
            this.powerOnRetryRunnable = powerOnRetryRunnable;
        }

        @Override
        public void onResult(PowerResult result) {
            switch (result) {
                case ON:
                    // Reports success without sending the original key. Because onSuccess sees the
                    // request's state, a HIT request still refreshes lastPowerOnMillis.
                    powerOnRetryRunnable.powerOnCallback.callback.onSuccess();
                    break;
                case ERROR_POWER_ON:
                    powerOnRetryRunnable.powerOnCallback.callback.onError(XsrsRemoteKeyWrapper.LocalResult.POWERON_ERROR);
                    break;
                case ERROR_GENERAL:
                default:
                    // A cancelled retry dialog gives OFF, which falls to default, so the request
                    // ends with GENERAL_ERROR instead of showing another dialog.
                    powerOnRetryRunnable.powerOnCallback.callback.onError(XsrsRemoteKeyWrapper.LocalResult.GENERAL_ERROR);
                    break;
            }
        }
    }

    public final void checkPowerState(final FragmentActivity fragmentActivity, final XsrsClient client, final PowerResultCallback callback) {

        // The cache only skips the query. It does not refresh the timestamp, so the window still
        // counts from the last confirmed power-on.
        if (lastPowerOnMillis + TIMEOUT_MS > System.currentTimeMillis()) {
            callback.onResult(PowerResult.ON);
            return;
        }

        client.getStorageInfo(new XsrsCallbacks.ItemListener() {
            @Override
            public void onItem(ItemInfo itemInfo) {

                // Interpret the reported power state
                String responseToken = itemInfo.getPowerStatus();
                if ("PowerOn".equals(responseToken)) {
                    lastPowerOnMillis = System.currentTimeMillis();
                    // Only a direct "PowerOn" report stores a time. Power-on through a dialog is
                    // cached only when a later HIT succeeds.
                    callback.onResult(PowerResult.ON);
                } else if ("PowerTransingOn".equals(responseToken)) {
                    // A device already powering up gets the dialog at once, with the same
                    // callback, so a cancel still leads to one retry dialog.
                    showPowerOnDialog(fragmentActivity, client, callback);
                } else if ("PowerTransingOff".equals(responseToken) || "PowerTransingInternalOn".equals(responseToken)) {
                    callback.onResult(PowerResult.OFF);
                } else {
                    itemInfo.getPowerStatus();
                    callback.onResult(PowerResult.OFF);
                }
            }

            @Override
            public void onStatus(SoapStatus soapStatus) {
                // Any SOAP error on the storage query ends the request with GENERAL_ERROR and
                // leaves the cache unchanged.
                callback.onResult(PowerResult.ERROR_GENERAL);

            }
        });
    }

    public final void showPowerOnDialog(FragmentActivity fragmentActivity, XsrsClient client, final PowerResultCallback callback) {

        String extDeviceId = client.getDeviceRecord().getUuid();

        RemoteControlInitializer.start(fragmentActivity, RemoteUiFactory.create(fragmentActivity), extDeviceId, false,
                new RemoteControlInitializer.FinishListener() {

                    @Override
                    public void onFinished(DeviceInitResult deviceInitResult, String title) {
                        // Only SUCCESS counts as powered on. Every other init result becomes
                        // ERROR_POWER_ON, which shows the BM_82_1 toast.
                        switch (deviceInitResult) {
                            case SUCCESS:
                                callback.onResult(PowerResult.ON);
                                break;
                            default:
                                callback.onResult(PowerResult.ERROR_POWER_ON);
                                break;
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling the dialog is reported as the device still being off.
                        callback.onResult(PowerResult.OFF);
                    }
                });
    }

    public final LocalResult mapSoapStatus(int soapStatusValue) {

        SoapStatus soapStatus = SoapStatus.getSoapStatus(soapStatusValue);

        // Only ERR_NETWORK becomes WIFI_ERROR; every other status, ERR_UNKNOWN included, becomes
        // GENERAL_ERROR.
        switch (soapStatus) {
            case ERR_NETWORK:
                return LocalResult.WIFI_ERROR;
            case ERR_UNKNOWN:
                return LocalResult.GENERAL_ERROR;
            default:
                return LocalResult.GENERAL_ERROR;
        }
    }

    public final int toSoapStatusCode(LocalResult result) {
        // Example: WIFI_ERROR gives ERR_NETWORK. DEVICE_OFFLINE, POWERON_ERROR, CANCEL and
        // GENERAL_ERROR all give ERR_UNKNOWN.
        switch (result) {
            case POWERON_ERROR:
                return SoapStatus.ERR_UNKNOWN.getValue();
            case DEVICE_OFFLINE:
                return SoapStatus.ERR_UNKNOWN.getValue();
            case CANCEL:
                return SoapStatus.ERR_UNKNOWN.getValue();
            case WIFI_ERROR:
                return SoapStatus.ERR_NETWORK.getValue();
            case GENERAL_ERROR:
                return SoapStatus.ERR_UNKNOWN.getValue();
            default:
                return SoapStatus.ERR_UNKNOWN.getValue();
        }
    }

    /**
     * Shows the power-on dialog on the main thread after the device was reported off
     */
    private class PowerOnRetryRunnable implements Runnable {

        private final PowerOnCallback powerOnCallback;

        PowerOnRetryRunnable(PowerOnCallback powerOnCallback) {
            this.powerOnCallback = powerOnCallback;
        }

        @Override
        public void run() {
            // Passing PowerOnResultCallback here, not the PowerOnCallback, means a cancelled retry
            // ends the request instead of posting another dialog.
            powerOnCallback.wrapper.showPowerOnDialog(this.powerOnCallback.request.activity, this.powerOnCallback.request.client, new PowerOnResultCallback(this));
        }
    }
}
