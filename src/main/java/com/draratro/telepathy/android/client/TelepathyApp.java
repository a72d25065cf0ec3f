/*
 * Singleton that runs the native Telepathy stack. initialize stores the context and settings;
 * activate brings up the master process, a TpSystem and a TpApp in that order; deactivate tears
 * them down in reverse. All lifecycle state is guarded by the shared INSTANTIATE_LOCK monitor,
 * which is also what deactivate waits on until child objects release their locks. Native listener
 * wrappers are kept per service name in a map that outlives deactivation, so each activation
 * registers them again. Wake-up reservers stop a non-forced deactivate, and state-change listeners
 * hear when each transition begins and ends.
 */
package com.draratro.telepathy.android.client;

import android.content.Context;
import android.os.Looper;

import com.draratro.telepathy.common.core.TpApp;
import com.draratro.telepathy.common.core.TpID;
import com.draratro.telepathy.common.core.TpKeyValueContainer;
import com.draratro.telepathy.common.core.TpLog;
import com.draratro.telepathy.common.core.TpSystem;
import com.draratro.telepathy.system.android.TpSystemAndroid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * single instance class
 * 
 * TelepathyAppを初期化する。
 */
public class TelepathyApp extends TelepathyBase {
    /**
     * Built in the static block once the native library is loaded; getInstance always returns this
     * object.
     */
    private static final TelepathyApp sInstance;
    
    // The native library must be loaded before the instance (and its TpID) is created
    static {
        System.loadLibrary("telepathyjni");
        sInstance = new TelepathyApp();
    }
    
    private static final String TAG = "TelepathySystem";
    /**
     * Both settings go unchanged to tpInitialize as the config path and known node address, and
     * sConfig1 also goes to TpSystem.start.
     */
    private String sConfig1 = null;
    private String sConfig2 = null;
    /**
     * Application context set by initialize; while it is null, activate throws
     * IllegalStateException.
     */
    private Context mContext = null;
    /**
     * When true, activate passes "logcat" where it would otherwise pass "null" to tpInitialize and
     * "" to tpLogSetFile.
     */
    private boolean mIsLogEnble = false;
    
    /**
     * Both become non-null only when activate succeeds and are cleared in deactivate; isActivated,
     * notifySysEvent and getState read them under INSTANTIATE_LOCK.
     */
    private TpSystem mTpSystem;
    private TpApp mTpApp;
    /**
     * Set to fixed values in initialize and handed to TpSystem.start.
     */
    private final TpID mAppID = new TpID();
    /**
     * Volatile so that addLock and the early return in deactivate can read it without the monitor;
     * it is true only while deactivate runs its body.
     */
    private volatile boolean mDeactivating = false;
    
    /**
     * Children that got the TpApp through addChild. deactivate walks a copy of this set because
     * each child's deactivate removes it from the set.
     */
    private final Set<TelepathyApp$Child> mChildren  = new HashSet<TelepathyApp$Child>();
    /**
     * Objects that are using the app. deactivate waits until this set is empty, and releaseLock
     * wakes it. Because it is a set, one object added twice is cleared by a single release.
     */
    private final Set<Object> mLock = new HashSet<Object>();
    
    /**
     * While this set is non-empty, deactivate(false) does nothing.
     */
    private final Set<Object> mWakeUpReservers = new HashSet<Object>();
    /**
     * Copied before each transition so that callbacks run without holding this set's monitor; a
     * listener added mid-transition is only called from the next transition.
     */
    private final Set<TelepathyApp$OnStateChangeListener> mOnStateChangeListeners = new HashSet<TelepathyApp$OnStateChangeListener>();
    
    /**
     * Keyed by service name. The map is concurrent because addListener and removeListener read it
     * outside INSTANTIATE_LOCK. Entries survive deactivate and are registered natively again in
     * activate.
     */
    private final Map<String, TelepathyApp$NativeTpAppListener> mNativeListeners = new ConcurrentHashMap<String, TelepathyApp$NativeTpAppListener>();
    
    private TelepathyApp() { }

    /**
     * インスタンスを取得する
     * 
     * @return TelepathyAppインスタンス
     */
    public static TelepathyApp getInstance() {
        return sInstance;
    }
    
