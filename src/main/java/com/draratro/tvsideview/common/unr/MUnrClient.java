/*
 * Drives one remote device over two channels: a CERS client for registration, system information,
 * status and most keys, and an IRCC client for keys sent to a secondary service path. Each public
 * request method wraps its work in a ClientTask, submits it to the shared thread pool, stores it
 * in pendingTasks by id, runs execute on a worker thread and posts the outcome to the caller's
 * callback on the main thread. Connect, reconnect and send-command tasks end in applySystemSetup,
 * which copies the device's reported type, features and key table into the DeviceRecord, sets
 * pendingNotify (read by isConnected) and wakes the poller. A separate polling thread fetches the
 * status list and hands each batch to the StatusCallback listeners on the main thread. Result
 * listeners are wrapped in adapters that follow whichever CERS client is current, including one
 * swapped in by connectCers.
 */
package com.draratro.tvsideview.common.unr;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DemoDeviceFactory;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.ircc.IrccClient;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.ircc.IrccResultListener;
import com.draratro.tvsideview.common.ircc.Key;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.ircc.StatusCallbackAdapter;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.ircc.IrccResult;
import com.draratro.tvsideview.common.ircc.IrccKeySender;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.unr.cers.ActionType;
import com.draratro.tvsideview.common.unr.cers.BookmarkList;
import com.draratro.tvsideview.common.unr.cers.CersClient;
import com.draratro.tvsideview.common.unr.cers.DemoClient;
import com.draratro.tvsideview.common.unr.cers.DeviceInfo2;
import com.draratro.tvsideview.common.unr.cers.DiscStatus;
import com.draratro.tvsideview.common.unr.cers.FunctionList;
import com.draratro.tvsideview.common.unr.cers.HistoryType;
import com.draratro.tvsideview.common.unr.cers.NotifyStatus;
import com.draratro.tvsideview.common.unr.cers.StatusParams;
import com.draratro.tvsideview.common.unr.cers.ViewingStatus;
import com.draratro.tvsideview.common.unr.cers.WebServiceItem;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.util.ScreenUtil;
import util.threads.IdTask;
import util.threads.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements IrccController so key, zoom and listener calls from the remote UI reach the device;
 * getType reports the UNR protocol.
 */
public class MUnrClient implements IrccController {
    public static final String TAG = MUnrClient.class.getSimpleName();

    /**
     * Outcome of the connect-style tasks. dispatchResult turns CANCEL into onCancelNotify and
     * passes SUCCESS and ERROR to onResult together with the status code.
     */
    public static enum ReturnType {
        SUCCESS, CANCEL, ERROR;
    }

    /**
     * Sleep after the first poll of a polling thread; LONG_DELAY_MS applies after every later
     * poll.
     */
    public static final int SHORT_DELAY_MS = 1000;
    public static final int LONG_DELAY_MS = 1500;

    public static final String PLATFORM = "Android";
    /**
     * Appended to APP_NAME by buildAppId when ScreenUtil reports a phone; TABLET_SUFFIX is used
     * otherwise.
     */
    public static final String PHONE_SUFFIX = "ForAndroid";
    public static final String TABLET_SUFFIX = "ForTablet";
    public static final String APP_NAME = "TVSideView";
    /**
     * Replaces APP_NAME inside appId for the web-service user agent, and is the client-name prefix
     * for the receiver models listed in buildDeviceNamePrefix.
     */
    public static final String MEDIA_REMOTE_NAME = "MediaRemote";
    public static final String DEFAULT_LANGUAGE = "en";

    /**
     * Id of the web service whose URL and user agent applySystemSetup stores on the record as the
     * help page.
     */
    public static final String HELP_GUIDE_SERVICE = "service:sony.com:btv:helpguide";
    /**
     * Platform name followed directly by the Android release string, with no separator; used as
     * the CERS user agent and as the head of the web-service user agent.
     */
    public static final String USER_AGENT = PLATFORM + Build.VERSION.RELEASE;

    /**
     * Bound to the main looper; task results and status batches are posted through it so every
     * callback runs on the UI thread.
     */
    public final Handler mainHandler;
    /**
     * Built once in the constructor as APP_NAME, a phone or tablet suffix and the version name,
     * e.g. TVSideViewForAndroid followed by the version.
     */
    public final String appId;
    public final String deviceModel = Build.MODEL;
    
    /**
     * Used by sendIrccKey to send key sequences; sendKey goes through irccClient or cersClient
     * instead.
     */
    public final IrccKeySender irccController;
    public final IrccClient irccClient;
    /**
     * Null when the record is neither a demo device nor has connection info. connectCers replaces
     * it with a new instance, so many methods read it once into a local before use.
     */
    public CersClient cersClient;
    public final DeviceRecord deviceRecord;
    public final Context context;
    /**
     * Passed to the web-service list request; starts as DEFAULT_LANGUAGE and changes only through
     * setLanguage.
     */
    public String language;

    /**
     * Current poller. pollLoop keeps running only while its own thread is still this reference.
     */
    public Thread pollingThread;
    /**
     * Set by stopPolling and cleared only when startPolling creates a new thread.
     */
    public boolean stopRequested;
    /**
     * Adapters around IrccResultListener objects; every access synchronizes on the set itself.
     */
    public final Set<StatusCallbackAdapter> observers;
    /**
     * Receivers of polled status batches; guarded by synchronizing on the set.
     */
    public final Set<StatusCallback> listeners;
    /**
     * Told the device uuid when disconnect ends a connected session.
     */
    public CommandCallback connectionListener;

    /**
     * Connected flag: set by applySystemSetup at the end of a successful setup, cleared by
     * disconnect and returned by isConnected.
     */
    public boolean pendingNotify;
    /**
     * Tasks by thread-pool id, added by registerTask and removed on the main thread after their
     * callback has run; a concurrent map because worker and main threads both touch it.
     */
    public Map<Integer,ClientTask> pendingTasks;

