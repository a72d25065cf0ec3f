/*
 * Connects to a networked device's web API services, keeps their session, and offers remote-key,
 * polling and registration helpers on top of them. connectWithCallback runs connectAndSync on a
 * pooled thread. That method picks direct or proxied connection info and turns its supported
 * actions into supportedServices. It then subscribes the system, access-control and optional
 * encryption services and waits for them, checks required APIs, starts the other services and
 * registers a WOL or beacon function. completeConnect finishes by loading key codes, filling the
 * DeviceRecord and setting clientReady. All services share one cookie-aware client, so its auth
 * cookie is reused for key sending and stored in the record. operationInProgress allows one
 * connect or beacon registration at a time and lets cancelConnect stop a running connect.
 */
package com.draratro.tvsideview.common.scalar;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.draratro.csx.meta.StringUtil;
import com.draratro.mexi.orb.client.ConnectionHooks;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.HeadersProvider;
import com.draratro.mexi.orb.client.OrbClientSettings;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.devicerecord.RegionCode;
import com.draratro.tvsideview.common.devicerecord.TelepathyType;
import com.draratro.tvsideview.common.ircc.IrccClient;
import com.draratro.tvsideview.common.ircc.Key;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.NetworkUtil;

import app.callback.ChannelListListener;
import app.device.NameValue;
import app.device.OptionValue;
import app.device.ProductInfo;
import app.listeners.ActionListener;
import app.json.FunctionValue;
import app.model.ProgramDetail;
import app.model.SourceRef;
import model.NameStatus;
import mexi.MexiAsyncClient;
import util.threads.ThreadPoolManager;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class ScalarClient implements ServiceInfo
{
    public static final String TAG = ScalarClient.class.getSimpleName();
    /**
     * Subscriptions that initSystemServices always waits for: system and access control. One more
     * is added when Encryption is listed, which gives a latch count of 3.
     */
    public static final int BASE_LATCH_COUNT = 2;
    public static final String SOURCE_TV = "tv";
    public static final String SOURCE_USB = "usb";
    public static final String SOURCE_USB_REC_STORAGE = "usb:recStorage";
    public static final String SOURCE_ISDBS3BS = "tv:isdbs3bs";
    public static final String SOURCE_ISDBS3CS = "tv:isdbs3cs";
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_STANDBY = "standby";
    public static final String FUNCTION_WOL = "WOL";
    public static final String VALUE_YES = "yes";
    public static final String VALUE_NO = "no";
    public static final String FUNCTION_NOTIFICATION = "Notification";
    /**
     * Pause between poll rounds in both pollers. It is also the back-off after an error that does
     * not stop polling, so a failing call is retried after 1.5 s.
     */
    public static final int POLL_INTERVAL_MS = 1500;
    /**
     * Leading dotted part of the system description, matched in resolveDeviceType together with
     * the core TV genre. '1' to '6' each select one DeviceType constant.
     */
    public static final String CORETV_GEN_1 = "1";
    public static final String CORETV_GEN_2 = "2";
    public static final String CORETV_GEN_3 = "3";
    public static final String CORETV_GEN_4 = "4";
    public static final String CORETV_GEN_5 = "5";
    public static final String CORETV_GEN_6 = "6";
    /**
     * Unmodifiable header map. HttpHeaderProvider returns it only while telepathyEnabled is true,
     * so only proxied connections carry this header.
     */
    public static final Map<String, List<String>> DEFAULT_HEADERS = Collections.unmodifiableMap(new HashMap<String, List<String>>() {
        private static final long serialVersionUID = -2169251350017723213L;

        {
            put("X-Telepathy-WebAPIProxy-HTTPClient", Arrays.asList("TV SideView/1.0"));
        }
    });
    /**
     * Process-wide flag guarded by INIT_LOCK, so the async client policy is installed once however
     * many clients are built.
     */
    public static boolean sOrbInitialized = false;
    public static final Object INIT_LOCK = new Object();

    public final com.draratro.tvsideview.common.dial.AppClient dialClient;
    public final Context context;
    public final DeviceRecord deviceRecord;
    public final String clientId;
    public final Handler mainHandler;
    /**
     * Set while a connect or beacon registration runs on the thread pool. A second request made
     * meanwhile gets code 7. When cancelConnect clears it, connectAndSync throws -2 at its next
     * check.
     */
    public boolean operationInProgress = false;
    /**
     * Future of the most recent background operation, read only by cancelConnect.
     */
    public Future<?> pendingTask;

    /**
     * Service proxies created in createServices and connected later by connectAndSync. They all
     * use orbClient, so they share one cookie store.
     */
    public ScalarApiClient accessControlService;
    /**
     * Non-null only after completeConnect built a key from getPublicKey. disableEncryption clears
     * it and isEncryptionActive checks it.
     */
    public ScalarCrypto encryptionContext;
    public SystemService systemService;
    public NameClient encryptionService;
    public TextFormClient applicationService;
    public ContentClient avContentService;
    public DetailClient browserService;
    public ImplLorraTro lorraTroService;
    public ScheduleService recordingService;
    /**
     * Listener lists. Adds and removes happen under the matching static lock, and the pollers read
     * the lists on the main thread through mainHandler.
     */
    public final List<ScalarCallbacks.DetailCallback> playingContentListeners = new ArrayList<ScalarCallbacks.DetailCallback>();
    public final List<ScalarCallbacks.ListCallback> appStatusListeners = new ArrayList<ScalarCallbacks.ListCallback>();
    /**
     * These locks are static, so every ScalarClient instance shares them.
     */
    public final static Object PLAYING_CONTENT_LOCK = new Object();
    public final static Object APP_STATUS_LOCK = new Object();
    /**
     * True when connectAndSync chose the WebAPIProxy telepathy connection info of a loopback
     * device. It turns the extra HTTP header on, and it decides which connection info
     * updateDeviceRecord writes back to the record.
     */
    public boolean telepathyEnabled;
    /**
     * Adapters registered with irccClient, one per distinct listener. The set itself is the lock
     * for every access to it.
     */
    public final Set<com.draratro.tvsideview.common.ircc.StatusCallbackAdapter> remoteControlSessions = new HashSet<com.draratro.tvsideview.common.ircc.StatusCallbackAdapter>();

    /**
     * Current poller thread. addPlayingContentListener starts a new one when this is null or has
     * terminated.
     */
    public Thread playingContentThread;
    /**
     * Loop condition of PlayingContentPoller. This boxed flag stays null until the first poller is
     * started.
     */
    public Boolean playingContentPolling;

    public Thread appStatusThread;
    public Boolean appStatusPolling;
    /**
     * Chosen in connectAndSync and null before the first attempt. It supplies supportedActions,
     * controlUrl and the secondary service path that sendKey uses.
     */
    public DeviceConnectionInfo connectionInfo;
    public final IrccClient irccClient = new IrccClient();
    /**
     * Controller type reported by getRemoteSettings. It stays empty until loadRemoteControllerInfo
     * runs, and getServiceName returns it.
     */
    public String remoteControllerId = "";
    /**
     * Maps a key name to its parsed code. It is filled from the device, or from the stored record
     * when the device returned no codes.
     */
    public final Map<String, KeyData> remoteKeyData = new HashMap<String, KeyData>();
    /**
     * Called with the device UUID when disconnect drops a ready client.
     */
    public com.draratro.tvsideview.common.ircc.IrccController.CommandCallback statusListener = null;
    /**
     * Set true only as the last step of completeConnect. isConnected returns it, and
     * connectAndSync returns 0 at once while it is true.
     */
    public boolean clientReady = false;
    /**
     * Rebuilt from connectionInfo.supportedActions on every connect. disableEncryption can remove
     * Encryption from it afterwards.
     */
    public final Set<TVSScalarService> supportedServices = new HashSet<TVSScalarService>();
    /**
     * When non-empty, registerWolFunction registers this beacon instead of the WOL function.
     */
    public final String beaconId;

    /**
     * Shared HTTP client for every service. findAuthCookie reads the auth cookie from its cookie
     * store.
     */
    public final CookieAwareClient orbClient = new CookieAwareClient();
    /**
     * Set once connectAndSync has chosen a connection type; needsReconnect is false until then.
     */
    public boolean initAttempted = false;

    public final com.draratro.tvsideview.common.ircc.IrccKeySender irSender;

    /**
     * Builds a client with no beacon ID, so a connect registers the WOL function instead.
     */
    public ScalarClient(final Context context, final String clientId, final DeviceRecord deviceRecord)
    {
        this(context, clientId, deviceRecord, null);
    }

    /**
     * Creates the services but does not connect them. Nothing is sent to the device until
     * connectAsync or forceConnectAsync runs.
     */
    public ScalarClient(final Context context, final String clientId, final DeviceRecord deviceRecord, final String beaconId)
    {
        // Installs the process-wide async client policy, which happens only on the first
        // construction.
        initOrbFramework();
        this.context = context;
        this.clientId = clientId;
        this.deviceRecord = deviceRecord;
        this.irSender = new com.draratro.tvsideview.common.ircc.IrccKeySender(context, this);
        this.mainHandler = new Handler(context.getMainLooper());
        dialClient = new com.draratro.tvsideview.common.dial.DialScalarHandler(this, this.context, deviceRecord);
        telepathyEnabled = false;
        this.beaconId = beaconId;

        // HeaderのProviderは常に登録されるが、Headerは telepathyEnabled == true の場合のみ追加される。
        ConnectionHooks hooks = new ConnectionHooks();
        // The provider reads telepathyEnabled each time it is asked, so a later connectAndSync
        // that changes the flag takes effect without rebuilding the hooks.
        hooks.setHeaderProvider(new HttpHeaderProvider());
        orbClient.setConnectionHooks(hooks);
        // Service objects exist from construction on, so the getters return them even before any
        // connect.
        createServices();
    }


    /**
     * Background loop that fetches the application status list once per POLL_INTERVAL_MS while
     * appStatusPolling is true, and posts each result or error to appStatusListeners on the main
     * thread.
     */
    public class ApplicationStatusPoller extends Thread {

        /**
         * Only addAppStatusListener creates instances.
         */
        private ApplicationStatusPoller() {
        }

        /**
         * The result is posted rather than delivered directly, so listeners always run on the main
         * looper; null entries in the list are skipped.
         */
        public final void notifyAppStatusError(final int errorCode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final ScalarCallbacks.ListCallback callback : appStatusListeners) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                }
            });
        }

        public final void notifyAppStatusList(final List<NameStatus> statusList) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final ScalarCallbacks.ListCallback callback : appStatusListeners) {
                        if (callback != null) {
                            callback.onList(statusList);
                        }
                    }
                }
            });
        }

        @Override
        public void run() {
            // The flag is read without the lock. SystemClock.sleep does not end early on
            // interrupt, so after a detach the loop can still finish the current call and a full
            // interval before it stops.
            while (appStatusPolling) {
                try {
                    // Fetch and notify happen in one step. A failing fetch throws before anything
                    // is posted, so listeners get only the error.
                    notifyAppStatusList(applicationService.queryTvConfig2());
                    SystemClock.sleep(POLL_INTERVAL_MS);
                } catch (ScalarSyncException e) {
                    notifyAppStatusError(e.getErrorCode());
                    // Error code 16 is first reported to listeners, then stops polling, and the
                    // connection manager forgets the detected device (its state is unknown). Other
                    // errors wait one interval and retry.
                    if(e.getErrorCode() == 16) {
                        appStatusPolling = false;
                        getConnectionManager().removeDevice(deviceRecord.getUuid());
                        return;
                    } else {
                        SystemClock.sleep(POLL_INTERVAL_MS);
                    }
                }
            }
        }

    }

    /**
     * Same loop as ApplicationStatusPoller, but it fetches the playing content detail and notifies
     * playingContentListeners.
     */
    public class PlayingContentPoller extends Thread {

        private PlayingContentPoller() {
        }

        /**
         * Posted to the main looper like the app status notifications, and null listener entries
         * are skipped.
         */
        public final void notifyPlayingContentError(final int errorCode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final ScalarCallbacks.DetailCallback callback : playingContentListeners) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                }
            });
        }

        public final void notifyPlayingContent(final ProgramDetail detail) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final ScalarCallbacks.DetailCallback callback : playingContentListeners) {
                        if (callback != null) {
                            callback.onDetail(detail);
                        }
                    }
                }
            });
        }

        @Override
        public void run() {
            // Ends only when playingContentPolling is false at the top of a round, or after error
            // code 16.
            while (playingContentPolling) {
                try {
                    // A failing query throws before notifyPlayingContent, so that round posts only
                    // the error.
                    notifyPlayingContent(avContentService.queryPlayingInfo());
                    SystemClock.sleep(POLL_INTERVAL_MS);
                } catch (ScalarSyncException e) {
                    notifyPlayingContentError(e.getErrorCode());
                    // Same handling as the application status poller: code 16 stops polling and
                    // has the connection manager forget the device, and other errors wait one
                    // interval and retry.
                    if(e.getErrorCode() == 16) {
                        playingContentPolling = false;
                        getConnectionManager().removeDevice(deviceRecord.getUuid());
                        return;
                    } else {
                    	SystemClock.sleep(POLL_INTERVAL_MS);
                    }
                }
            }
        }
    }

    /**
     * Delegates to the AV content service created in createServices.
     */
    public boolean isContentListReady()
    {
        return avContentService.supportsContentList();
    }

    /**
     * True only for the 2015 DeviceType with a generation from 3.0.0 up to 3.8.99. For example
     * '3.5.2' packs to 30502 and passes, while '3.9.0' packs to 30900 and fails.
     */
    public boolean isBraviaFirmware30() {
        boolean is30 = false;
        if(deviceRecord.getDeviceType()== com.draratro.tvsideview.common.devicerecord.DeviceType.BRAVIA2015) {
            int version = parseFirmwareVersion();
            if (30000 <= version && version < 30900) {
                is30 = true;
            }
        }
        return is30;
    }

    /**
     * Packs a dotted generation string as major*10000 + minor*100 + hotfix. For example '3.12.4'
     * gives 31204. Missing parts count as 0, so '4' gives 40000. An empty generation returns -1.
     */
    public final int parseFirmwareVersion() {
        int ret = -1;

        String strGeneration = deviceRecord.getGeneration();

        if (StringUtil.isEmpty(strGeneration)) {
            ret = -1;
            return ret;
        }

        String[] buff = strGeneration.split("\\.");

        int major = 0;
        int minor = 0;
        int hotfix = 0;
        // A non-numeric part ends parsing and keeps the parts already read. For example '3.x.1'
        // gives 30000, because the hotfix is never reached.
        try {

            if (0 < buff.length)
                major = Integer.valueOf(buff[0]) * 10000;

            if (1 < buff.length)
                minor = Integer.valueOf(buff[1]) * 100;

            if (2 < buff.length)
                hotfix = Integer.valueOf(buff[2]);

        } catch (NumberFormatException e) {
        }

        ret = major + minor + hotfix;

        return ret;
    }

    /**
     * A null callback is allowed and only tries to start polling. A poller starts only when none
     * is alive and getPlayingContentInfo 1.0 is subscribed. Otherwise the listener is kept, but
     * nothing polls until a later add finds the API.
     */
    public void addPlayingContentListener(@Nullable final ScalarCallbacks.DetailCallback callback)
    {
        synchronized (PLAYING_CONTENT_LOCK) {
            if (callback != null) {
                playingContentListeners.add(callback);
            }

            // A terminated thread cannot be restarted, so each start creates a new poller object.
            if (playingContentThread == null || Thread.State.TERMINATED == playingContentThread.getState()) {
                if (!avContentService.isSubscribed("getPlayingContentInfo", "1.0")) {
                    return;
                }
                playingContentPolling = true;
                playingContentThread = new PlayingContentPoller();
                playingContentThread.start();
            }
        }
    }

    /**
     * Removes one listener; polling stops only when the list becomes empty.
     */
    public void removePlayingContentListener(@Nullable final ScalarCallbacks.DetailCallback callback)
    {
        detachPlayingContentListener(callback, false);
    }

    /**
     * Same rules as addPlayingContentListener, but it needs getApplicationStatusList 1.0 on the
     * application service.
     */
    public void addAppStatusListener(@Nullable final ScalarCallbacks.ListCallback callback)
    {
        synchronized (APP_STATUS_LOCK) {
            if (callback != null) {
                appStatusListeners.add(callback);
            }

            if (appStatusThread == null || Thread.State.TERMINATED == appStatusThread.getState()) {
                if (!applicationService.isSubscribed("getApplicationStatusList", "1.0")) {
                    return;
                }
                appStatusPolling = true;
                appStatusThread = new ApplicationStatusPoller();
                appStatusThread.start();
            }
        }
    }

    /**
     * Removes one listener and stops app status polling only when none remain.
     */
    public void removeAppStatusListener(@Nullable final ScalarCallbacks.ListCallback callback)
    {
        detachAppStatusListener(callback, false);
    }

    /**
     * With all false, polling stops only when this removal empties the list. With all true, the
     * list is cleared and polling stops whatever it held. Stopping clears the loop flag and
     * interrupts the thread, but does not wait for it to end.
     */
    public final void detachPlayingContentListener(@Nullable final ScalarCallbacks.DetailCallback callback, final boolean all) {
        synchronized (PLAYING_CONTENT_LOCK) {
            if (callback != null) {
                playingContentListeners.remove(callback);
            }

            if (!all && playingContentListeners.size() != 0) {
                return;
            }
            else if (all){
                playingContentListeners.clear();
            }

            // The poller checks this flag at the top of each round, and clearing it is what ends
            // the loop.
            playingContentPolling = false;
            if (playingContentThread != null) {
                playingContentThread.interrupt();
            }
        }
    }

    /**
     * Same rules as detachPlayingContentListener, applied to the app status list under
     * APP_STATUS_LOCK.
     */
    public final void detachAppStatusListener(@Nullable final ScalarCallbacks.ListCallback callback, final boolean all) {
        synchronized (APP_STATUS_LOCK) {
            if (callback != null) {
                appStatusListeners.remove(callback);
            }
            if (!all && appStatusListeners.size() != 0) {
                return;
            }
            else if (all){
                appStatusListeners.clear();
            }

            appStatusPolling = false;
            if (appStatusThread != null) {
                appStatusThread.interrupt();
            }
        }
    }

    /**
     * Clears both listener lists and stops both pollers.
     */
    public void resetListeners() {
        detachAppStatusListener(null, true);
        detachPlayingContentListener(null, true);
    }

    /**
     * Stops the pollers and shuts down the remote-key client. It leaves clientReady and the shared
     * cookies as they are.
     */
    @Override
    public void release() {
        resetListeners();
        irccClient.shutdown();
    }

    /**
     * Connects without validating the stored session cookie, because forceConnection is false.
     */
    public void connectAsync(final ConnectCallback callback)
    {
    	connectWithCallback(callback, false);
    }

    /**
     * Connects and also requires checkCookieAuth to pass with the stored session cookie; otherwise
     * the result is -4.
     */
    public void forceConnectAsync(final ConnectCallback callback) {
    	connectWithCallback(callback, true);
    }

    /**
     * Cancels the pending task with interruption if it is still running, then clears
     * operationInProgress. A running connectAndSync then throws -2 at its next flag check.
     */
    public void cancelConnect() {
        Future<?> task = pendingTask;
        if (task != null && !task.isDone() && operationInProgress) {
            pendingTask.cancel(true);
        }
        operationInProgress = false;
    }

    /**
     * Results reach the callback on the main thread. 0, or -5 (connected with WOL off), go to
     * onSuccess. Anything else goes to onError: 7 means another operation was running, and -2
     * means interrupted or cancelled.
     */
    public final void connectWithCallback(final ConnectCallback callback, final boolean connectWithLookupId) {
        if (operationInProgress){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(7);
                }
            });
            return;
        }
        operationInProgress = true;
        // Runs off the main thread because connectAndSync waits on latches and network calls.
        pendingTask = ThreadPoolManager.getInstance().submitRunnable(new Runnable() {
            @Override
            public void run() {
                int ret;
                try {
                    ret = connectAndSync(connectWithLookupId);
                    // WebAPIProxy経由で接続したがループバックでない場合は再接続する
                    if (telepathyEnabled && !isLoopbackDevice()) {
                        ret = connectAndSync(connectWithLookupId);
                    }
                } catch (InterruptedException e) {
                    ret = -2;
                } catch (ScalarSyncException e) {
                    ret = e.getErrorCode();
                }
                // Cleared before posting, so the callback can start another operation straight
                // away.
                operationInProgress = false;
                final int resultCode = ret;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 0 || resultCode == -5)
                            callback.onSuccess(resultCode);
                        else
                            callback.onError(resultCode);
                    }
                });
            }
        });
    }

    public ContentClient getAvContentService()
    {
        return avContentService;
    }

    public TextFormClient getApplicationService()
    {
        return applicationService;
    }

    /**
     * Zoom is a single HIT of the ZoomIn key; stopZoom sends ZoomOut the same way.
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
     * A listener already wrapped by an adapter in remoteControlSessions is ignored. Otherwise it
     * is wrapped, and the adapter is registered with irccClient and recorded.
     */
    @Override
    public void addListener(final com.draratro.tvsideview.common.ircc.IrccResultListener listener) {
        synchronized (remoteControlSessions) {
            for (com.draratro.tvsideview.common.ircc.StatusCallbackAdapter adapter : remoteControlSessions) {
                if (adapter.wraps(listener)) {
                    return;
                }
            }
        }
        com.draratro.tvsideview.common.ircc.StatusCallbackAdapter ircController = new com.draratro.tvsideview.common.ircc.StatusCallbackAdapter(listener);
        irccClient.addListener(ircController);
        synchronized (remoteControlSessions) {
            remoteControlSessions.add(ircController);
        }
    }

    /**
     * Reports a key result straight to every wrapped listener, on the caller's thread and under
     * the session lock.
     */
    public final void notifyRemoteKeyStatus(final com.draratro.tvsideview.common.ircc.IrccResult result)
    {
        synchronized (remoteControlSessions) {
            for (com.draratro.tvsideview.common.ircc.StatusCallbackAdapter adapter : remoteControlSessions) {
                adapter.getListener().onResult(result);
            }
        }
    }

    /**
     * Returns right after removing the adapter, so the for-each iterator is never advanced over
     * the changed set.
     */
    @Override
    public void removeListener(final com.draratro.tvsideview.common.ircc.IrccResultListener listener) {
        synchronized (remoteControlSessions) {
            for (com.draratro.tvsideview.common.ircc.StatusCallbackAdapter adapter : remoteControlSessions) {
                if (adapter.wraps(listener)) {
                    remoteControlSessions.remove(adapter);
                    irccClient.removeListener(adapter);
                    return;
                }
            }
        }
    }

    @Override
    public String getServiceName() {
        return remoteControllerId;
    }

    /**
     * A command counts as supported when a key code of that name was loaded, either from the
     * device or from the stored record.
     */
    @Override
    public boolean isCommandSupported(String command) {
        final KeyData data = remoteKeyData.get(command);
        return (data != null);
    }

    @Override
    public void setResultCallback(com.draratro.tvsideview.common.ircc.IrccController.CommandCallback callback) {
        statusListener = callback;
    }

    @Override
    public boolean isConnected() {
        return clientReady;
    }

    /**
     * Only clears clientReady and reports the UUID to statusListener. Services, pollers and
     * cookies are left as they are, so a later connect runs the whole sequence again.
     */
    @Override
    public void disconnect() {
        if (clientReady) {
            clientReady = false;
            if (statusListener != null) {
                statusListener.onResult(deviceRecord.getUuid());
            }
        }
    }

    @Override
    public ClientType.ClientProtocol getType() {
        return ClientType.ClientProtocol.SCALAR;
    }

    /**
     * Returns false without sending for demo devices. When the client is not ready, or the key is
     * unknown, listeners first get an Unknown or ApplicationException result. A key is sent only
     * when its extra data is empty and the connection has a secondary service path.
     */
    @Override
    public boolean sendKey(final String command,
            final Control control, final int repeat) {
        if (deviceRecord.isDemoDevice()) {
            return false;
        }
        if (!clientReady) {
            final com.draratro.tvsideview.common.ircc.IrccResult result = new com.draratro.tvsideview.common.ircc.IrccResult(command,
                    StatusCode.Unknown);
            notifyRemoteKeyStatus(result);
            return false;
        }

        KeyData data = remoteKeyData.get(command);
        if (data == null) {
            final com.draratro.tvsideview.common.ircc.IrccResult result = new com.draratro.tvsideview.common.ircc.IrccResult(command,
                    StatusCode.ApplicationException);
            notifyRemoteKeyStatus(result);
            return false;
        }

        // Reads the field once, so a connect that replaces connectionInfo cannot change it between
        // the checks and the send.
        DeviceConnectionInfo info = connectionInfo;
        if ("".equals(data.getExtraData()) && info != null && !"".equals(info.getSecondaryServicePath())) {
            // secondary service
            return irccClient.sendKey(data, command, control, info.getSecondaryServicePath(), getAuthCookieString());
        }
        return false;
    }

    /**
     * Synchronized on the client instance, so callers enter irSender one at a time.
     */
    public synchronized void sendIrKey(final String command, final Key key)
    {
        irSender.sendKeySequence(command, key, deviceRecord.getArea());
    }

    public DeviceRecord getDeviceRecord()
    {
        return deviceRecord;
    }

    /**
     * True only while Encryption is still in supportedServices and completeConnect has set up a
     * key.
     */
    public boolean isEncryptionActive() {
        return isServiceSupported(TVSScalarService.Encryption) && encryptionContext != null;
    }

    /**
     * Chooses between proxied and direct connection info. A null record counts as not loopback.
     */
    public boolean isLoopbackDevice()
    {
        if (deviceRecord == null) {
            return false;
        }

        switch (DeviceRecordUtils.getServerAttribute(deviceRecord)) {
            case LOOPBACK_WEBAPIPROXY:
            case LOOPBACK_DLNAPROXY_AND_LOOPBACK_WEBAPIPROXY:
                return true;
        }
        return false;
    }

    /**
     * False when the application supplies no Wi-Fi manager.
     */
    public final boolean isWifiConnected() {
        boolean isWifi = false;
        if (getWifiInterfaceManager() != null) {
            isWifi = getWifiInterfaceManager().supports();
        }
        return isWifi;
    }

    /**
     * These getters cast context to the application class, so any other Context makes them throw
     * ClassCastException.
     */
    public final WifiInterfaceManager getWifiInterfaceManager() {
        return ((TvSideViewApplication) context).getWifiInterfaceManager();
    }

    public final AppPreferences getPreferences() {
        return ((TvSideViewApplication) context).getPreferences();
    }

    public final DeviceConnectionManager getConnectionManager() {
        return ((TvSideViewApplication) context).getConnectionHelper();
    }

    /**
     * Each service gets mainHandler for its callbacks; none of them is connected here.
     */
    public final void createServices()
    {
        systemService = new SystemService(mainHandler);
        accessControlService = new ScalarApiClient(mainHandler);
        encryptionService = new NameClient(mainHandler);
        applicationService = new TextFormClient(mainHandler);
        avContentService = new ContentClient(mainHandler);
        lorraTroService = new ImplLorraTro(mainHandler);
        browserService = new DetailClient(mainHandler);
        recordingService = new ScheduleService(mainHandler);
    }

    /**
     * Blocking connect pipeline. Each failure is a ScalarSyncException whose code becomes the
     * callback result. Connection info is chosen first because updateSupportedServices and
     * buildServiceEndpoint read it. System services are subscribed before checkRequiredApis reads
     * their subscriptions, and completeConnect runs last so clientReady is set only on full
     * success.
     */
    public final int connectAndSync(final boolean forceConnection) throws InterruptedException, ScalarSyncException
    {
        // Without Wi-Fi, a connect may continue only when some network is up and the device has
        // remote recording registered. For example, mobile data with registration passes, while
        // mobile data alone gives -40000.
        if (!isWifiConnected() && (!NetworkUtil.isConnected(context) || !deviceRecord.isRemoteRecRegistered())) {
            throw new ScalarSyncException(-40000);
        }
        // Catches a cancel that happened before the pool thread started.
        if (!operationInProgress) {
            throw new ScalarSyncException(-2);
        }
        // Gives -40001 when the connection manager no longer tracks this device UUID.
        if (!getConnectionManager().containsDevice(deviceRecord.getUuid())) {
            throw new ScalarSyncException(-40001);
        }
        // 既にconnect済みなら即時return
        if (isConnected()) {
            return 0;
        }
        // Loopback devices are reached through their WebAPIProxy telepathy connection info, which
        // also turns the proxy header on.
        if (isLoopbackDevice()) {
            connectionInfo = deviceRecord.getTelepathyConnectionInfo(TelepathyType.WebAPIProxy);
            telepathyEnabled = true;
        } else {
            connectionInfo = deviceRecord.getConnectionInfo();
            telepathyEnabled = false;
        }
        initAttempted = true;

        // supported actionsからサービス一覧を作成
        updateSupportedServices();

        // systemとaccessControlとencryptionをconnect & subscribe
        initSystemServices();
        // 必須API有無チェック
        checkRequiredApis();
        // 各サービスのconnect & subscribe
        startServices();

        // connect処理を中断するチェック
        if(!operationInProgress) {
            throw new ScalarSyncException(-2);
        }
        // cookie認証を確認する
        if (forceConnection && !checkCookieAuth()) {
            throw new ScalarSyncException(-4);
        }

        // BeaconIDまたはWOLの設定を登録する
        registerWolFunction();

        // Stores the auth cookie gathered by the shared client, so a later forceConnectAsync can
        // check it in checkCookieAuth.
        String authcookie = getAuthCookieString();
        if (!TextUtils.isEmpty(authcookie)) {
            deviceRecord.setScalarSessionId(authcookie);
            DeviceDbAccessor.getInstance().updateAsync(deviceRecord);
        }

        // 各サービス固有の処理、登録処理等を行う
        completeConnect();

        // WOLがoffの場合は -5 を返す
        return deviceRecord.isWolTurnedOn() ? 0 : -5;
    }

    /**
     * Connects and subscribes each optional service the device lists. Unlike initSystemServices,
     * it waits on no latch and passes null listeners, except for the browser service.
     */
    public final void startServices() throws InterruptedException
    {
        if (isServiceSupported(TVSScalarService.AppControl)) {
            applicationService.connect(buildServiceEndpoint(TVSScalarService.AppControl), orbClient);
            applicationService.openConnection();
            applicationService.subscribe(null);
        }

        if (isServiceSupported(TVSScalarService.AvContent)) {
            avContentService.connect(buildServiceEndpoint(TVSScalarService.AvContent), orbClient);
            avContentService.openConnection();
            avContentService.subscribe(null);
        }

        if (isServiceSupported(TVSScalarService.LorraTro)) {
            lorraTroService.connect(buildServiceEndpoint(TVSScalarService.LorraTro), orbClient, clientId);
            lorraTroService.openConnection();
            lorraTroService.subscribe(null);
        }

        if (isServiceSupported(TVSScalarService.Browser)) {
            browserService.connect(buildServiceEndpoint(TVSScalarService.Browser), orbClient);
            browserService.openConnection();
            // Marks sharing as supported once setTextUrl 1.0 is subscribed. updateDeviceRecord
            // checks the same condition, so whichever runs after the subscription sets the flag.
            browserService.subscribe(new ServiceImplBase.CompletionListener() {
                @Override
                public void onComplete() {
                    if (browserService.isSubscribed("setTextUrl", "1.0")) {
                        deviceRecord.setShareSupported(true);
                    }
                }

                @Override
                public void onError(int i) {
                }
            });
        }

        if (isServiceSupported(TVSScalarService.Recording)) {
            recordingService.connect(buildServiceEndpoint(TVSScalarService.Recording), orbClient);
            recordingService.openConnection();
            recordingService.subscribe(null);
        }
    }

    /**
     * Stores the controller type and parses every named code into remoteKeyData. Entries with a
     * null or empty name are skipped, and a repeated name overwrites the earlier entry.
     */
    public final void loadRemoteControllerInfo() throws ScalarSyncException
    {
        SystemService.SystemSettings info = systemService.getRemoteSettings();
        remoteControllerId = info.info.type;
        for (NameValue code : info.items) {
            String name = code.name;
            if (name != null && name.length() != 0) {
                com.draratro.tvsideview.common.ircc.IrccCodeParser parser = new com.draratro.tvsideview.common.ircc.IrccCodeParser();
                parser.parse(code.value);
                remoteKeyData.put(code.name, new KeyData(code.name, parser.getProtocol(), parser.getCategory(),
                        parser.getCode(), parser.getExtraData()));
            }
        }
    }

    /**
     * Encryption is turned off when getInterfaceInformation 1.0 is missing, or when the device
     * reports category 'tv' with an interface version starting '2.1.'. For example '2.1.3'
     * disables it and '2.2.0' keeps it.
     */
    public final void completeConnect() throws ScalarSyncException
    {
        loadRemoteControllerInfo();
        updateDeviceRecord();
        // This fallback runs after updateDeviceRecord, which saves remoteKeyData to the record
        // only when it is non-empty, so an empty answer from the device never overwrites stored
        // codes.
        if (remoteKeyData.isEmpty()) {
            remoteKeyData.putAll(deviceRecord.getKeyDataMap());
        }

        if (isServiceSupported(TVSScalarService.Encryption)) {
            // check version
            boolean disableEnc = false;
            if (systemService.isSubscribed("getInterfaceInformation", "1.0")) {
                final ValueSync<ProductInfo> valueSync = new ValueSync<ProductInfo>();
                // The request answers through a callback, so ValueSync turns it into a blocking
                // wait: onAction stores the value and handleStatus ends the wait with the status.
                systemService.submitStorageRequest(new ActionListener() {
                    @Override
                    public void onAction(final ProductInfo interfaceInformation) {
                        valueSync.setValue(interfaceInformation);
                    }

                    @Override
                    public void handleStatus(final int scalarStatus, final String errorMessage) {
                        valueSync.finish(scalarStatus);
                    }
                });

                valueSync.await();

                ProductInfo pi = valueSync.getValue();
                if ("tv".equals(pi.productCategory) && pi.interfaceVersion.startsWith("2.1.")) {
                    disableEnc = true;
                }
            } else {
                disableEnc = true;
            }

            if (disableEnc) {
                disableEncryption();
            }

            // A public key is fetched and attached to the application service session only when
            // encryption stays enabled and getPublicKey 1.0 is subscribed.
            if (!disableEnc && encryptionService.isSubscribed("getPublicKey", "1.0")) {
                encryptionContext = new ScalarCrypto(clientId);
                encryptionContext.updateKey(encryptionService.fetchName());
                applicationService.setSession(encryptionContext);
            }
        }

        // Set last, so isConnected is true only after every step above succeeded. Any exception leaves
        // the client not ready.
        clientReady = true;
    }

    /**
     * Both System and AccessControl must be listed, otherwise it throws -40002. It subscribes each
     * service with one shared listener and blocks until latchCount completions arrive, for example
     * 3 when encryption is listed. An onError hands its code to the latch through finish.
     */
    public final void initSystemServices() throws ScalarSyncException, InterruptedException
    {
        if (!(isServiceSupported(TVSScalarService.System) && isServiceSupported(TVSScalarService.AccessControl))) {
            throw new ScalarSyncException(-40002);
        }

        int latchCount = BASE_LATCH_COUNT;
        if (isServiceSupported(TVSScalarService.Encryption)) {
            latchCount++;
        }

        final CountdownSync latch = new CountdownSync(latchCount);
        final ServiceImplBase.CompletionListener subscribedListener = new ServiceImplBase.CompletionListener() {
            @Override
            public void onComplete() {
                latch.countDown();
            }

            @Override
            public void onError(final int error) {
                latch.finish(error);
            }
        };

        systemService.connectSecure(buildServiceEndpoint(TVSScalarService.System), orbClient);
        systemService.openConnection();
        systemService.subscribe(subscribedListener);

        accessControlService.configure(buildServiceEndpoint(TVSScalarService.AccessControl), orbClient, clientId);
        accessControlService.openConnection();
        accessControlService.subscribe(subscribedListener);

        if (isServiceSupported(TVSScalarService.Encryption)) {
            encryptionService.connect(buildServiceEndpoint(TVSScalarService.Encryption), orbClient);
            encryptionService.openConnection();
            encryptionService.subscribe(subscribedListener);
        }

        latch.await();
    }

    /**
     * True when a connect was attempted and the device's loopback status no longer matches the
     * choice made then. For example, the client connected directly but the device is now reported
     * as loopback.
     */
    public boolean needsReconnect() {
        return (initAttempted && isLoopbackDevice() != telepathyEnabled);
    }

    /**
     * Needs the core TV genre plus a known first dotted part of the description. For example,
     * description '3.1.0' selects the third-generation constant. Any other genre or leading part
     * throws error 15, which also aborts the connect.
     */
    public final DeviceType resolveDeviceType(final ScalarInfo scalarInfo) throws ScalarSyncException
    {
        String[] buff = scalarInfo.description.split("\\.");
        if (MajorDeviceType.CORETV.getValue().equals(scalarInfo.genre) && CORETV_GEN_1.equals(buff[0])) {
            return DeviceType.BRAVIA2013;
        }
        if (MajorDeviceType.CORETV.getValue().equals(scalarInfo.genre) && CORETV_GEN_2.equals(buff[0])) {
            return DeviceType.BRAVIA2014;
        }
        if (MajorDeviceType.CORETV.getValue().equals(scalarInfo.genre) && CORETV_GEN_3.equals(buff[0])) {
            return DeviceType.BRAVIA2015;
        }
        if (MajorDeviceType.CORETV.getValue().equals(scalarInfo.genre) && CORETV_GEN_4.equals(buff[0])) {
            return DeviceType.BRAVIA2016;
        }
        if (MajorDeviceType.CORETV.getValue().equals(scalarInfo.genre) && CORETV_GEN_5.equals(buff[0])) {
            return DeviceType.BRAVIA2017;
        }
        if (MajorDeviceType.CORETV.getValue().equals(scalarInfo.genre) && CORETV_GEN_6.equals(buff[0])) {
            return DeviceType.BRAVIA2024;
        }
        throw new ScalarSyncException(15);
    }

    /**
     * With Encryption removed from supportedServices, isEncryptionActive and later
     * isServiceSupported checks return false for the rest of this connection.
     */
    public final void disableEncryption() {
        supportedServices.remove(TVSScalarService.Encryption);
        encryptionContext = null;
    }

    /**
     * Runs asynchronously and sets recording support only when the USB source list contains
     * SOURCE_USB_REC_STORAGE. If no match is found or the request fails, the record keeps its
     * previous value.
     */
    public final void updateUsbRecStorage() {
        getAvContentService().requestDataSources(SOURCE_USB, new ChannelListListener() {
            @Override
            public void onSourcesReceived(SourceRef[] sources) {
                if (sources != null) {
                    if (sources.length >= 0) {
                        boolean recStorageDetected = false;

                        for (int i = 0; i < sources.length; i++) {
                            if (sources[i].source.equals(SOURCE_USB_REC_STORAGE)) {
                                recStorageDetected = true;
                                break;
                            }
                        }

                        if (recStorageDetected == true)
                            getDeviceRecord().setRecordingSupported(true);
                    }
                }
            }

            @Override
            public void handleStatus(final int status, final String errorMessage) {
            }
        });
    }

    /**
     * Resets 4K support to false first, then sets it asynchronously if the TV source list contains
     * either SOURCE_ISDBS3 constant. A failed request leaves it false.
     */
    public final void updateBroadcastSupport() {
        deviceRecord.setIs4KSupported(false);

        getAvContentService().requestDataSources(SOURCE_TV, new ChannelListListener() {
            @Override
            public void onSourcesReceived(SourceRef[] sources) {

                if (sources != null) {
                    if (sources.length >= 0) {

                        for (int i = 0; i < sources.length; i++) {
                            if(sources[i].source.equals(SOURCE_ISDBS3BS) || sources[i].source.equals(SOURCE_ISDBS3CS)){
                                getDeviceRecord().setIs4KSupported(true);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void handleStatus(final int status, final String errorMessage) {
            }
        });
    }

    /**
     * Copies what the device reports into deviceRecord. The system service calls or
     * resolveDeviceType can throw here, which aborts completeConnect before clientReady is set.
     */
    public final void updateDeviceRecord() throws ScalarSyncException
    {
        // WOL counts as on when the device lacks the WOL mode API, or when it has the API and the
        // access flag is set.
        deviceRecord.setWolTurnedOn(!systemService.supportsWolMode() || systemService.getAccessFlag());

        // Writes the connection info back under the same slot it was read from in connectAndSync.
        if (telepathyEnabled) {
            deviceRecord.setTelepathyConnectionInfo(TelepathyType.WebAPIProxy, connectionInfo);
        } else {
            deviceRecord.setConnectionInfo(connectionInfo);
        }

        ScalarInfo scalarInfo = systemService.getSystemInfo();
        DeviceType deviceType = resolveDeviceType(scalarInfo);
        boolean isRecordingSupported = isServiceSupported(TVSScalarService.Recording);

        if (isServiceSupported(TVSScalarService.Recording )) {
            if (recordingService.isSubscribed("getSupportedRepeatType", "1.0")) {
                deviceRecord.setSupportedRecRepeatTypes(recordingService.getSupportedTypes());
            }
        }

        // Types from 2015 on also store a region code taken from label; earlier types store only
        // the area code.
        if (DeviceType.isBravia2015orLater(deviceType)) {

            DeviceRecordUtils.setDeviceInfoWithRegion(deviceRecord, deviceType, scalarInfo.description, scalarInfo.subtitle,
                    AreaCode.getCode(scalarInfo.title), RegionCode.getCode(scalarInfo.label));

        } else {

            DeviceRecordUtils.setDeviceInfo(deviceRecord, deviceType, scalarInfo.description, scalarInfo.subtitle,
                    AreaCode.getCode(scalarInfo.title));
        }

        deviceRecord.setWebServiceHelpUrl(scalarInfo.rating);

        if (!TextUtils.isEmpty(scalarInfo.author)) {
            deviceRecord.setModelName(scalarInfo.author);
        }

        // Only sets flags to true. For the WOL function, the option value is stored as the MAC
        // address.
        if (systemService.isSubscribed("getSystemSupportedFunction", "1.0")) {
            for (final OptionValue option : systemService.getSourceList()) {
                if (FUNCTION_NOTIFICATION.equals(option.option)) {
                    deviceRecord.setNotificationSupported(true);
               } else if (FUNCTION_WOL.equals(option.option)) {
                    deviceRecord.setWolSupported(true);
                    deviceRecord.setMacAddress(option.value);
                }
            }
        }

        if (isServiceSupported(TVSScalarService.Browser) && browserService.isSubscribed("setTextUrl", "1.0")) {
            deviceRecord.setShareSupported(true);
        }
        deviceRecord.setScalarServiceList(supportedServices);
        deviceRecord.setSetChannelVisibilitySettingsAvailable(supportsContentVisibility());
        deviceRecord.setSyncChannelVisibilitySettingsAvailable(supportsContentList());
        // Saves a copy, so later changes to remoteKeyData do not reach the stored record.
        if (!remoteKeyData.isEmpty()) {
            deviceRecord.setKeyDataMap(new HashMap<String, KeyData>(remoteKeyData));
        }
        // Stores null when the shared client has not received an auth cookie.
        deviceRecord.setScalarSessionId(getAuthCookieString());
        // Wi-Fi identifiers are recorded only for direct connections, and an empty BSSID or SSID
        // keeps the previous value.
        if (!isLoopbackDevice()) {
            WifiInterfaceManager wifiManager = getWifiInterfaceManager();
            String bssid = null;
            String ssid = null;
            if (wifiManager != null) {
                bssid = wifiManager.getBssid();
                ssid = wifiManager.getSsid();
            }
            if (!TextUtils.isEmpty(bssid)) {
                deviceRecord.setLastConnectedWifiBssId(bssid);
            }
            if (!TextUtils.isEmpty(ssid)) {
                deviceRecord.setLastConnectedWifiSsId(ssid);
            }
        }

        // For 2015-or-later types, recording support comes from the asynchronous USB storage check
        // and reminders need a type no later than the one the constant checks for. Earlier types
        // take recording straight from the Recording service and have no reminders or 4K.
        if(DeviceType.isBravia2015orLater(deviceRecord.getDeviceType())) {

            // M5およびM5よりも前モデルはリモート予約に対応
            deviceRecord.setReminderSupported(isRecordingSupported && DeviceType.isBraviaM5orEarlier(deviceRecord.getDeviceType()));

            if(isRecordingSupported) {
                updateUsbRecStorage();
            } else {
                deviceRecord.setRecordingSupported(false);
            }

            updateBroadcastSupport();

        } else{
            deviceRecord.setRecordingSupported(isRecordingSupported);
            deviceRecord.setReminderSupported(false);
            deviceRecord.setIs4KSupported(false);
        }
    }

    /**
     * getFromValue throws IllegalArgumentException for unknown action names, and those are
     * skipped, so only recognised services remain.
     */
    public final void updateSupportedServices()
    {
        supportedServices.clear();
        for (final String actionName : connectionInfo.supportedActions) {
            try {
                final TVSScalarService service = TVSScalarService.getFromValue(actionName);
                supportedServices.add(service);
            } catch (final IllegalArgumentException e) {
                // TVSS does not support such service.
            }
        }
    }

    /**
     * Needs connectionInfo, which connectAndSync sets before any endpoint is built.
     */
    public final URI buildServiceEndpoint(final TVSScalarService service)
    {
        return buildServiceUri(connectionInfo.controlUrl, service.getValue());
    }

    /**
     * Reads telepathyEnabled at call time and returns null for direct connections.
     */
    public class HttpHeaderProvider implements HeadersProvider
    {
        private HttpHeaderProvider() {
        }

        @Override
        public Map<String, List<String>> getHeaders()
        {
            if(telepathyEnabled){
                return DEFAULT_HEADERS;
            }
            return null;
        }
    }

    /**
     * Only the first caller in the process installs the async client policy; INIT_LOCK makes the
     * check and set atomic.
     */
    public final void initOrbFramework()
    {
        synchronized (INIT_LOCK) {
            if (!sOrbInitialized) {
                sOrbInitialized = true;
                OrbClientSettings.setPolicy(new MexiAsyncClient());
            }
        }
    }

    // 保存済みのcookieでシステム情報を取得できるか確認する
    public final boolean checkCookieAuth() throws InterruptedException {

        // Uses a separate client seeded only with the stored cookie, so the result reflects the
        // saved session rather than cookies orbClient just received. A failing getSystemInfo
        // returns false.
        String cookie = deviceRecord.getScalarSessionId();
        if(TextUtils.isEmpty(cookie)){
            return false;
        }
        List<HttpCookie> cookies = HttpCookie.parse(cookie);
        CookieAwareClient checkOrb = new CookieAwareClient(cookies);
        ConnectionHooks hooks = new ConnectionHooks();
        hooks.setHeaderProvider(new HttpHeaderProvider());
        checkOrb.setConnectionHooks(hooks);

        SystemService checkSystem = new SystemService(mainHandler);
        checkSystem.connectSecure(buildServiceEndpoint(TVSScalarService.System), checkOrb);
        checkSystem.openConnection();

        try {
            checkSystem.getSystemInfo();
        } catch (ScalarSyncException e) {
            return false;
        }

        return true;
    }

    /**
     * With no beacon ID, it sends the WOL function under the preference client ID. The value is
     * 'no' when the device supports the WOL mode API and 'yes' otherwise.
     */
    public final void registerWolFunction() throws ScalarSyncException {

        if (!TextUtils.isEmpty(beaconId)) {
            registerBeaconId(beaconId);
        } else {

            FunctionValue[] values = new FunctionValue[1];
            values[0] = new FunctionValue();
            values[0].function = FUNCTION_WOL;
            values[0].value = systemService.supportsWolMode() ? VALUE_NO : VALUE_YES;

            accessControlService.callRequest(getPreferences().getClientId(), values);
        }
    }

    /**
     * Sends one fixed function entry, with the beacon ID passed as extra data.
     */
    public final void registerBeaconId(String beaconId) throws ScalarSyncException {

        FunctionValue[] values = new FunctionValue[1];
        values[0] = new FunctionValue();
        values[0].function = "oovRegistration";
        values[0].value = "bleBeacon";

        accessControlService.callRequestWithExtra(getPreferences().getClientId(), values, beaconId);
    }

    /**
     * Each failure is -40002. actRegister, getRemoteControllerInfo, getSystemInformation in 1.0 or
     * 1.1, and getPublicKey when Encryption is listed must all be subscribed.
     */
    public final void checkRequiredApis() throws ScalarSyncException {

        if(!accessControlService.isSubscribed("actRegister", "1.0")){
            throw new ScalarSyncException(-40002);
        }
        if(!systemService.isSubscribed("getRemoteControllerInfo", "1.0")){
            throw new ScalarSyncException(-40002);
        }
        if(!(systemService.isSubscribed("getSystemInformation", "1.0") || systemService.isSubscribed("getSystemInformation", "1.1"))){
            throw new ScalarSyncException(-40002);
        }

        if (isServiceSupported(TVSScalarService.Encryption) && !encryptionService.isSubscribed("getPublicKey", "1.0")) {
            throw new ScalarSyncException(-40002);
        }
    }

    // Beacon 登録
    public void registerBeaconAsync(final String beaconId, final RegisterCallback callback) {
        // Unlike connectWithCallback, this reports a busy client (code 7) directly on the caller's
        // thread instead of posting it.
        if (operationInProgress){
            callback.onError(7);
            return;
        }
        operationInProgress = true;
        pendingTask = ThreadPoolManager.getInstance().submitRunnable(new Runnable() {
            @Override
            public void run() {
                int ret;
                try {
                    ret = registerBeaconOf(beaconId);
                } catch (ScalarSyncException e) {
                    ret = e.getErrorCode();
                }
                operationInProgress = false;
                final int resultCode = ret;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Here -2 goes to onCanceled; ConnectCallback has no such method, so
                        // connect reports -2 through onError.
                        if (resultCode == 0 || resultCode == -5) {
                            callback.onSuccess(resultCode);
                        }
                        else if (resultCode == -2) {
                            callback.onCanceled();
                        }
                        else {
                            callback.onError(resultCode);
                        }
                    }
                });
            }
        });
    }

    // BeaconID登録の結果をcallbackで通知
    public interface RegisterCallback
    {
        public void onSuccess(int resultcode);
        public void onError(int errCode);
        public void onCanceled();
    }

    // connectの結果をcallbackで通知
    public interface ConnectCallback {
        public void onSuccess(int resultcode);

        public void onError(int errCode);
    }

    /**
     * Requires Wi-Fi, otherwise it throws -40000. It sends the WOL function with the beacon ID as
     * extra data, then reruns completeConnect using the services and connectionInfo left by an
     * earlier connect.
     */
    public final int registerBeaconOf(String beaconId) throws ScalarSyncException {

        if (!isWifiConnected()) {
            throw new ScalarSyncException(-40000);
        }

        FunctionValue[] values = new FunctionValue[1];
        // invoke callRequest with extra data
        values[0] = new FunctionValue();
        values[0].function = FUNCTION_WOL;
        values[0].value = systemService.supportsWolMode() ? VALUE_NO : VALUE_YES;

        accessControlService.callRequestWithExtra(getPreferences().getClientId(), values, beaconId);

        // Cleared before completeConnect, so updateDeviceRecord stores connectionInfo as the
        // direct connection info.
        telepathyEnabled = false;

        // 各サービス固有の処理、登録処理等を行う
        completeConnect();

        return deviceRecord.isWolTurnedOn() ? 0 : -5;


    }

    /**
     * Channel list sync needs getContentList 1.2.
     */
    public final boolean supportsContentList() {
        return avContentService.isSubscribed("getContentList", "1.2");
    }

    /**
     * Visibility settings need both setTvContentVisibility and setFavoriteContentList at version
     * 1.0.
     */
    public final boolean supportsContentVisibility() {
        return avContentService.isSubscribed("setTvContentVisibility", "1.0") &&
                avContentService.isSubscribed("setFavoriteContentList", "1.0");
    }

    public boolean isServiceSupported(TVSScalarService service) {
        return supportedServices.contains(service);
    }

    public SystemService getSystemService() {
        return systemService;
    }

    /**
     * Formats the cookie as 'name=value', for example 'auth=abc'. Returns null when the shared
     * client has no auth cookie yet.
     */
    public String getAuthCookieString() {
        HttpCookie auth = findAuthCookie();

        if (auth == null) {
            return null;
        }
        return auth.getName() + "=" + auth.getValue();
    }

    /**
     * The name match ignores case, so 'Auth' also matches, and the first match in the cookie store
     * wins.
     */
    public final HttpCookie findAuthCookie()
    {
        String auth = "auth";
        for (HttpCookie cookie : orbClient.getCookies()) {
            if (auth.equalsIgnoreCase(cookie.getName())) {
                return cookie;
            }
        }

        return null;
    }

    public com.draratro.tvsideview.common.dial.AppClient getDialClient() {
        return dialClient;
    }

    public String getClientId()
    {
        return clientId;
    }

    public ImplLorraTro getLorraTro() {
        return lorraTroService;
    }

    public DetailClient getBrowserService() {
        return browserService;
    }

    public ScheduleService getRecordingService() {
        return recordingService;
    }

    public static URI buildServiceUri(String baseUriString, String serviceName)
    {
        String uriString = null;
        if ((baseUriString != null) && !baseUriString.isEmpty()) {
            String base = baseUriString;
            if (!baseUriString.endsWith("/")) {
                base = baseUriString + "/";
            }
            uriString = base + serviceName;
        }
        URI uri = null;

        if (uriString != null) {
            try {
                uri = new URI(uriString);
            } catch (URISyntaxException e) {
                uri = null;
            }
        }

        return uri;
    }

    /**
     * Standalone probe with its own service and client. It returns true only if the AV content
     * service lists one of the four broadcast source names for TV. A missing API, an error, an
     * interruption or a null list all give false.
     */
    public static boolean hasBroadcastSource(final String baseUri)
    {
        URI serviceUri = buildServiceUri(baseUri, TVSScalarService.AvContent.getValue());
        if (serviceUri == null) {
            return false;
        }
        // A null handler is passed because this probe waits on ValueSync instead of using
        // main-thread callbacks.
        final ContentClient service = new ContentClient(null);
        service.connect(serviceUri, new CookieAwareClient());

        try {
            service.openConnection();
            service.refreshSubscriptions();

            if (!service.isSubscribed("getSourceList", "1.0")) {
                return false;
            }

            final ValueSync<SourceRef[]> sync = new ValueSync<SourceRef[]>();

            service.requestDataSources(SOURCE_TV, new ChannelListListener() {
                        @Override
                        public void onSourcesReceived(final SourceRef[] sources) {
                            sync.setValue(sources);
                        }

                        @Override
                        public void handleStatus(final int status, final String message) {
                            sync.finish(status);
                        }
                    });

            // Blocks until handleStatus calls finish; onSourcesReceived stores the list before
            // that.
            sync.await();

            SourceRef[] sources = null;
            if (sync.getValue() != null) {
                List<String> broadcastSourceList = Arrays.asList("tv:isdbbs", "tv:isdbcs", SOURCE_ISDBS3BS , SOURCE_ISDBS3CS);
                sources = sync.getValue();
                for (SourceRef source : sources) {
                    if (broadcastSourceList.contains(source.source)) {
                        return true;
                    }
                }
            }
        } catch (final ScalarSyncException e) {
        } catch (final InterruptedException e) {
        }
        return false;
    }

    /**
     * Standalone probe of the system service's interface information. It returns null when the URI
     * is invalid, the API is not subscribed, or the call fails or is interrupted.
     */
    public static ProductInfo fetchInterfaceInformation(final String baseUri) {
        URI serviceUri = buildServiceUri(baseUri, "system");
        if (serviceUri == null) {
            return null;
        }
        final SystemService service = new SystemService(null);
        service.connect(serviceUri);

        try {
            service.openConnection();
            service.refreshSubscriptions();

            if (!service.isSubscribed("getInterfaceInformation", "1.0")) {
                return null;
            }

            final ValueSync<ProductInfo> sync = new ValueSync<ProductInfo>();
            service.submitStorageRequest(new ActionListener() {
                @Override
                public void onAction(final ProductInfo interfaceInformation) {
                    sync.setValue(interfaceInformation);
                }
                @Override
                public void handleStatus(final int status, final String message) {
                    sync.finish(status);
                }
            });

            // Waits for handleStatus to finish the sync. The returned value can still be null if
            // onAction never ran.
            sync.await();
            return sync.getValue();
        } catch (final ScalarSyncException e) {
        } catch (final InterruptedException e) {
        }
        return null;
    }

}