    /**
     * initialize 実行に伴い固定値を設定する。
     * 
     * @param context
     * @param configPath
     * @param knownNodeIpAddress
     * @param isLogEnble
     */
    public void initialize(final Context context, String configPath, String knownNodeIpAddress, boolean isLogEnble) {
        // The application context is kept instead of the passed one. A second initialize
        // overwrites every setting, and the new values only take effect at the next activate.
        this.mContext = context.getApplicationContext();
        this.mIsLogEnble = isLogEnble;
        mAppID.setAppID(1, 1, 2, 132, 2L);
        
        sConfig1 = configPath;
        
        sConfig2 = knownNodeIpAddress;
    }
    
    /**
     * Wake Reserverを設定する(null以外を指定)
     */
    public void reserveWakeUp(Object wakeReserver){
        // Uses INSTANTIATE_LOCK so a change cannot interleave with deactivate's check of the set;
        // adding the same object twice counts once.
        synchronized (INSTANTIATE_LOCK) {
            mWakeUpReservers.add(wakeReserver);
        }
    }
    
    /**
     * Wake Reserverを外す(null以外を指定)
     */
    public void unreserveWakeUp(Object wakeReserver){
        synchronized (INSTANTIATE_LOCK) {
            mWakeUpReservers.remove(wakeReserver);
        }
    }
    
    /**
     * アクティベート/デアクティベートの完了を受け取るリスナをセットする
     * @param listener
     */
    public void addOnStateChangeListener(TelepathyApp$OnStateChangeListener listener) {
        synchronized (mOnStateChangeListeners) {
            if (!mOnStateChangeListeners.contains(listener)) mOnStateChangeListeners.add(listener);
        }
    }
    
    /**
     * アクティベート/デアクティベートの完了を受け取るリスナをリムーブする 
     * @param listener
     */
    public void removeOnStateChangeListener(TelepathyApp$OnStateChangeListener listener) {
        synchronized (mOnStateChangeListeners) {
            mOnStateChangeListeners.remove(listener);
        }
    }
    