    /**
     * Receives the final status code of connect, reconnect and send-command tasks when they were
     * not cancelled.
     */
    public static interface ResultCallback extends CancelableCallback {
        public void onResult(StatusCode code);
    }
    public static interface DeviceInfoCallback extends CancelableCallback {
        public void onDeviceInfo(String deviceInfo, StatusCode code);
    }
    /**
     * Gets the StatusCode returned by SendTextTask; the separate status-code argument of the task
     * callback is not passed on.
     */
    public static interface SendTextCallback extends CancelableCallback {
        public void onSendTextNotify(StatusCode code);
    }
    public static interface ContentInfoCallback extends CancelableCallback {
        public void onContentInfo(ContentInfo info, StatusCode code);
    }
    public static interface BrowseStatusCallback extends CancelableCallback {
        public void onBrowseStatus(ContentResult result, StatusCode code);
    }
    public static interface BookmarkCallback extends CancelableCallback {
        public void onBookmarkResult(boolean result, StatusCode code);
    }
    public static interface BookmarkListCallback extends CancelableCallback {
        public void onBookmarks(BookmarkList bookmarks, StatusCode code);
    }
    public static interface ContentItemCallback extends CancelableCallback {
        public void onContentItem(ContentImage item, StatusCode code);
    }
    /**
     * Gets lang, language and cid from the device's system information, or three nulls with
     * Forbidden when none was fetched.
     */
    public static interface SystemInfoCallback extends CancelableCallback {
        public void onSystemInfo(String lang, String language, String clientId, StatusCode code);
    }
    /**
     * Called instead of the result method when a cancellable task returns CANCEL; dispatchResult
     * routes ResultCallback users here.
     */
    public static interface CancelableCallback {
        public void onCancelNotify();
    }
    
    /**
     * Internal bridge: ClientTask.run hands it the raw execute result and the final status code on
     * the main thread.
     */
    public static interface TaskCallback {
        public void onTaskResult(Object result, StatusCode statusCode);
    }
    
    /**
     * All fields are set before the CERS client is chosen. A demo record gets a DemoClient, a real
     * record with connection info gets a CersClient built from its primary service path, and
     * otherwise cersClient stays null until connectCers creates one.
     */
    public MUnrClient(Context context, DeviceRecord info) {
        this.pendingNotify = false;
        this.pendingTasks = new ConcurrentHashMap<Integer,ClientTask>();
        this.listeners = new HashSet<StatusCallback>();
        this.context = context;
        this.observers = new HashSet<StatusCallbackAdapter>();
        this.mainHandler = new Handler(context.getMainLooper());
        this.appId = buildAppId(context);
        this.cersClient = null;
        this.pollingThread = null;
        this.stopRequested = false;
        this.connectionListener = null;
        this.language = DEFAULT_LANGUAGE;
        this.deviceRecord = info;
        this.irccClient = new IrccClient();
        DeviceConnectionInfo connInfo = info.getConnectionInfo();
        this.irccController = new IrccKeySender(context, this);
        if (info.isDemoDevice()) {
            cersClient = new DemoClient();
        } else if (connInfo != null) {
            cersClient = new CersClient(connInfo.getPrimaryServicePath(),
                    buildClientName(connInfo), USER_AGENT, appId, deviceModel);
        }
    }
    
    /**
     * Delivers a result straight to each wrapped listener on the caller's thread while holding the
     * observers lock; sendKey uses it for failures found before any request is sent.
     */
    private void notifyObservers(IrccResult result) {
        synchronized (observers) {
            for (Iterator<StatusCallbackAdapter> it = observers.iterator(); it.hasNext();) {
                StatusCallbackAdapter listener = it.next();
                listener.getListener().onResult(result);
            }
        }
    }
    
    /**
     * The context must be the TvSideViewApplication instance, or this cast throws
     * ClassCastException; the same holds for the two accessors below.
     */
    private WifiInterfaceManager getWifiManager() {
        return ((TvSideViewApplication)context).getWifiInterfaceManager();
    }
    
    private AppPreferences getAppPreferences() {
        return ((TvSideViewApplication)context).getPreferences();
    }

    public final DeviceConnectionManager getConnectionManager() {
        return ((TvSideViewApplication)context).getConnectionManager();
    }
    
    /**
     * Returns the Wi-Fi manager's supports() result, and false when the application has no
     * manager.
     */
    private boolean isWifiConnected() {
        if (getWifiManager() != null) {
            return getWifiManager().supports();
        } else {
            return false;
        }
    }

