/*
 * Keeps one connection to a bound remote service and steps it through internal states, from having
 * no context, through binding and initialization, to an initialized handle used for RPC calls,
 * permission grants and event listeners. Setup, initialization, reconnect and shutdown are handed
 * to a single background thread through taskQueue, so those queued steps run one after another.
 * RPC and permission methods run on the caller's thread, or on API_EXECUTOR for the async
 * variants; they first push the state forward with ensureConnected and then block until a stable
 * state is reached or a timeout expires. The service reference, the handle and the permission map
 * are shared across these threads, and setInternalState clears them when leaving the initialized
 * or releasing state and wakes every waiter on entering a stable state. setServerUrl must be
 * called before start5.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.telepathy.anytime.service.ITpAnyTimeService;
import com.draratro.telepathy.anytime.service.TpAnyTimeListener;
import com.draratro.telepathy.anytime.service.TpBundle;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.util.PermissionUtil;

import app.epg.EpgPreferences;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public class RAManager {

    /**
     * Local broadcast that makes the receiver queue a full shutdown-and-rebind through
     * scheduleReconnect.
     */
    public static final String RESTART_REQUEST_ACTION = "com.draratro.tvsideview.remoteaccess.RestartRequest";
    /**
     * Sent locally right after initialize reaches INITIALIZED.
     */
    public static final String INITIALIZED_ACTION = "com.draratro.tvsideview.remoteaccess.initialized";
    /**
     * Number of threads in workerPool.
     */
    public static final int THREAD_POOL_SIZE = 3;
    /**
     * Shared by the async permission methods, so their calls run one at a time in submission
     * order.
     */
    public static final ExecutorService API_EXECUTOR = Executors.newSingleThreadExecutor();
    public static final boolean FLAG_ENABLED = true;
    public static final String LOG_TAG = "RAManager";
    /**
     * Default wait of 10,000 ms that executeRpc, addEventListener and acquirePermissionAsync pass
     * to ensureConnected.
     */
    public static final long TIMEOUT_MS = 10 * 1000;

    /**
     * Created on the first getInstance call.
     */
    public static RAManager INSTANCE;

    /**
     * 内部ステータス
     */
    public enum InternalState {
        // ステータス
        NO_CONTEXT(true),
        UNBOUND(true),
        TRYING_TO_BIND(false),
        BOUND(true),
        TRYING_TO_INITIALIZE(false),
        INITIALIZED(true),
        RELEASING(false);

        /**
         * True for NO_CONTEXT, UNBOUND, BOUND and INITIALIZED, which end a wait in
         * waitForStableState; the TRYING_ states and RELEASING are transient.
         */
        private final boolean mIsStable;

        InternalState(boolean isStable) {
            mIsStable = isStable;
        }

        public boolean isStableState() {
            return mIsStable;
        }

        /**
         * Returns a new array of all seven states in declaration order.
         */
        public static InternalState[] allStates() {
            return new InternalState[] {
                    NO_CONTEXT,
                    UNBOUND,
                    TRYING_TO_BIND,
                    BOUND,
                    TRYING_TO_INITIALIZE,
                    INITIALIZED,
                    RELEASING,
            };
        }
    }

    /**
     * ワーカースレッドで直列に実行されるタスク
     */
    public final LatestValueHolder<Runnable> taskQueue = new LatestValueHolder<Runnable>();

    /**
     * 公開コールバックのraiseディスパッチ用スレッド
     */
    public final ThreadPoolExecutor workerPool = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * 終了されるべき一時オブジェクト
     */
    public final Map<Terminable, Boolean> terminables = new ConcurrentHashMap<Terminable, Boolean>();

    /**
     * Latches of callers blocked in waitForStableState; setInternalState counts each one down on
     * entering a stable state, and each waiter removes its own latch afterwards.
     */
    public final Map<CountDownLatch, Boolean> waitLatches;

    /**
     * start5 refuses to run while this is empty, and initialize sends it to the service as
     * configFile2.
     */
    public String serverUrl = null;

    /**
     * Flags passed to every callRPC made by executeRpc.
     */
    public static int getCallFlags() {
        return 2;
    }

    /**
     * このクラスが受け取りたいブロードキャストに、ユーザー切り替え系のアクションを追加します
     *
     * @param f IntentFilter
     */
    public static void addUserSwitchActions(IntentFilter f) {
        // Both actions reach the same receiver: background schedules a shutdown and foreground
        // calls onUserForeground.
        f.addAction(Intent.ACTION_USER_BACKGROUND);
        f.addAction(Intent.ACTION_USER_FOREGROUND);
    }

    /**
     * @return RAManagerのインスタンス
     */
    public synchronized static RAManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (INSTANCE == null) {
            INSTANCE = new RAManager();
        }
        return INSTANCE;
    }

    /**
     * ブロードキャストフィルタ
     */
    public final IntentFilter intentFilter = new IntentFilter() {
        {
            // Used for the local registration in setupComponents; the context registration there
            // uses a separate filter with only the user-switch actions.
            addAction(RESTART_REQUEST_ACTION);
            addUserSwitchActions(this);
        }
    };

    /**
     * ブロードキャストレシーバー
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // Actions not listed here are ignored, whichever registration delivered them.
            switch (i.getAction()) {
            case RESTART_REQUEST_ACTION:
                scheduleReconnect();
                break;

            case Intent.ACTION_USER_BACKGROUND:
                requestShutdown();
                break;

            case Intent.ACTION_USER_FOREGROUND:
                onUserForeground();
                break;

            }
        }
    };
    public LocalBroadcastManager localBroadcastManager;
    public Context context;
    /**
     * -1 means no handle; every service call path checks it together with service before calling.
     */
    public long anyTimeHandle = -1;
    /**
     * Created in setupComponents; until then postToMainThread and notifyError drop their tasks.
     */
    public Handler mainHandler;
    /**
     * Non-null alone does not mean ready: initialization also has to set anyTimeHandle.
     */
    public ITpAnyTimeService service = null;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName c, IBinder i) {
            // initialize only queues its work, so this callback returns quickly and the service
            // call runs on the worker thread.
            service = ITpAnyTimeService.Stub.asInterface(i);
            initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName c) {
            // The binding is dropped so that a later bindService starts fresh; an
            // IllegalArgumentException for a connection that is no longer registered is ignored.
            if (context != null) {
                try {
                    context.unbindService(this);
                } catch (IllegalArgumentException e) {
                }
            }
            // Granted permissions belonged to the lost connection, so they are forgotten; UNBOUND
            // is stable, so any blocked waiters wake up.
            service = null;
            anyTimeHandle = -1;
            permissions.clear();
            setInternalState(InternalState.UNBOUND);
        }
    };

    /**
     * Created and registered by setupComponents, replaced on each setup, and cleared by
     * scheduleShutdown.
     */
    public DataConnectionEventBinder dataConnectionEventBinder;

    /**
     * Read without locking from several threads; after construction it is written only through the
     * synchronized setInternalState.
     */
    public InternalState state;

    /**
     * 有効化済Permission
     */
    public final Map<String, Boolean> permissions = new ConcurrentHashMap<String, Boolean>();

    /**
     * Starts in NO_CONTEXT; start5 or ensureStarted must supply a context and run setupComponents
     * before anything binds.
     */
    public RAManager() {
        waitLatches = new ConcurrentHashMap<CountDownLatch, Boolean>();
        state = InternalState.NO_CONTEXT;

        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        // Blocks until a task is set, then runs it on this one thread, so queued
                        // tasks never overlap; an interrupt only restarts the wait.
                        Runnable task = taskQueue.awaitValue();
                        task.run();
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        t.start();

    }

    /**
     * 安定状態に変わるのを最大でtimeoutまで待ちます。変わらない場合は待つのを止めます。
     *
     * @param timeout 待つのを止めるタイムアウト(ms)
     */
    public final void waitForStableState(long timeout) {

        // The latch is registered before the state check, so a transition between the check and
        // await still counts it down and ends the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        waitLatches.put(latch, true);
        // NO_CONTEXT is stable but is still waited on, because ensureConnected calls this right
        // after queueing setupComponents; if bindService then does nothing for lack of active
        // work, the state stays NO_CONTEXT and the caller waits out the whole timeout.
        if ((state.isStableState() == true) && (state != InternalState.NO_CONTEXT)) {
            // 待ち状態ではない
            waitLatches.remove(latch);
            return;
        } else {

            // タイムアウト用スレッド
            final long final_timeout = timeout;
            // A separate thread releases the latch after timeout ms; it keeps sleeping even when a
            // state change has already woken the caller.
            Thread t = new Thread() {
                public void run() {
                    SystemClock.sleep(final_timeout);
                    latch.countDown();
                }
            };
            t.start();

            try {
                // Returns on either a stable state or the timeout without saying which, so callers
                // recheck service and anyTimeHandle themselves.
                latch.await();
            } catch (InterruptedException e) {
            }
            waitLatches.remove(latch);
        }

    }

    /**
     * サービスのバインドを開始
     */
    public final void bindService() {
        // Binding is attempted only while the application's hasActiveWork returns true; otherwise
        // the state is left as it is.
        if (context != null
                && ((TvSideViewApplication) context.getApplicationContext()).hasActiveWork()) {
            // Set before binding so that ensureStarted and ensureConnected do not start a second
            // bind; onServiceConnected later queues initialize.
            setInternalState(InternalState.TRYING_TO_BIND);
            Intent intent = TpAnyTimeServiceIntents.createServiceIntent(context, false);
            try {
                // The service is also started because bindService with flags 0 does not create the
                // service on its own.
                context.startService(intent);
                if (context.bindService(intent, serviceConnection, 0) == false) {
                    setInternalState(InternalState.UNBOUND);
                }
            } catch (IllegalStateException e) {
                // startService can throw IllegalStateException when the app may not start a
                // service at that moment; the state then falls back to UNBOUND.
                setInternalState(InternalState.UNBOUND);
            }
        }
    }

    /**
     * Reports NOT_INITIALIZED only when ensureStarted can do nothing, which is NO_CONTEXT without
     * a context; the callback runs on the calling thread, not through postToMainThread.
     */
    public boolean checkStarted(ErrorCallback errorCallback) {

        if (ensureStarted() == false) {
            errorCallback.onError2(RAError.NOT_INITIALIZED);
            return false;
        }
        return true;
    }

    /**
     * 終了されるべき一時オブジェクトを終わらせます
     */
    public final void terminateAll() {
        // Works on a snapshot of the keys. Entries are removed from the map after terminate().
        List<Terminable> parts = new ArrayList<Terminable>(terminables.keySet());
        // Each part is removed only after its terminate returns, so an exception from terminate
        // leaves it and the rest still registered.
        for (Terminable part : parts) {
            part.terminate();
            terminables.remove(part);
        }
        parts.clear();
    }

    /**
     * 内部状態を全部クリアします
     */
    public final void shutdown() {
        // There is nothing to release in NO_CONTEXT, so a repeated shutdown does nothing.
        if (state == InternalState.NO_CONTEXT) {
            return;
        }

        // RELEASING keeps service and handle in place (see setInternalState), so the terminate and
        // release calls below can still reach the service.
        setInternalState(InternalState.RELEASING);

        terminateAll();
        // Must come before uninitialize, because releasePermission needs the handle.
        releaseAllPermissions();
        if (context != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
            }
        }
        // A binder failure from uninitialize is ignored; the state change below clears service and
        // handle either way.
        if (service != null && anyTimeHandle != -1) {
            try {
                service.uninitialize(anyTimeHandle);
            } catch (RemoteException e) {
            }
        }

        // Leaving RELEASING clears service, handle and permissions and wakes waiters; context is
        // kept, so ensureStarted can set everything up again.
        setInternalState(InternalState.NO_CONTEXT);
    }

    /**
     * Throws RpcNotReadyException before initialization and wraps binder failures as
     * RpcCallRemoteException with error code 1.
     */
    public long getAppHandle() throws RpcCallException {
        if (service == null || anyTimeHandle == -1) {
            throw new RpcNotReadyException();
        }
        try {
            return service.getApp(anyTimeHandle);
        } catch (RemoteException e) {
            throw new RpcCallRemoteException(e);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null before setupComponents has run and after scheduleShutdown.
     */
    @Nullable
    public DataConnectionEventBinder getDataConnectionEventBinder() {
        if (dataConnectionEventBinder == null) {
            return null;
        }
        return dataConnectionEventBinder;
    }

    /**
     * 指定Permissionを有効化します
     */
    public final void acquirePermission(String domain) throws RpcCallException {
        if (service == null || anyTimeHandle == -1) {
            throw new RpcNotReadyException();
        }
        // A domain that is already recorded is not requested again, so repeated calls cost one
        // service call.
        if (permissions.containsKey(domain)) {
            return;
        }
        try {
            // Only a zero result records the domain; any other code is thrown as RpcCallException
            // with that code and the map stays unchanged.
            int ret = service.getPermission(anyTimeHandle, domain, null);
            if (ret != 0) {
                throw new RpcCallException(ret);
            }
            permissions.put(domain, true);
        } catch (RemoteException e) {
            throw new RpcCallRemoteException(e);
        }
    }

    public final void onUserForeground() {
    }

    /**
     * 再接続要求
     */
    public final void scheduleReconnect() {

        // Queued behind any earlier task on the worker; shutdown leaves NO_CONTEXT, and
        // bindService then needs active work to move on to TRYING_TO_BIND.
        taskQueue.setValue(new Runnable() {
            public void run() {

                shutdown();

                if (context != null) {
                    bindService();
                } else {
                    setInternalState(InternalState.NO_CONTEXT);
                }
            }
        });
    }

    /**
     * Reached from ACTION_USER_BACKGROUND; the work is queued, not done on the receiver's thread.
     */
    public final void requestShutdown() {
        scheduleShutdown();
    }

    /**
     * RAManager を有効化する (初期化) ---- Telepathy
     *
     * @param context コンテキスト
     */
    public synchronized void start5(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null argument is not allowed.");
        }
        // initialize hands serverUrl to the service, so it must be set first through setServerUrl.
        if(TextUtils.isEmpty(serverUrl)) {
            throw new IllegalStateException("Config Server URL is not set.");
        }

        // Below Android 10 the call returns without starting anything when READ_PHONE_STATE is not
        // granted; from Android 10 on this check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                return;
            }
        }

        // Each state takes only the next step: from UNBOUND it binds, and onServiceConnected later
        // queues initialize, so INITIALIZED is reached without another start5 call.
        switch (state) {
        case NO_CONTEXT:
        case RELEASING:
            // Keeping the application context avoids holding a reference to the component that
            // called start5.
            this.context = context.getApplicationContext();
            setupComponents();
            break;
        case UNBOUND:
            bindService();
            break;
        case BOUND:
            initialize();
            break;
        case TRYING_TO_BIND:
        case TRYING_TO_INITIALIZE:
            break;
        case INITIALIZED:
            return;
        default:
            throw new UnsupportedOperationException("Not implemented yet for " + state);
        }
    }

    /**
     * 実処理（bindService()などが未了の状態で行われる処理）を設定します
     */
    public final void setupComponents() {

        taskQueue.setValue(new Runnable() {
            @Override
            public void run() {
                // Rechecks the state on the worker thread, since a task queued earlier may already
                // have moved it past NO_CONTEXT or UNBOUND.
                switch (state) {
                case NO_CONTEXT:
                case UNBOUND:
                    break;
                default:
                    // すでに違うステート
                    return;
                }

                // Unregistering first keeps a repeated setup from registering the receiver twice;
                // an IllegalArgumentException for a receiver that was never registered is ignored.
                if (localBroadcastManager != null) {
                    try {
                        localBroadcastManager.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) {
                    }
                }
                localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.registerReceiver(receiver, intentFilter);
                try {
                    // Same guard for the context registration, so only one registration with the
                    // user-switch filter is left.
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                }
                IntentFilter userSwitchFilter = new IntentFilter();
                addUserSwitchActions(userSwitchFilter);
                // The system sends the user-switch actions, so they are registered with the
                // context as well as locally.
                context.registerReceiver(receiver, userSwitchFilter);

                // onServiceConnected queues initialize behind this task on the same worker, so
                // initialize runs only after mainHandler and the data-connection binder below
                // exist.
                bindService();

                mainHandler = new Handler(context.getMainLooper());

                // The previous binder is unregistered before it is replaced, so only one stays
                // registered.
                if (dataConnectionEventBinder != null) {
                    dataConnectionEventBinder.unregister();
                }
                dataConnectionEventBinder = new DataConnectionEventBinder(context);
                dataConnectionEventBinder.register();
            }
        });
    }

    /**
     * Queues one initialization call; the result is INITIALIZED with a handle, or BOUND on any
     * failure, so a later ensureConnected or ensureStarted can try again.
     */
    public final void initialize() {

        taskQueue.setValue(new Runnable() {
            public void run() {
                // Skips a repeat, for example when both onServiceConnected and ensureConnected
                // queued an initialize.
                if (state == InternalState.INITIALIZED) {
                    return;
                } else if (context == null) {
                    setInternalState(InternalState.NO_CONTEXT);
                    return;
                }
                // A transient state, so waiters keep blocking until the call below settles into
                // INITIALIZED or BOUND.
                setInternalState(InternalState.TRYING_TO_INITIALIZE);

                new EpgPreferences();
                // The stored country is mapped through CountryLimits to the idGroup value sent
                // below.
                String strCountry = EpgPreferences.getCountry();
                int countryIdByClient = CountryLimits.getLimitForCountry(strCountry);

                TpBundle initSetting = new TpBundle();
                // logOutput follows RaLog.enabled and is either logcat or null; the other keys and
                // values go to the service as written.
                initSetting.setValue_String("configFile", context.getFilesDir() + "/TpDevConfig.dat");
                initSetting.setValue_String("configFile2", serverUrl);
                initSetting.setValue_UInt32("portNo", 30020);
                initSetting.setValue_UInt32("portCount", 64);
                initSetting.setValue_UInt32("finishWithApp", 0x1);
                initSetting.setValue_UInt32("foregroundService", 0x0);
                initSetting.setValue_String("logOutput", RaLog.enabled ? "logcat" : "null");
                initSetting.setValue_UInt32("idGroup", countryIdByClient);

                TpBundle initResult = new TpBundle();

                try {
                    if (service != null) {
                        int ihr = service.initialize(context.getPackageName(), initSetting, initResult);
                        // The result code is reported to the action log whether or not it is zero.
                        ActionLogManager.getInstance().reportTelepathyInitError(ihr);
                        if (ihr != 0) {
                            setInternalState(InternalState.BOUND);
                            return;
                        }

                        // The handle comes back in initResult; a missing or invalid key in either
                        // bundle raises one of the caught exceptions and the state falls back to
                        // BOUND.
                        anyTimeHandle = initResult.getValue_UInt32("anyTimeHandle");

                        // Set before the broadcast so that receivers of INITIALIZED_ACTION already
                        // see isInitialized() return true.
                        setInternalState(InternalState.INITIALIZED);

                        if (localBroadcastManager != null) {
                            localBroadcastManager.sendBroadcast(new Intent(INITIALIZED_ACTION));
                        }

                    } else {
                        setInternalState(InternalState.BOUND);
                        return;
                    }
                } catch (RemoteException | InvalidKeyException | InvalidParameterException e) {
                    setInternalState(InternalState.BOUND);
                    return;
                }
            }
        });
    }

    /**
     * A null callback or error is ignored; delivery goes to the main thread and is dropped if
     * mainHandler has not been created yet.
     */
    public void notifyError(final ErrorCallback cb, final RAError err) {
        if (cb == null || err == null) {
            return;
        }

        postToMainThread(new Runnable() {
            public void run() {
                cb.onError2(err);
            }
        });
    }

    /**
     * tpcにリクエストを送ります。
     *
     * @param name リクエストの種類名
     * @param bundle リクエスト内容
     * @param target 送信先
     */
    public void sendRpc(final String name, final TpBundle bundle, final String target)
            throws RpcExecutionException, RpcCallException {
        // Passes a timeout of 0 to the service and discards any result.
        sendRpcWithTimeout(name, bundle, target, 0);
    }

    /**
     * tpcにリクエストを送ります。
     *
     * @param name リクエストの種類名
     * @param bundle リクエスト内容
     * @param target 送信先
     */
    public void sendRpcWithTimeout(final String name, final TpBundle bundle, final String target,
                                   long timeout) throws RpcExecutionException, RpcCallException {
        // With isGetResult false, executeRpc passes a null result bundle and throws
        // RpcExecutionException on a non-zero retCode.
        executeRpc(name, bundle, target, timeout, false);
    }

    /**
     * tpcにリクエストを送り、結果を得ます。
     *
     * @param name リクエストの種類名
     * @param bundle リクエスト内容
     * @param target 送信先
     * @return リクエストに対する結果
     * @throws RpcFailureWithResultException 通信結果がRPCFailureでも、結果が取得できる場合に発生します。
     */
    public TpBundle callRpcForResult(final String name, final TpBundle bundle, final String target)
            throws RpcFailureWithResultException, RpcCallException {
        return callRpcForResultWithTimeout(name, bundle, target, 0);
    }

    /**
     * tpcにリクエストを送り、結果を得ます。
     *
     * @param name リクエストの種類名
     * @param bundle リクエスト内容
     * @param target 送信先
     * @return リクエストに対する結果
     * @throws RpcFailureWithResultException Failureでも、結果が取得できる場合に発生します。
     */
    public TpBundle callRpcForResultWithTimeout(final String name, final TpBundle bundle,
                                                final String target, long timeout)
            throws RpcFailureWithResultException, RpcCallException {

        // With isGetResult true, executeRpc signals a non-zero retCode only as
        // RpcFailureWithResultException, so any other RpcExecutionException is turned into
        // IllegalResponseException.
        try {
            return executeRpc(name, bundle, target, timeout, true);
        } catch (RpcExecutionException e) {
            if (e instanceof RpcFailureWithResultException) {
                throw (RpcFailureWithResultException) e;
            }
            // 多分ありえない
            throw new IllegalResponseException("This will never happen");
        }
    }

    /**
     * Waits up to TIMEOUT_MS for a connection, then makes one callRPC; the caller's timeout goes
     * only to the service call, not to that wait.
     */
    public final TpBundle executeRpc(final String name, final TpBundle bundle, final String target,
                                long timeout, boolean isGetResult)
            throws RpcCallException, RpcFailureWithResultException, RpcExecutionException {

        ensureConnected(TIMEOUT_MS);

        // ensureConnected can return when its wait expires, so readiness is checked again here.
        if (service == null || anyTimeHandle == -1) {
            throw new RpcNotReadyException();
        }

        TpBundle result;
        TpBundle retBundle = new TpBundle();

        // Only calls that want a result get an output bundle; the others pass null.
        if (isGetResult) {
            result = new TpBundle();
        } else {
            result = null;
        }

        try {
            long rid = service.callRPC(anyTimeHandle,
                    0,
                    name,
                    bundle,
                    result,
                    target,
                    getCallFlags(),
                    timeout,
                    retBundle);

            // A zero rid means the call was accepted, and the RPC's own outcome is in retCode: rid
            // 0 with retCode 5 throws RpcExecutionException(5), or
            // RpcFailureWithResultException(result, 5) when a result was requested; a non-zero rid
            // n throws RpcCallException(n).
            if (rid == 0) {
                int retCode;
                try {
                    retCode = (int) retBundle.getValue_UInt32("retCode");
                } catch (InvalidKeyException | InvalidParameterException e) {
                    throw new IllegalResponseException("Failed to get retCode from TpBundle");
                }
                if (retCode != 0) {
                    if (isGetResult == false) {
                        throw new RpcExecutionException(retCode);
                    } else {
                        throw new RpcFailureWithResultException(result, retCode);
                    }
                }
                // Null for calls made without isGetResult.
                return result;
            } else {
                throw new RpcCallException((int) rid);
            }
        } catch (RemoteException e) {
            throw new RpcCallRemoteException(e);
        }
    }

    public boolean isInitialized() {
        return state == InternalState.INITIALIZED;
    }

    /**
     * RAManager が始動していない場合は必要な処理を実行する
     * @return true: 事前処理実行済あるいは何もしなくても良い場合 / false: 始動していなくて何もできない場合
     */
    public boolean ensureStarted() {
        // RELEASING is treated like INITIALIZED: nothing is queued and true is returned.
        switch (state) {
        case INITIALIZED: // fall-thru
        case RELEASING:
            break;

        case NO_CONTEXT:
            // Without a context nothing can be set up; this is the only path among the listed
            // states that returns false.
            if (context == null) {
                return false;
            }
            setupComponents();
            break;

        case UNBOUND:
            bindService();
            break;

        case BOUND:
            initialize();
            break;

        case TRYING_TO_BIND: // fall-thru
        case TRYING_TO_INITIALIZE:
            break;

        default:
            return false;
        }
        return true;
    }

    public boolean hasPermission(String domain) {
        return permissions.containsKey(domain);
    }

    /**
     * Does nothing once service and handle are both set; otherwise it queues the next step for the
     * current state and blocks up to timeout ms until a stable state, such as INITIALIZED after a
     * successful bind and initialization, or BOUND or UNBOUND after a failure.
     */
    public final void ensureConnected(long timeout) throws RpcCallException {

        // 接続が完了していないので、bindをしてみる
        if (service == null || anyTimeHandle == -1) {
            switch (state) {
            case NO_CONTEXT:
                if (context == null) {
                    throw new RpcNotReadyException();
                }
                setupComponents();
                break;

            case UNBOUND:
                bindService();
                break;

            case BOUND:
                initialize();
                break;

            case TRYING_TO_BIND: // fall-thru
            case TRYING_TO_INITIALIZE:
                break;

            // Returns at once without waiting; the caller's own readiness check then decides.
            case RELEASING:
                return;
            // INITIALIZED with the service or handle missing, as in the short window inside
            // onServiceDisconnected, fails with RpcCallException(3) instead of waiting.
            case INITIALIZED:
            default:
                throw new RpcCallException(3);
            }

            waitForStableState(timeout);
        }
    }

    /**
     * システムイベントをサービスに通知します
     */
    public void notifySystemEvent(final int type, final TpBundle param) throws RpcCallException {
        // Unlike executeRpc, this does not try to connect; it fails at once when not initialized.
        if (service == null || anyTimeHandle == -1) {
            throw new RpcNotReadyException();
        }
        try {
            service.notifySysEvent(anyTimeHandle, type, param);
        } catch (RemoteException e) {
            throw new RpcCallRemoteException(e);
        }
    }

    /**
     * ワーカープールに処理を投げます
     */
    public void executeOnPool(Runnable task) {
        // A task rejected by the pool is dropped without notice.
        try {
            workerPool.execute(task);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * UIThread上でRunnableを実行します。
     */
    public void postToMainThread(final Runnable task) {
        // Tasks posted before setupComponents creates the handler are dropped.
        if (mainHandler != null) {
            mainHandler.post(task);
        }
    }

    /**
     * The listener is registered under name plus ".event", so "foo" becomes "foo.event";
     * removeEventListener builds the same string.
     */
    public void addEventListener(final String name, final TpAnyTimeListener.Stub cb)
            throws RpcCallException {
        ensureConnected(TIMEOUT_MS);

        if (service == null || anyTimeHandle == -1) {
            throw new RpcNotReadyException();
        }

        String event = name + ".event";
        try {
            int errCode = service.addListener(anyTimeHandle, event, cb);
            if (errCode != 0) {
                throw new RpcCallException(errCode);
            }
        } catch (RemoteException e) {
            throw new RpcCallRemoteException(e);
        }
    }

    /**
     * 一時的なオブジェクトをterminateさせ、unbindServiceします。
     */
    public void scheduleShutdown() {
        // The data-connection binder is unregistered and cleared before shutdown, so a later
        // setupComponents creates a new one; the broadcast receivers stay registered and can still
        // trigger a reconnect.
        taskQueue.setValue(new Runnable() {
            public void run() {
                if (dataConnectionEventBinder != null) {
                    dataConnectionEventBinder.unregister();
                    dataConnectionEventBinder = null;
                }
                shutdown();
            }
        });
    }

    /**
     * 全てのPermissionを無効化します。
     */
    public final void releaseAllPermissions() {
        // Iterates the live key set of the concurrent map while releasePermission removes entries
        // from it; failed releases leave their domains, which setInternalState clears on leaving
        // RELEASING.
        Set<String> targets = permissions.keySet();
        for (String domain : targets) {
            try {
                releasePermission(domain);
            } catch (RpcCallException e) {
            }
        }
    }

    /**
     * 指定Permissionを無効化します。 Permissionが無効化される前に指定Permissionを有効化している必要があります。 指定されたPermissionが
     * 有効化されていない場合は何も行われません。
     */
    public final void releasePermission(String domain) throws RpcCallException {

        // Readiness is checked before the map, so even a domain that is not held throws when the
        // manager is not initialized.
        if (service == null || anyTimeHandle == -1) {
            throw new RpcNotReadyException();
        }

        if (! permissions.containsKey(domain)) {
            return;
        }
        try {
            int ret = service.releasePermission(anyTimeHandle, domain, null);
            // Only a zero result removes the domain; any other code leaves it recorded as held.
            if (ret != 0) {
                throw new RpcCallException(ret);
            }
            permissions.remove(domain);
        } catch (RemoteException e) {
            throw new RpcCallRemoteException(e);
        }

    }

    /**
     * 登録いただいたパーミッションのリリースをAsyncでAPI_EXECUTER上で行います
     */
    public Future<Void> releasePermissionAsync(final String domain) {
        // An exception from releasePermission comes back from Future.get wrapped in an
        // ExecutionException.
        return API_EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                releasePermission(domain);
                return null;
            }
        });

    }

    public void removeEventListener(final String name) {
        // Does nothing when not initialized; binder failures are ignored.
        if (service != null && anyTimeHandle != -1) {
            String event = name + ".event";

            try {
                service.deleteListener(anyTimeHandle, event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 引数のドメインを有効化します。 Permissionの有効化の処理はAsyncでAPI_EXECUTER上で行われます。
     */
    public Future<Void> acquirePermissionAsync(final String domain) {
        return acquirePermissionAsyncWithTimeout(domain, TIMEOUT_MS);
    }

    /**
     * ensureConnected can block the single API_EXECUTOR thread for up to timeout ms, which delays
     * later async permission calls; after that, only INITIALIZED or RELEASING go on to
     * acquirePermission, and every other state fails with RpcNotReadyException.
     */
    public Future<Void> acquirePermissionAsyncWithTimeout(final String domain, final long timeout) {
        return API_EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() throws RpcCallException {
                ensureConnected(timeout);
                switch (state) {
                case INITIALIZED:
                case RELEASING:
                    acquirePermission(domain);
                    return null;
                default:
                    throw new RpcNotReadyException();
                }
            }
        });
    }

    /**
     * Rejects null and empty strings alike; the new value takes effect at the next initialize, not
     * on a connection that is already running.
     */
    public void setServerUrl(final String serverUrl) {
        if(TextUtils.isEmpty(serverUrl)) {
            throw new IllegalArgumentException("Null argument is not allowed.");
        }
        this.serverUrl = serverUrl;
    }

    /**
     * terminateAll ends and removes every registered object during shutdown; registering the same
     * object twice keeps one entry.
     */
    public void registerTerminable(final Terminable target) {
        terminables.put(target, true);
    }

    /**
     * 状態をセットします
     */
    public final synchronized void setInternalState(InternalState scheduledState) {
        // Assigns first and returns early when nothing changed, so waiters are woken only by real
        // transitions.
        InternalState oldState = state;
        state = scheduledState;
        if (oldState == state) {
            return;
        }

        // Leaving INITIALIZED for any state except RELEASING drops service and handle at once;
        // RELEASING keeps them so shutdown can still call the service.
        if (oldState == InternalState.INITIALIZED) {
            if (state == InternalState.RELEASING) {
                // SHUTDOWN時のスレッド上の、TerminateやUnbind中に参照して欲しい為
            } else {
                anyTimeHandle = -1;
                service = null;
            }
        } else if (oldState == InternalState.RELEASING) {
            // Leaving RELEASING drops service and handle together with the permission records.
            anyTimeHandle = -1;
            service = null;
            permissions.clear();
        }

        // Every registered latch is counted down on entering NO_CONTEXT, UNBOUND, BOUND or
        // INITIALIZED; latches that are already at zero are unaffected.
        if (state.isStableState() == true) {
            for (CountDownLatch latch : waitLatches.keySet()) {
                latch.countDown();
            }
        }
    }
}