    /**
     * テレパシーのサーバーを起動し、NativeレイヤをactiveStateにします。
     * 
     * @param deactivateFirst
     * @throws TelepathyNativeException
     */
    public void activate(boolean deactivateFirst) throws TelepathyNativeException {
        // Precondition: initialize has run. The thread check below also requires this to run off
        // the main thread.
        if (mContext == null) {
            throw new IllegalStateException("TelepathySystem must be initialized");
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new TelepathyOnMainThreadException();
        }
        
        synchronized (INSTANTIATE_LOCK) {
            // With deactivateFirst the stack is torn down by force and started again. deactivate's
            // wait gives up INSTANTIATE_LOCK even though this thread holds it twice, so lock
            // holders can release their locks.
            if (deactivateFirst) deactivate(true);

            // If the stack is already active, nothing more happens, so repeated calls only cost
            // the monitor.
            if (mTpApp == null) {
                // Taken once so the same listeners get both begin and finish. A failure below
                // throws after onBeginActivate without any onFinishActivate.
                Set<TelepathyApp$OnStateChangeListener> listeners = null;
                synchronized (mOnStateChangeListeners) {
                    listeners = new HashSet<TelepathyApp$OnStateChangeListener>(mOnStateChangeListeners);
                }
                for(TelepathyApp$OnStateChangeListener listener: listeners) listener.onBeginActivate();
                Logger.d(TAG, "TpMasterProcess initializing... ");
                /* tpInitialize */
                int sessionCount[] = new int[1];
                // sessionCount is filled by tpInitialize, and its element 0 is later passed to
                // TpSystem.start.
                int result = TpSystemAndroid.tpInitialize(mContext, sConfig1, sConfig2, TelepathyClientConfig.MASTER_PORT_NUMBER, TelepathyClientConfig.MASTER_PORT_COUNT, (this.mIsLogEnble ? "logcat" : "null"), TelepathyClientConfig.POOLING_TIME_SEC, null, sessionCount, true, false, null, 0, null, null);
                if (result != 0) {
                    Logger.w(TAG, "TpMasterProcess initialize failed. " + result);
                    // Nothing has been created yet, so there is nothing to undo before throwing
                    // the native code.
                    throw new TelepathyInitializeException(result);
                }
                
                TpLog.tpLogSetFile(this.mIsLogEnble ? "logcat" : "");
                
                Logger.d(TAG, "TpSystem instantiating...");
                // Each native create returns a result code and writes the new object into element
                // 0 of the array.
                TpSystem[] ts = new TpSystem[1];
                result = TpSystem.create(ts);
                if (result != 0) {
                    Logger.w(TAG, "TpSystem instantiate failed. " + result);
                    // From here on, every failure path undoes the steps already done, in reverse
                    // order, then throws the native result.
                    TpSystemAndroid.tpFinalize(mContext);
                    throw new TelepathyNativeException(result);
                }

                /* TpSystemStart */
                Logger.d(TAG, "TpSystem starting...");
                result = ts[0].start(sConfig1, null, TelepathyClientConfig.NODE_ID, mAppID, TelepathyClientConfig.DUMMY_APP_CERT, TelepathyClientConfig.DUMMY_APP_CERT.length, sessionCount[0], 1L, null, 0L);
                if(result != 0) {
                    Logger.w(TAG, "TpSystem start failed." + result);
                    ts[0].free();
                    TpSystemAndroid.tpFinalize(mContext);
                    throw new TelepathyNativeException(result);
                }

                // Stored before TpApp is created, so the failure paths below free it through the
                // field and then null it.
                this.mTpSystem = ts[0];
                
                Logger.d(TAG, "TpApp creating...");
                TpApp[] tp = new TpApp[1];
                result = TpApp.create(tp, this.mTpSystem, TelepathyClientConfig.USER_ID, TelepathyClientConfig.CONNECTION_MODE);
                if(result != 0) {
                    Logger.w(TAG, "TpApp create failed. " + result);
                    this.mTpSystem.free();
                    this.mTpSystem = null;
                    TpSystemAndroid.tpFinalize(mContext);
                    throw new TelepathyNativeException(result);
                }
                
                Logger.d(TAG, "TpApp starting...");
                /* TpAppStart */
                result = tp[0].start(TelepathyClientConfig.THREAD_POOL_SIZE_MIN, TelepathyClientConfig.THREAD_POOL_SIZE_MAX, TelepathyClientConfig.THREAD_POOL_IDLE_TIMEOUT, TelepathyClientConfig.THREAD_POOL_QUEUE_SIZE);
                if(result != 0) {
                    Logger.w(TAG, "TpApp start failed. " + result);
                    // tp[0] exists but was never stored, so it is freed directly.
                    tp[0].free();
                    this.mTpSystem.free();
                    this.mTpSystem = null;
                    TpSystemAndroid.tpFinalize(mContext);
                    throw new TelepathyNativeException(result);
                }

                // mTpApp becomes non-null only after every step has succeeded, and that is what
                // isActivated reports.
                this.mTpApp = tp[0];
                // Registers listeners added while inactive or kept from an earlier activation. A
                // failure is only logged, and the entry stays in the map.
                for (Map.Entry<String, TelepathyApp$NativeTpAppListener> entry : this.mNativeListeners.entrySet()) {
                    if (this.mTpApp.addListener(entry.getKey(), entry.getValue(), true) != 0) {
                        Logger.w(TAG, "fail to add listener " + entry.getKey());
                    }
                }
                TelepathyDtcpPluginServer.getInstance().init(mContext);

                Logger.d(TAG, "TpApp started");

                // These callbacks run while INSTANTIATE_LOCK is still held, so a listener that
                // blocks stalls every other lifecycle call.
                for(TelepathyApp$OnStateChangeListener listener: listeners) listener.onFinishActivate();
            }
        }
    }