    /**
     * A listener is added at most once; since listeners is a HashSet, postStatus calls them in no
     * set order.
     */
    public void addListener(StatusCallback listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) return;
            listeners.add(listener);
        }
    }
    
    public void removeListener(StatusCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    
    @Override
    public void addListener(IrccResultListener listener) {
        IrccClient irccClient;
        CersClient cersClient;
        // Scans under the lock for an adapter already wrapping this listener; the lock is released
        // before the new adapter is created and registered.
        synchronized (observers) {
            for (Iterator<StatusCallbackAdapter> it = observers.iterator(); it.hasNext();) {
                StatusCallbackAdapter existing = it.next();
                if (existing.wraps(listener))
                    return;
            }
        }
        // One adapter wraps the listener and is registered with the IRCC client and with the CERS
        // client, which connectCers may create later, so results from either path reach it.
        // Duplicates are detected by the wrapped listener, not by the adapter.
        StatusCallbackAdapter adapter = new StatusCallbackAdapter(listener);
        irccClient = this.irccClient;
        irccClient.addListener(adapter);
        cersClient = this.cersClient;
        if (cersClient != null) {
            cersClient.addListener(adapter);
        }
        synchronized (observers) {
            observers.add(adapter);
        }
    }
    
    /**
     * Detaches only the first adapter wrapping the listener, from the set and from both clients.
     * Returning right after observers.remove keeps the iterator from being advanced over a
     * modified set, which would throw ConcurrentModificationException.
     */
    @Override
    public void removeListener(IrccResultListener listener) {
        IrccClient irccClient;
        CersClient cersClient;
        synchronized (observers) {
            for (Iterator<StatusCallbackAdapter> it = observers.iterator(); it.hasNext();) {
                StatusCallbackAdapter candidate = it.next();
                if (!candidate.wraps(listener))
                    continue;
                observers.remove(candidate);
                irccClient = this.irccClient;
                irccClient.removeListener(candidate);
                cersClient = this.cersClient;
                if (cersClient != null) {
                    cersClient.removeListener(candidate);
                }
                return;
            }
        }
    }

    /**
     * Registers with the device using params[0] as the command and the preferred language, then
     * refreshes the system setup; the result is a ReturnType.
     */
    public class SendCommandTask extends CancellableTask {
        public SendCommandTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            if (!checkReady(status)) {
                return ReturnType.ERROR;
            }
            CersClient cersClient = MUnrClient.this.cersClient;
            AppPreferences prefs = getAppPreferences();
            String command = (String) params[0];
            
            // registerWithAuth records its outcome in status; only an OK code goes on to
            // fetchSystemInfo, anything else returns ERROR.
            cersClient.registerWithAuth(prefs.getLanguage(), command, status);
            if (isCancelled()) {
                return ReturnType.CANCEL; 
            }

            if (StatusCode.OK == status.getStatusCode()) {
                // On SUCCESS the status is reset to OK, so codes left by requests inside setup do
                // not decide what the caller sees.
                ReturnType result = fetchSystemInfo(status);
                if (ReturnType.SUCCESS == result) {
                    status.setStatusCode(StatusCode.OK);
                }
                return result;
            }
            return ReturnType.ERROR;
        }
    }

    /**
     * Returns a StatusCode rather than a ReturnType: ApplicationException when not ready or the
     * text is null, otherwise the code sendText left in status.
     */
    public class SendTextTask extends ClientTask {
        public SendTextTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            if (!checkReady(status)) {
                return StatusCode.ApplicationException;
            }
            String text = (String) params[0];
            if (text == null) {
                return StatusCode.ApplicationException;
            }
            cersClient.sendText(text, status);
            return status.getStatusCode();
        }
    }

    /**
     * Demo records take connectNew; every other record takes connectExisting.
     */
    public class ConnectTask extends CancellableTask {
        public ConnectTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            if (deviceRecord.isDemoDevice()) {
                return connectNew(status);
            } else {
                return connectExisting(status);
            }
        }

        /**
         * Gives the demo record generated connection info and runs setup against the demo client
         * with no prefetched system info, then reports OK and SUCCESS.
         */
        public final ReturnType connectNew(NotificationStatus status) {
            DeviceRecord deviceInfo = deviceRecord;
            deviceInfo.setConnectionInfo(DemoDeviceFactory.createDemoDeviceInfo(
                    deviceInfo.getDeviceType()));
            applySystemSetup(
                    DemoDeviceFactory.createDemoDeviceInfo(deviceRecord.getDeviceType()),
                    cersClient, null, status);
            status.setStatusCode(StatusCode.OK);
            return ReturnType.SUCCESS;
        }

        /**
         * Checks run in order: Wi-Fi, then the device must be known to the connection manager by
         * uuid, then an already connected session returns OK at once. Otherwise a fresh CERS
         * client is made, registered and set up.
         */
        public final ReturnType connectExisting(NotificationStatus status) {
            DeviceRecord deviceInfo = deviceRecord;
            if (!isWifiConnected()) {
                status.setStatusCode(StatusCode.WiFiError);
                return ReturnType.ERROR;
            } else if (!getConnectionManager().containsDevice(deviceInfo.getUuid())) {
                status.setStatusCode(StatusCode.SsdpError);
                return ReturnType.ERROR;
            }
            if (MUnrClient.this.isConnected()) {
                status.setStatusCode(StatusCode.OK);
                return ReturnType.SUCCESS;
            }
            else if (!MUnrClient.this.connectCers(status))
                return ReturnType.ERROR;
            // Cancellation is checked only between network steps, so a step already started always
            // finishes before CANCEL is returned.
            if (isCancelled()) {
                return ReturnType.CANCEL;
            }
            // register gets false as its second argument here and true in
            // ReconnectTask.checkConnection.
            if(!cersClient.register(getAppPreferences().getLanguage(), false, status)) {
                return ReturnType.ERROR;
            }
            if (isCancelled()) {
                return ReturnType.CANCEL;
            }
            ReturnType result = applySystemSetup(deviceInfo.getConnectionInfo(), cersClient, null, status);
            if (ReturnType.SUCCESS == result)
                status.setStatusCode(StatusCode.OK);
            return result;
        }
    }

    /**
     * Reuses the current CERS client instead of building one: reloads its action map by serial
     * number, registers again, then refreshes the system setup.
     */
    public class ReconnectTask extends CancellableTask {
        public ReconnectTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            ReturnType result = checkConnection(status);
            if (ReturnType.SUCCESS != result) {
                return result;
            }

            if (isCancelled()) {
                return ReturnType.CANCEL;
            }

            result = fetchSystemInfo(status);
            if (ReturnType.SUCCESS == result) {
                status.setStatusCode(StatusCode.OK);
            }
            return result;
        }

        public final ReturnType checkConnection(NotificationStatus status) {
            DeviceRecord deviceInfo = deviceRecord;
            CersClient cersClient = MUnrClient.this.cersClient;

            if (!isWifiConnected()) {
                status.setStatusCode(StatusCode.WiFiError);
                return ReturnType.ERROR;
            } else if (deviceInfo.getConnectionInfo() == null || cersClient == null) {
                return ReturnType.ERROR;
            } else if (!cersClient.loadActionMap(deviceInfo.getConnectionInfo().serialNumber,
                    status)) {
                return ReturnType.ERROR;
            }

            if (isCancelled()) {
                return ReturnType.CANCEL;
            }

            if (!cersClient.register(getAppPreferences().getLanguage(), true, status)) {
                return ReturnType.ERROR;
            }

            return ReturnType.SUCCESS;
        }
    }

    /**
     * Result is the text from cersClient.getText, or an empty string when checkReady fails.
     */
    public class FetchDeviceInfoTask extends ClientTask {
        public FetchDeviceInfoTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            if (!checkReady(status)) {
                return "";
            }
            return cersClient.getText(status);
        }
    }

    /**
     * Result is a DeviceInfo2 or null; requestSystemInfo turns a null into Forbidden.
     */
    public class FetchSystemInfoTask extends ClientTask {
        public FetchSystemInfoTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            if (!checkReady(status)) {
                return null;
            }
            return cersClient.getSystemInformation(status);
        }
    }

    public class ContentInfoTask extends ClientTask {
        public ContentInfoTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            return getContentInfoInternal(status);
        }
    }

    /**
     * Wraps the current content info and files the same status under HistoryType.InsertDisc; a
     * null content info from a client that is not ready is wrapped as well.
     */
    public class BrowseStatusTask extends ClientTask {
        public BrowseStatusTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            ContentResult result = new ContentResult();
            result.setCurrent(getContentInfoInternal(status));
            result.putStatus(HistoryType.InsertDisc, status);
            return result;
        }
    }

    /**
     * params[0] must be a ContentImage; the result is the Boolean from sendContentUrl, or false
     * when not ready.
     */
    public class BookmarkTask extends ClientTask {
        public BookmarkTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        @Override
        public Object execute(NotificationStatus status, Object... params) {
            if (!checkReady(status)) {
                return false;
            }
            ContentImage image = (ContentImage) params[0];
            return cersClient.sendContentUrl(image, status);
        }
    }

    /**
     * Base for all background requests; the constructor's args reach execute unchanged as params.
     */
    public abstract class ClientTask extends IdTask {
        public final TaskCallback callback;
        public final Object[] args;

        public ClientTask(TaskCallback callback, Object... args) {
            this.args = args;
            this.callback = callback;
        }

        /**
         * Default yields null; each request type overrides it.
         */
        public Object execute(NotificationStatus status, Object... params) {
            return null;
        }

        // Runs the work off the main thread and reports the result on it.
        @Override
        public void run() {
            // A fresh status per run lets execute record codes on the worker thread that the main
            // thread reads after the post.
            final NotificationStatus status = new NotificationStatus();
            final Object result = execute(status, args);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The task leaves pendingTasks only after its callback, so cancelTask can
                    // still find it until then.
                    callback.onTaskResult(result, status.getStatusCode());
                    pendingTasks.remove(getId());
                }
            });
        }
    }

    /**
     * cancel only sets a flag; execute checks isCancelled between steps and returns CANCEL, and
     * the callback still runs.
     */
    public abstract class CancellableTask extends ClientTask {
        public boolean cancelled;

        public CancellableTask(TaskCallback callback, Object... args) {
            super(callback, args);
        }

        public boolean cancel() {
            cancelled = true;
            return true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public final void startPolling() {
        // A live or not yet finished thread is reused unless a stop was requested, so repeated
        // calls never start a second poller. A stopping thread is replaced and leaves its loop.
        // stopRequested is reset only when a new thread is created.
        if (pollingThread != null && !stopRequested
                && Thread.State.TERMINATED != pollingThread.getState()) {
            pollingThread.getState();
            return;
        }
        // Cleared before the new thread starts so the new loop's condition passes.
        stopRequested = false;
        pollingThread = new Thread() {
            @Override
            public void run() {
                pollLoop();
            }
        };
        pollingThread.start();
    }

    // The first poll follows after a shorter delay than the later ones.
    public final void pollLoop() {
        // With the delays above, polls start at about 0 ms, 1000 ms, 2500 ms and 4000 ms, each
        // also shifted by the time its request takes.
        boolean initial = true;
        // An interrupt cuts the current sleep short and the loop polls again at once.
        // interruptPolling relies on this to refresh status right after setup or a key press. The
        // exception is swallowed, so only stopRequested or a replacing thread ends the loop.
        while (!stopRequested && Thread.currentThread() == pollingThread) {
            // A null result (not ready, no GET_STATUS action, or a failed list) skips posting but
            // not the sleep.
            NotificationStatus status = fetchStatusList();
            if (status != null)
                postStatus(status);
            try {
                if (initial) {
                    Thread.sleep(SHORT_DELAY_MS);
                    initial = false;
                } else {
                    Thread.sleep(LONG_DELAY_MS);
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * The interrupt wakes a sleeping poller so it sees stopRequested at once instead of after up
     * to LONG_DELAY_MS.
     */
    public final void stopPolling() {
        this.stopRequested = true;
        if (this.pollingThread != null) {
            this.pollingThread.interrupt();
        }
    }

    /**
     * Wakes the poller for an immediate fetch without stopping it; does nothing before
     * startPolling has run.
     */
    public final void interruptPolling() {
        if (this.pollingThread != null) {
            pollingThread.interrupt();
        }
    }

    /**
     * Called from the polling thread; the same status object is handed to every listener on the
     * main thread.
     */
    public final void postStatus(final NotificationStatus status) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Holding the listeners lock keeps addListener and removeListener from changing
                // the set during the loop.
                synchronized (listeners) {
                    for (Iterator<StatusCallback> it = listeners.iterator(); it.hasNext();) {
                        StatusCallback call = it.next();
                        call.onStatus(status);
                    }
                }
            }
        });
    }

    /**
     * Demo records skip the Wi-Fi test; every record needs a non-null CERS client. status may be
     * null, as when polling, and then only the boolean reports the failure.
     */
    public final boolean checkReady(NotificationStatus status) {
        if (!deviceRecord.isDemoDevice() && !isWifiConnected()) {
            if (status != null) {
                status.setStatusCode(StatusCode.WiFiError);
            }
            return false;
        } else {
            CersClient cersClient = this.cersClient;
            if (cersClient == null) {
                if (status != null) {
                    status.setStatusCode(StatusCode.ApplicationException);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches system information once and passes it to applySystemSetup so setup does not request
     * it again; a device without GET_SYSTEM_INFORMATION goes to setup with null info.
     */
    public final ReturnType fetchSystemInfo(NotificationStatus status) {
        DeviceInfo2 info = null;
        DeviceRecord deviceInfo = deviceRecord;
        CersClient cersClient = this.cersClient;
        if (cersClient.hasAction(ActionType.GET_SYSTEM_INFORMATION)) {
            info = cersClient.getSystemInformation(status);
            if (info == null) {
                return ReturnType.ERROR;
            }
            // The device type is derived here only for clients without the SCALAR protocol; setup
            // then applies the same mapping again through setDeviceInfo.
            if (!deviceInfo.getClientType().isSupportedProtocol(ClientType.ClientProtocol.SCALAR)) {
                deviceInfo.setDeviceType(resolveDeviceType(info.getGeneration(), info.getArea()));
            }
        }
        
        return applySystemSetup(deviceInfo.getConnectionInfo(), cersClient, info, status); 
    }

    /**
     * Copies what the device reports into deviceRecord and loads the key table. Records of SCALAR
     * clients skip the record-info, web-service and share steps. It ends with interruptPolling and
     * pendingNotify = true, so SUCCESS also makes isConnected true, while any ERROR return leaves
     * pendingNotify unchanged.
     */
    public final ReturnType applySystemSetup(DeviceConnectionInfo connectionInfo, CersClient cersClient, DeviceInfo2 info, NotificationStatus status) {
        if (info == null && cersClient.hasAction(ActionType.GET_SYSTEM_INFORMATION)) {
            info = cersClient.getSystemInformation(status);
            if (info == null) {
                return ReturnType.ERROR;
            }
        }

        DeviceRecord deviceRecord = this.deviceRecord;
        ClientType clientType = deviceRecord.getClientType();
        if (!clientType.isSupportedProtocol(ClientType.ClientProtocol.SCALAR)) {
        	// Without system info the type comes from connectionInfo.deviceTypeValue, so
        	// connectionInfo must be non-null on this branch.
        	if (info != null) {
	            DeviceRecordUtils.setDeviceInfo(
	                    deviceRecord,
	                    resolveDeviceType(info.getGeneration(), info.getArea()),
	                    info.getArea(),
	                    info.getBundled(),
	                    AreaCode.getCode(info.getCountry())
	            );
	
	            // Items are compared with FunctionList names; WOL also stores info.getRemoteType()
	            // as the record's MAC address.
	            List<String> functionItemList = info.getSupportFunctionItems();
	            for (Iterator<String> it = functionItemList.iterator(); it.hasNext();) {
	                String item = it.next();
	                if (FunctionList.WOL.toString().equals(item)) {
	                    deviceRecord.setWolSupported(true);
	                    deviceRecord.setMacAddress(info.getRemoteType());
	                }
	                if (FunctionList.Notification.toString().equals(item)) {
	                    deviceRecord.setNotificationSupported(true);
	                }
	            }
        	} else {
        		deviceRecord.setDeviceType(DeviceType.getType(connectionInfo.deviceTypeValue));
        	}

	        if (cersClient.hasAction(ActionType.GET_WEB_SERVICE_LIST)) {
	            // For a phone whose version lookup failed, appId TVSideViewForAndroid becomes
	            // MediaRemoteForAndroid and the agent is USER_AGENT + "/MediaRemoteForAndroid/" +
	            // the model.
	            String userAgent = USER_AGENT + "/" + appId.replace(APP_NAME, MEDIA_REMOTE_NAME) + "/" + deviceModel;
	            ArrayList<WebServiceItem> webServiceSnapshot = cersClient.getWebServiceList(language, status, userAgent);
	            // A null list is skipped without an error; if several items carry the help id, the
	            // last one's values stay on the record.
	            if (webServiceSnapshot != null) {
                    for (Iterator<WebServiceItem> it = webServiceSnapshot.iterator(); it.hasNext();) {
                        WebServiceItem item = it.next();
                        if (HELP_GUIDE_SERVICE.equals(item.getId())) {
                            deviceRecord.setWebServiceHelpUrl(item.getServiceUrl());
                            deviceRecord.setWebServiceHelpUserAgent(item.getUserAgent());
                        }
                    }
                }
	        }

	        if (cersClient.hasAction(ActionType.SEND_CONTENT_URL)) {
	            deviceRecord.setShareSupported(true);
	        }
        }

        // Runs for every client type, including SCALAR ones, and does nothing when info is null.
        applySystemInfoName(info);

        // With a device command list, an empty result hands the record's stored key map to the
        // client, and a non-empty one replaces the record's map. Without it, only types in
        // SUPPORTED_DEVICE_TYPES get keys from loadKeyDataForDevice.
        if (cersClient.hasAction(ActionType.GET_REMOTE_COMMAND_LIST)) {
            if (!cersClient.loadRemoteCommands(status))
                return ReturnType.ERROR;
            else if (cersClient.getKeyDataMap().isEmpty()) {
                cersClient.setKeyDataMap(deviceRecord.getKeyDataMap());
            } else {
                // A new HashMap, so later changes to the client's map do not reach the record.
                deviceRecord.setKeyDataMap(new HashMap<String, KeyData>(cersClient.getKeyDataMap()));
            }
        } else {
            boolean supported = CersClient.SUPPORTED_DEVICE_TYPES.contains(
                    deviceRecord.getDeviceType());
            if (supported) {
                cersClient.loadKeyDataForDevice(deviceRecord.getDeviceType());
            }
        }
        // Wakes the poller so the first status after setup arrives without waiting out a sleep.
        interruptPolling();
        pendingNotify = true;
        return ReturnType.SUCCESS;
    }

    /**
     * Sets the record's sub-remote type only while it is empty: from the model name when the info
     * has one, else a DTV region from the country for CORETV and PC types, else the first
     * supported contents class, leaving it empty when there is none.
     */
    public final void applySystemInfoName(DeviceInfo2 info) {
        if (info == null) {
            return;
        }
        if (!"".equals(deviceRecord.getSubRemoteType())) {
            return;
        }
        if (!"".equals(info.getModelName())) {
            deviceRecord.setSubRemoteType(info.getModelName());
        } else {
            MajorDeviceType type = deviceRecord.getDeviceType().getMajorType();
            switch (type) 
            {
	            case CORETV:
	            case PC: {
	            	AreaCode area = AreaCode.getCode(info.getCountry());
                	String dtvRegion = DtvRegionCodes.getDtvRegion(area);
	            	deviceRecord.setSubRemoteType(dtvRegion);
	            	break;
                }
	            default: {
                    List<String> classes = info.getSupportContentsClasses();
                    if (classes != null && classes.size() != 0) {
                        deviceRecord.setSubRemoteType(classes.get(0));
                    }
                }
            }
        }
    }

    /**
     * Returns null when not ready, when GET_STATUS is missing or when getStatusList fails.
     * Otherwise each entry becomes a typed status chosen by its name, and names other than
     * viewing, browse and disc are kept whole in a NotifyStatus.
     */
    public final NotificationStatus fetchStatusList() {
        NotificationStatus status = null;
        CersClient cersClient;
        if (!checkReady(null))
            return status;

        cersClient = this.cersClient;
        if (!cersClient.hasAction(ActionType.GET_STATUS))
            return status;
        status = new NotificationStatus();
        List<StatusParams> statusList = cersClient.getStatusList(status);
        if (statusList == null) {
            return null;
        }
        String nameProperty;
        for (Iterator<?> it = statusList.iterator(); it.hasNext(); ) {
        	StatusParams statusParams = (StatusParams) it.next();
        	nameProperty = statusParams.getStatusName();
        	if ("viewing".equals(nameProperty)) {
        		ViewingStatus view = new ViewingStatus();
        		view.setSource(statusParams.getProperty("source"));
        		view.setTitle(statusParams.getProperty("title"));
        		view.setZone2Source(statusParams.getProperty("zone2Source"));
        		view.setAssetId(statusParams.getProperty("assetId"));
        		view.setProvider(statusParams.getProperty("provider"));
        		status.addStatus(view);
            } else if ("browse".equals(nameProperty)) {
            	// Browse fields are mapped from type to title, panel to url and position to
            	// category.
            	com.draratro.tvsideview.common.unr.cers.BrowseStatus browse = new com.draratro.tvsideview.common.unr.cers.BrowseStatus();
        		browse.setTitle(statusParams.getProperty("type"));
        		browse.setUrl(statusParams.getProperty("panel"));
        		browse.setCategory(statusParams.getProperty("position"));
        		status.addStatus(browse);
        	} else if ("disc".equals(nameProperty)) {
        		DiscStatus disc = new DiscStatus();
        		// Disc fields are mapped from type to id, mediaType to name and mediaFormat to
        		// type.
        		disc.setId(statusParams.getProperty("type"));
        		disc.setName(statusParams.getProperty("mediaType"));
        		disc.setType(statusParams.getProperty("mediaFormat"));
        		status.addStatus(disc);
        	} else {
        		NotifyStatus notify = new NotifyStatus();
        		notify.setStatus(statusParams);
        		status.addStatus(notify);
        	}
        }
        return status;
    }

    /**
     * Null with a status code set when checkReady fails.
     */
    public final ContentInfo getContentInfoInternal(NotificationStatus status) {
        if (!checkReady(status)) {
            return null;
        } else {
            return cersClient.getContentInformation(status);
        }
    }

    /**
     * Builds a new CERS client from the connection manager's current info for this uuid, attaches
     * every registered adapter, publishes it, shuts the previous client down and then loads the
     * action map. The swap happens before loadActionMap, so a false return still leaves the new
     * client in place.
     */
    public final boolean connectCers(NotificationStatus status) {
        DeviceConnectionInfo info;
        CersClient cersClient;
        info = getConnectionManager().getDeviceRecord(deviceRecord.getUuid());
        // SCALAR clients keep their stored connection info, though the new client is still built
        // from the looked-up info.
        if (!deviceRecord.getClientType().isSupportedProtocol(ClientType.ClientProtocol.SCALAR))
            deviceRecord.setConnectionInfo(info);
        CersClient previous = this.cersClient;
        cersClient = new CersClient(info.getPrimaryServicePath(), 
                buildClientName(info), USER_AGENT, appId, deviceModel);
        // Adapters are attached under the lock before the new client is published; adapters added
        // later by addListener reach the new client through this.cersClient.
        synchronized (observers) {
            for (Iterator<StatusCallbackAdapter> it = observers.iterator(); it.hasNext();) {
                cersClient.addListener(it.next());
            }
        }
        this.cersClient = cersClient;
        if (previous != null) {
            previous.shutdown();
        }
        if (!cersClient.loadActionMap(info.serialNumber, status))
            return false;
        return true;
    }

    /**
     * Runs on the main thread from the task callbacks of requestConnect, requestReconnect and
     * requestSendCommand.
     */
    public final void dispatchResult(ResultCallback callback, ReturnType result, StatusCode status) {
        if (ReturnType.CANCEL == result) {
            callback.onCancelNotify();
            return;
        } else {
            callback.onResult(status);
        }
    }

    /**
     * A RuntimeException from the version lookup leaves an empty version, so the id is, e.g.,
     * TVSideViewForTablet with nothing appended.
     */
    public final String buildAppId(Context context) {
        String version = "";
        try {
            version = AppPackageUtil.getVersionName(context);
        } catch (RuntimeException ex) {
        }
        if (ScreenUtil.isPhoneDevice(context)) {
            return APP_NAME + PHONE_SUFFIX + version;
        } else {
            return APP_NAME + TABLET_SUFFIX + version;
        }
    }

    /**
     * Joins prefix and suffix with no further separator, e.g. "TVSideView:" followed by the
     * default suffix from preferences.
     */
    public final String buildClientName(DeviceConnectionInfo info) {
        return buildDeviceNamePrefix(info) + buildDeviceNameSuffix(info);
    }

    // Some receiver models are registered under the MediaRemote name instead.
    public final String buildDeviceNamePrefix(DeviceConnectionInfo info) {
        // Matched on the exact friendly name; any other name, including null, gets APP_NAME.
        String deviceName = info.friendlyName;
        if ("STR-DN1020".equals(deviceName)
                || "STR-DN1030".equals(deviceName)
                || "STR-DA1800ES".equals(deviceName)) {
            return MEDIA_REMOTE_NAME + ':';
        } else {
            return APP_NAME + ':';
        }
    }

    /**
     * Tests a longer list of names than the prefix does, so a name in this list but not in the
     * prefix list gets APP_NAME with the alternate suffix.
     */
    public final String buildDeviceNameSuffix(DeviceConnectionInfo info) {
        // Reads preferences through the application context, while the private accessors cast
        // context itself.
        TvSideViewApplication app2 = (TvSideViewApplication) context.getApplicationContext();
        AppPreferences prefs = app2.getPreferences();
        String deviceName = info.friendlyName;
        if ("STR-DN840".equals(deviceName)
                || "STR-DN850".equals(deviceName)
                || "STR-DN1020".equals(deviceName)
                || "STR-DN1030".equals(deviceName)
                || "STR-DN1040".equals(deviceName)
                || "STR-DN1050".equals(deviceName)
                || "STR-DA1800ES".equals(deviceName)) {
            return prefs.getAlternateSuffix();
        } else {
            return prefs.getDefaultSuffix();
        }
    }
    
    /**
     * Returns the pool id, which cancelTask accepts until the callback has run.
     */
    public int requestConnect(final ResultCallback callback) {
        return registerTask(new ConnectTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                dispatchResult(callback, (ReturnType) result, statusCode);
            }
        }));
    }

    public int requestReconnect(final ResultCallback callback) {
        return registerTask(new ReconnectTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                dispatchResult(callback, (ReturnType) result, statusCode);
            }
        }));
    }

    /**
     * True whenever the id is still pending, even for a task that cannot be cancelled; a cancelled
     * task still calls back, with CANCEL for callers using dispatchResult.
     */
    public boolean cancelTask(int id) {
        boolean result = false;
        ClientTask task = this.pendingTasks.get(id);
        if (task != null) {
            result = true;
            if (task instanceof CancellableTask) {
                ((CancellableTask) task).cancel();
            }
        }
        return result;
    }

    public int requestSendCommand(final String command, final ResultCallback callback) {
        return registerTask(new SendCommandTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                dispatchResult(callback, (ReturnType) result, statusCode);
            }
        }, command));
    }

    public int requestSendText(final String text, final SendTextCallback callback) {
        return registerTask(new SendTextTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                callback.onSendTextNotify((StatusCode) result);
            }
        }, text));
    }

    public int requestContentInfo(final ContentInfoCallback callback) {
        return registerTask(new ContentInfoTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                callback.onContentInfo((ContentInfo) result, statusCode);
            }
        }));
    }

    public int requestBrowseStatus(final BrowseStatusCallback callback) {
        return registerTask(new BrowseStatusTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                callback.onBrowseStatus((ContentResult) result, statusCode);
            }
        }));
    }

    /**
     * The Boolean cast relies on BookmarkTask always returning a Boolean.
     */
    public int requestBookmarkUpdate(ContentImage item, final BookmarkCallback callback) {
        return registerTask(new BookmarkTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                callback.onBookmarkResult((Boolean) result, statusCode);
            }
        }, item));
    }

    public int requestDeviceInfo(final DeviceInfoCallback callback) {
        return registerTask(new FetchDeviceInfoTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                callback.onDeviceInfo((String) result, statusCode);
            }
        }));
    }

    /**
     * The callback's status code is the task's own unless no info came back, in which case
     * Forbidden replaces it.
     */
    public int requestSystemInfo(final SystemInfoCallback callback) {
        return registerTask(new FetchSystemInfoTask(new TaskCallback() {
            @Override
            public void onTaskResult(Object result, StatusCode statusCode) {
                DeviceInfo2 info = (DeviceInfo2) result;
                if (info != null) {
                    callback.onSystemInfo(
                            info.getLang(),
                            info.getLanguage(),
                            info.getCid(),
                            statusCode);
                } else {
                    callback.onSystemInfo(null, null, null, StatusCode.Forbidden);
                }
            }
        }));
    }

    /**
     * Refines the generation's major type by the area string, e.g. a BDP generation with area
     * "2014" gives BDP9G; any unmatched pair falls back to DeviceType.getType(generation).
     */
    public final DeviceType resolveDeviceType(String generation, String area) {
        MajorDeviceType majorType = MajorDeviceType.getType(generation);
        switch (majorType) {
            case CORETV:
                if ("1.1".equals(area)) {
                    return DeviceType.BRAVIA2012;
                }
                break;
            case PC:
                if ("1.0.2".equals(area)) {
                    return DeviceType.VAIO_TV_WITHOUT_TUNER;
                } else if ("1.0.1".equals(area)) {
                    return DeviceType.VAIO_TV_WITH_TUNER;
                }
                break;
            case BDP:
                if ("2012".equals(area)) {
                    return DeviceType.BDP7G;
                } else if ("2013".equals(area)) {
                    return DeviceType.BDP8G;
                } else if ("2014".equals(area)) {
                    return DeviceType.BDP9G;
                } else if ("2015".equals(area)) {
                    return DeviceType.BDP10G;
                } else if ("2016".equals(area)) {
                    return DeviceType.BDP11G;
                } else if ("2017".equals(area)) {
                    return DeviceType.BDP12G;
                }
                break;
            case BDV:
                if ("2012".equals(area)) {
                    return DeviceType.BDV5G;
                } else if ("2013".equals(area)) {
                    return DeviceType.BDV6G;
                } else if ("2014".equals(area)) {
                    return DeviceType.BDV7G;
                }
        }
        return DeviceType.getType(generation);
    }

    /**
     * Submits first to obtain the id, then stores the task under it for cancelTask and release.
     */
    public final int registerTask(ClientTask task) {
        ThreadPoolManager manager = ThreadPoolManager.getInstance();
        int id = manager.submit(task);
        pendingTasks.put(id, task);
        return id;
    }

    /**
     * False without a CERS client; otherwise membership in the client's key map, which
     * applySystemSetup fills.
     */
    @Override
    public boolean isCommandSupported(String command) {
        boolean supported = false;
        if (cersClient != null) {
            supported = cersClient.getKeyDataMap().containsKey(command);
        }
        return supported;
    }

    /**
     * Demo records never send and return false. Keys with extra data go through the CERS queue;
     * other keys use IRCC when a non-empty secondary service path exists, otherwise the CERS
     * queue. The IRCC path returns false and reports through the IRCC client's listeners.
     */
    @Override
    public boolean sendKey(String command, Control press, int count) {
        boolean result = false;
        if (deviceRecord.isDemoDevice()) {
            return result;
        }
        NotificationStatus status = new NotificationStatus();
        if (!checkReady(status)) {
            // Not ready is reported to observers as Unknown, while a command missing from the key
            // map is reported as ApplicationException.
            IrccResult ircc = new IrccResult(command, StatusCode.Unknown);
            notifyObservers(ircc);
            return result;
        }

        String senderId = deviceRecord.getUuid();
        KeyData data = cersClient.getKeyDataMap().get(command);
        if (data == null) {
            IrccResult ircc = new IrccResult(command, StatusCode.ApplicationException);
            notifyObservers(ircc);
            return result;
        }
        
        status.setStatusCode(StatusCode.OK);

        DeviceConnectionInfo connectionInfo = deviceRecord.getConnectionInfo();
        if (!"".equals(data.getExtraData())) {
            result = cersClient.enqueueKey(data, press, count, status);
        } else if (connectionInfo != null && !"".equals(connectionInfo.getSecondaryServicePath())) {
            String uri = connectionInfo.getSecondaryServicePath();
            irccClient.sendKey(data, command, press, uri, "");
        } else {
            result = cersClient.enqueueKey(data, press, count, status);
        }

        // Devices that do not push notifications get an immediate status poll after each key.
        if (!deviceRecord.isNotificationSupported()) {
            interruptPolling();
        }

        return result;
    }

    public boolean isDeviceOnline() {
        DeviceConnectionInfo information = deviceRecord.getConnectionInfo();
        boolean delegate;
        // True when there is no connection info or no secondary service path. Otherwise the result
        // comes from irccClient.disableRepeat.
        if (information == null || "".equals(information.getSecondaryServicePath()))
            delegate = true;
        else
            delegate = irccClient.disableRepeat();
        return delegate;
    }

    /**
     * Sends a single ZoomIn hit; stopZoom sends one ZoomOut hit rather than a key release.
     */
    @Override
    public void startZoom() {
        sendKey("ZoomIn", Control.HIT, 1);
    }
    
    @Override
    public void stopZoom() {
        sendKey("ZoomOut", Control.HIT, 1);
    }

    /**
     * Stops both this poller and the CERS client's own polling; resumeSession restarts both only
     * when checkReady passes.
     */
    public void stopSession() {
        stopPolling();
        if (cersClient != null) {
            cersClient.stopPolling();
        }
    }

    public void resumeSession() {
        if (checkReady(null)) {
            startPolling();
            if (cersClient != null) {
                cersClient.startPolling();
            }
        }
    }

    @Override
    public ClientType.ClientProtocol getType() {
        return ClientType.ClientProtocol.UNR;
    }

    /**
     * False without a CERS client; otherwise the action map loaded by loadActionMap decides.
     */
    public boolean isActionSupported(ActionType type) {
        boolean supported = false;
        if (cersClient != null) {
            supported = cersClient.hasAction(type);
        }
        return supported;
    }

    @Override
    public void setResultCallback(CommandCallback callback) {
        connectionListener = callback;
    }

    @Override
    public boolean isConnected() {
        return pendingNotify;
    }

    /**
     * Only a connected session notifies the listener, once, with the uuid; later calls do nothing
     * until setup sets pendingNotify again.
     */
    @Override
    public void disconnect() {
        DeviceRecord rec = deviceRecord;
        String model = rec.getModelName();
        String alias = rec.getClientAliasName();
        
        if (pendingNotify) {
            pendingNotify = false;
            CommandCallback callback = connectionListener;
            if (callback != null) {
                callback.onResult(rec.getUuid());
            }
        }
    }

    /**
     * Stops polling, shuts down both clients and forgets every pending task id, so cancelTask
     * returns false afterwards.
     */
    @Override
    public void release() {
        stopPolling();
        irccClient.shutdown();
        CersClient client = cersClient;
        if (client != null) {
            client.shutdown();
        }
        pendingTasks.clear();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Synchronized on this client, so concurrent callers send their key sequences one at a time;
     * the record's area is passed along with each one.
     */
    public synchronized void sendIrccKey(String sender, Key keyName) {
        DeviceRecord rec = deviceRecord;
        irccController.sendKeySequence(sender, keyName, rec.getArea());
    }

}