    /**
     * テレパシーのサーバーを非動作とし、NativeレイヤをdeActiveStateにします。
     * 
     * @param isForce
     */
    public void deactivate(boolean isForce) {
        Set<TelepathyApp$OnStateChangeListener> listeners = null;
        
        // Returns at once while another deactivate is running, for example one called from a
        // state-change callback.
        if (this.mDeactivating) return;
        synchronized (INSTANTIATE_LOCK) {
            this.mDeactivating = true;
            try {
                // Without isForce, any wake-up reserver leaves the stack running, and no listener
                // is notified.
                if (isForce || this.mWakeUpReservers.size() == 0) {
                    // wait gives up INSTANTIATE_LOCK so holders can call releaseLock, whose
                    // notifyAll makes this loop check again. New locks are refused meanwhile
                    // because mDeactivating is set. An interrupt ends the wait and teardown goes
                    // ahead.
                    for (;this.mLock.size() != 0;) {
                        try {
                            INSTANTIATE_LOCK.wait();
                        } catch (InterruptedException e) {
                            Logger.e(TAG, "Interrupted", e);
                            break;
                        }
                    }
                    
                    // If the stack is already inactive, the native steps are skipped, but
                    // tpFinalize and the plugin server's fin still run. listeners then stays null,
                    // so no state callbacks are made.
                    if (this.mTpApp != null) {
                        synchronized (mOnStateChangeListeners) {
                            listeners = new HashSet<TelepathyApp$OnStateChangeListener>(mOnStateChangeListeners);
                        }
                        for(TelepathyApp$OnStateChangeListener listener: listeners) listener.onBeginDeactivate();

                        // Iterates over a copy, and entries stay in mNativeListeners for the next
                        // activate.
                        for(Map.Entry<String, TelepathyApp$NativeTpAppListener> listener: new HashMap<String, TelepathyApp$NativeTpAppListener>(this.mNativeListeners).entrySet()){
                            if (this.mTpApp.deleteListener(listener.getKey(), listener.getValue(), true) != 0) {
                                Logger.w(TAG, "fail to delete listener " + listener.getKey());
                            }
                        }

                        // The copy is needed because each child's deactivate calls removeChild on
                        // mChildren. The monitor is reentrant, so that call does not block here.
                        for(TelepathyApp$Child child : new HashSet<TelepathyApp$Child>(this.mChildren)){ child.deactivate(); }
                        
                        /* TpAppStop */
                        Logger.d(TAG, "TpApp stopping...");
                        // Stop and free failures for both TpApp and TpSystem are only logged, so
                        // teardown always runs to the end and both fields end up null.
                        int result = this.mTpApp.stop();
                        if (result != 0) {
                            Logger.w(TAG, "TpApp stop failed. " + result);
                        }
                        
                        Logger.d(TAG, "TpApp free...");
                        result = this.mTpApp.free();
                        if (result != 0) {
                            Logger.w(TAG, "TpApp free failed. " + result);
                        }
                        
                        this.mTpApp = null;

                        Logger.d(TAG, "TpSystem cancel...");
                        this.mTpSystem.cancel();

                        Logger.d(TAG, "TpSystem stopping...");
                        /* TpSystemStop */
                        result = this.mTpSystem.stop();
                        if (result != 0) {
                            Logger.w(TAG, "TpSystem stop failed. " + result);
                        }
                        
                        Logger.d(TAG, "TpSystem free...");
                        result = this.mTpSystem.free();
                        if (result != 0) {
                            Logger.w(TAG, "TpApp free failed. " + result);
                        }
                        
                        this.mTpSystem = null;
                    }
                    
                    /* tpFinalize */
                    Logger.d(TAG, "TpMasterProcess finalizing...");

                    TpSystemAndroid.tpFinalize(mContext);
                    
                    Logger.d(TAG, "TpMasterProcess finalized");

                    TelepathyDtcpPluginServer.getInstance().fin();
                    
                    if(listeners != null) for(TelepathyApp$OnStateChangeListener listener: listeners) listener.onFinishDeactivate();
                }
            } finally {
                // Cleared in finally so that a throwing listener or native call does not leave
                // addLock refusing every later caller.
                this.mDeactivating = false;
            }
        }
    }

    /**
     * サーバー起動、Native機能開始の段階が終わったか否かの判定を行います。
     * 
     * @return
     */
    public boolean isActivated() {
        // Taking the monitor makes this wait for an activate or deactivate that is in progress.
        synchronized (INSTANTIATE_LOCK) {
            return this.mTpApp != null;
        }
    }
    
    /**
     * Notifies a system event.
     * 
     * @param type
     *            system event type
     * @param params
     *            Key-Value pair container
     */
    public void notifySysEvent(int type, TpKeyValueContainer params) throws TelepathyNativeException {
        synchronized (INSTANTIATE_LOCK) {
            // An inactive stack gives TelepathyNativeException(3), and a non-zero native result is
            // thrown with its own code.
            if (this.mTpSystem == null) {
                throw new TelepathyNativeException(3);
            }
            
            // notifySysEventを実行する。
            int ret = this.mTpSystem.notifySysEvent(type, params);
            if (ret != 0) {
                throw new TelepathyNativeException(ret);
            }
        }
    }
    
    /**
     * 現在の状態を返します。
     * 
     * @param state
     *            取得状態
     * @param param
     *            Key-Value pair container
     */
    public void getState(int[] charging, boolean[] interactive, boolean[] appStatus, int[] state, TpKeyValueContainer param) throws TelepathyNativeException {
        synchronized (INSTANTIATE_LOCK) {
            if (this.mTpSystem == null) {
                throw new TelepathyNativeException(3);
            }
            
            // The arrays and param receive the values from the native call, and they are
            // meaningful only when no exception is thrown.
            int ret = this.mTpSystem.getState(charging, interactive, appStatus, state, param);
            
            if (ret != 0) {
                throw new TelepathyNativeException(ret);
            }
        }
    }
    
    final TpApp addChild(TelepathyApp$Child child) throws TelepathyNativeException {
        synchronized (INSTANTIATE_LOCK) {
            // Activation happens on demand, so the first child to ask starts the stack. If
            // activate throws, for example on the main thread, the child is not added.
            this.activate(false);
            this.mChildren.add(child);
            return this.mTpApp;
        }
    }

    final void removeChild(TelepathyApp$Child child) {
        synchronized (INSTANTIATE_LOCK) {
            this.mChildren.remove(child);
        }
    }

    final void addLock(Object lock) throws TelepathyNativeException {
        // A lock is refused with code 1 while a teardown runs, so deactivate's wait on mLock can
        // end.
        if (this.mDeactivating) {
            throw new TelepathyNativeException(1);
        }
        synchronized (INSTANTIATE_LOCK) {
            this.mLock.add(lock);
        }
    }

    final void releaseLock(Object lock) {
        synchronized (INSTANTIATE_LOCK) {
            this.mLock.remove(lock);
            // Wakes deactivate's wait loop so it can check again whether mLock is empty.
            INSTANTIATE_LOCK.notifyAll();
        }
    }

    /**
     * Telepathyサーバーからのイベントを受け取るリスナを追加する。
     * 
     * @param serviceName
     *            受け取るイベントのサービス名を指定する。
     * @param listener
     */
    public void addListener(String serviceName, TelepathyAppListener listener) {
        boolean add = false;
        // Only the first listener per service name is kept. A call for a name already in the map
        // changes nothing.
        TelepathyApp$NativeTpAppListener nativeListener = this.mNativeListeners.get(serviceName);
        if (nativeListener == null) {
            add = true;
            nativeListener = new TelepathyApp$NativeTpAppListener(this, serviceName);
            nativeListener.setAppListener(listener);
        }
        if (add) {
            try {
                // Failures are logged at verbose level and swallowed, so the caller is not told.
                // The wrapper then stays out of the map.
                this.addNativeListener(serviceName, nativeListener);
            } catch (TelepathyNativeException e) {
                Logger.v(TAG, "TelepathyNativeException at addNativeListner");
            }
        }
    }
    
    private void addNativeListener(String serviceName, TelepathyApp$NativeTpAppListener listener) throws TelepathyNativeException {
        if (listener != null) {
            synchronized (INSTANTIATE_LOCK) {
                // Registers natively only while active; while inactive the listener is stored and
                // registered on activation. When active, the map is updated only after the native
                // call succeeds.
                if (this.mTpApp != null && !this.mNativeListeners.containsKey(serviceName)) {
                    // The containsKey checks repeat the lookup under INSTANTIATE_LOCK, so when two
                    // calls race for one name only one wrapper is stored.
                    int result = this.mTpApp.addListener(serviceName, listener, true);
                    if (result != 0) {
                        Logger.w(TAG, "fail to add listener " + serviceName);
                        throw new TelepathyNativeException(result);
                    }

                    this.mNativeListeners.put(serviceName, listener);
                    Logger.d(TAG, "add NativeListener " + serviceName);
                } else if (this.mTpApp == null && !this.mNativeListeners.containsKey(serviceName)) {
                    this.mNativeListeners.put(serviceName, listener);
                }
            }
        }
    }
    
    /**
     * リスナを削除する。
     * 
     * @param serviceName
     * @param listener
     */
    public void removeListener(String serviceName, TelepathyAppListener listener) {
        TelepathyApp$NativeTpAppListener nativeListener = this.mNativeListeners.get(serviceName);
        if (nativeListener != null) {
            // Clearing the app listener first makes callbacks already in flight return 0 without
            // reaching the app. Removing the map entry before the native delete keeps activate
            // from registering it again.
            nativeListener.setAppListener(null);
            this.mNativeListeners.remove(serviceName);
            this.deleteNativeListener(serviceName, nativeListener);
        }
    }
    
    private void deleteNativeListener(String serviceName, TelepathyApp$NativeTpAppListener listener) {
        synchronized (INSTANTIATE_LOCK) {
            // While inactive there is no native registration to remove, only the wrapper to
            // delete.
            if(this.mTpApp != null) {
                if (this.mTpApp.deleteListener(serviceName, listener, true) != 0) {
                    Logger.w(TAG, "fail to delete listener " + serviceName);
                }
            }
            // delete() runs even when the native deleteListener call failed or the app is inactive.
            listener.delete();
            Logger.d(TAG, "delete NativeListener " + serviceName);
        }
    }
}
