/*
 * Wraps one native telepathy instance as a process-wide singleton and turns its handle-based,
 * int-error-code API into Java methods that throw TpAnyTimeException. Creating the singleton
 * allocates the native instance and starts the callback thread that delivers incoming messages,
 * RPCs and events to registered listeners. Requests convert TpBundle arguments into native
 * TpKeyValueContainer objects and delete them in finally blocks; replies are copied back into
 * caller bundles. Lifecycle calls serialize on jniMonitor_ and check the closing flag, and
 * listener bookkeeping is guarded by listeners_. When that lock is nested, jniMonitor_ is taken
 * first. Close deletes listeners, stops and joins the callback thread, then releases native and
 * system resources.
 */
package com.draratro.telepathy.anytime.core;

import android.content.Context;
import android.content.ServiceConnection;

import com.draratro.telepathy.anytime.service.TpAnyTimeListener;
import com.draratro.telepathy.anytime.service.TpBundle;
import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.common.core.TpKeyValueContainer;
import com.draratro.telepathy.common.core.TpType;
import com.draratro.telepathy.system.android.TpSystemAndroid;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class TpAnyTime implements TpError, TpType {
    /**
     * This is the closing flag; lifecycle calls synchronize on jniMonitor_. close() sets it
     * to true, and initialize, uninitialize, forcedUninitialize and addListener then fail until
     * start() sets it back to false.
     */
    static private Boolean jniLock_ = false;
    /**
     * Guards jniLock_, instance_ and the lifecycle sequences; addListener takes this before
     * listeners_, and deleteListener takes only listeners_.
     */
    private static final Object jniMonitor_ = new Object();
    /**
     * Null before the first successful createAndGetInstance and again after close.
     */
    private static TpAnyTime instance_;
    /**
     * Registered listener wrappers; each wrapper owns native memory that is released with delete()
     * when it leaves this list.
     */
    private List<TpAnyTimeListenerJNI> listeners_ = new ArrayList<>();

    /**
     * Handle used by the one-argument notifySysEvent in place of a caller-supplied handle.
     */
    private static final long ANDROID_SERVICE_HANDLE = -16777473;

    private long nativePtr_;
    private ExecuteCallbackThread callBackThread_;

    private static final int WAIT_TIME_FOR_MASTER = 10 * 1000;
    private static final int FIRST_WAIT_TIME_FOR_MASTER = 1 * 1000;
    /**
     * Lower bound for the timeoutMillisec init parameter: initialize rejects anything under 3000
     * ms with code 2.
     */
    private static final int SECOND_WAIT_TIME_FOR_MASTER = 3 * 1000;
    private static final int LOOP_TIME_FOR_MASTER = 500;

    /**
     * The callback thread is started here, so callbacks can be dispatched as soon as the instance
     * exists.
     */
    private TpAnyTime(long nativePtr) {
        nativePtr_ = nativePtr;
        callBackThread_ = new ExecuteCallbackThread(nativePtr_);
        callBackThread_.start();
    }

    /**
     * Clears the closing flag that close() sets; initialize calls it right after its own cleanup
     * close so later calls are not rejected with code 1.
     */
    public static void start() {
        synchronized (jniMonitor_) {
            jniLock_ = false;
        }
    }

    /**
     * Returns the existing instance, or creates one when none exists and no close is in effect;
     * while the flag is set and instance_ is null it returns null instead of throwing.
     */
    public static synchronized TpAnyTime createAndGetInstance() throws TpAnyTimeException {
        synchronized (jniMonitor_) {
            if (instance_ == null) {
                if (!jniLock_) {
                    long[] nativePtr = new long[1];
                    int result;

                    // On a nonzero result or a zero pointer the exception leaves instance_ null,
                    // so a later call retries creation.
                    result = jniCreate(nativePtr);
                    if (result != 0) {
                        // エラーのため、例外を生成・送出
                        throw new TpAnyTimeException(result);
                    } else if (nativePtr[0] == 0) {
                        // 生成したインスタンスへのポインタがゼロのため、例外を生成・送出
                        throw new TpAnyTimeException(4);
                    }
                    instance_ = new TpAnyTime(nativePtr[0]);
                }
            }
            return instance_;
        }
    }

    /**
     * Does not create anything; returns null before creation or after close.
     */
    public static synchronized TpAnyTime getInstance() throws TpAnyTimeException {
        synchronized (jniMonitor_) {
            return instance_;
        }
    }

    /**
     * The flag is set before the null check, so it becomes true even when no instance exists.
     * Clearing instance_ first keeps createAndGetInstance from returning this closing object.
     */
    private void close(Context context) {
        synchronized (jniMonitor_) {
            jniLock_ = true;
            if (instance_ != null) {
                instance_ = null;
                deleteAllListener();
                // The thread must be asked to stop and fully joined before jniClose, otherwise it
                // could still be passing nativePtr_ to JNI after the native instance is released.
                callBackThread_.requestClose();
                // Interrupts during join are remembered and the join retried until it succeeds;
                // the interrupt status is restored afterwards so callers still see it.
                boolean interrupted = false;
                while (true) {
                    try {
                        callBackThread_.join();
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                callBackThread_ = null;
                jniClose(nativePtr_);
                nativePtr_ = 0;
                // System-level teardown comes last, after the native instance is closed.
                TpSystemAndroid.tpFinalize(context);
            }
        }
    }


    /**
     * initialize and uninitialize treat a state of 0 as the system not being initialized.
     */
    public long getState() {
        return jniGetState();
    }

    /**
     * Returns the application handle registered under anyTimeHandle, or 0 when there is none.
     */
    public long getApp(long anyTimeHandle) throws TpAnyTimeException {
        return jniGetApp(anyTimeHandle);
    }

    /**
     * On the first initialization (state 0) this also initializes the Android system layer with
     * defaults filled from initParams and app resources. In every case it then registers
     * anyTimeName natively and reports the new handle through retResult.
     */
    public void initialize(Context context, String anyTimeName, TpBundle initParams,
                           TpBundle retResult, ServiceConnection serviceCallback)
            throws TpAnyTimeException {
        if (initParams == null) {
            initParams = new TpBundle();
        }
        // Stays empty when the system was already initialized, so jniInitialize then receives an
        // empty container.
        TpBundle appliedInitParams = new TpBundle();
        TpKeyValueContainer paramNative = null;
        long[] hAnyTime = new long[1];
        int result;
        boolean systemInit = false;

        try {
            synchronized (jniMonitor_) {
                if (jniLock_) {
                    // close中のため、例外を送出
                    throw new TpAnyTimeException(1);
                }
                if (getState() == 0) {
                    // AnyTime未初期化の場合

                    // アプリ側で与えられなかった場合のデフォルト値の取得
                    final int tp_port_no_id = context.getResources().getIdentifier(
                            "tp_port_no", "integer", context.getPackageName());
                    final int tp_port_count_id = context.getResources().getIdentifier(
                            "tp_port_count",
                            "integer", context.getPackageName());

                    final int tp_port_no_inner = context.getResources().getInteger(tp_port_no_id);
                    final int tp_port_count_inner = context.getResources().getInteger(
                            tp_port_count_id);

                    // 足りないパラメータの設定
                    String configFileName = initParams.getValue_String("configFile",
                            TpSystemAndroid.getConfigPath(context));
                    String configFile2Name = initParams.getValue_String("configFile2", null);
                    // Values read as unsigned 32-bit are cast to int for tpInitialize, so values
                    // above Integer.MAX_VALUE wrap to negative.
                    long portNo = initParams.getValue_UInt32("portNo", tp_port_no_inner);
                    long portCount = initParams.getValue_UInt32("portCount", tp_port_count_inner);
                    // Defaults to 10000, which passes the check; a value of 2000 would be
                    // rejected. The value is only validated here and is not passed on.
                    long timeoutMillisecond = initParams.getValue_UInt32("timeoutMillisec", 10000);
                    if (timeoutMillisecond < SECOND_WAIT_TIME_FOR_MASTER) {
                        // the time requested from APP is too short.
                        throw new TpAnyTimeException(2);
                    }
                    String traceFileName = initParams.getValue_String("logOutput", "null");
                    // Any nonzero finishWithApp value enables the flag; absent means 0, i.e.
                    // false.
                    boolean finishWithApp = initParams.getValue_UInt32("finishWithApp", 0) != 0;
                    String nodeName = null;
                    try {
                        // A missing or unusable nodeID leaves nodeName null, which is passed to
                        // tpInitialize as is.
                        nodeName = initParams.getValue_ID("nodeID");
                    } catch (InvalidKeyException e) {
                        // There isn't nodeID on initParams.
                        // do nothing but retain nodeName null.
                    } catch (InvalidParameterException e) {
                        // nodeName is not specified in initParams.
                    }

                    int[] portNoResult = new int[1];
                    result = TpSystemAndroid.tpInitialize(context, configFileName, configFile2Name,
                            (int) portNo, (int) portCount,
                            traceFileName, 0, nodeName, portNoResult, finishWithApp,
                            false, null, 0, null, serviceCallback);
                    if (result != 0) {
                        throw new TpAnyTimeException(result);
                    }
                    // The port actually chosen by tpInitialize replaces the requested one, so
                    // appliedInitParams records the real port.
                    portNo = portNoResult[0];
                    // Marks that the system layer was brought up here, so a later jniInitialize
                    // failure knows it must tear it down.
                    systemInit = true;
                    appliedInitParams.setValue_String("configFile", configFileName);
                    // The applied parameters fix configFile2 to null, portCount to 1 and
                    // instanceMode to 2, whatever the caller passed.
                    appliedInitParams.setValue_String("configFile2", null);
                    appliedInitParams.setValue_UInt32("portNo", portNo);
                    appliedInitParams.setValue_UInt32("portCount", 1);
                    appliedInitParams.setValue_String("logOutput", traceFileName);
                    appliedInitParams.setValue_UInt32("instanceMode", 2);
                }

                paramNative = getKeyValueContainer(appliedInitParams);

                // hAnyTime[0] receives the new handle; result is examined outside the lock below.
                result = jniInitialize(anyTimeName, paramNative.getNativePtr(), hAnyTime);
            }
            if (result == 0) {
                if ((retResult != null)) {
                    // successfully.
                    retResult.setValue_UInt32("anyTimeHandle", hAnyTime[0]);
                }
                return;
            } else if (systemInit) {
                // ここでシステムを初期化したため、その後始末
                close(context);
                start();
            }
            // failed to initialize.
            throw new TpAnyTimeException(result);
        } finally {
            // Runs on success, failure and exception paths, so the temporary native container is
            // released exactly once.
            if (paramNative != null) {
                paramNative.delete();
            }
        }
    }

    /**
     * Removes only this handle's listeners before finalizing it; the whole instance is closed only
     * when the native state drops back to 0.
     */
    public void uninitialize(Context context, long anyTimeHandle) throws TpAnyTimeException {
        synchronized (jniMonitor_) {
            if (jniLock_) {
                // close中のため、例外を送出
                throw new TpAnyTimeException(1);
            }
            deleteAllListener(anyTimeHandle);
            int result = jniFinalize(anyTimeHandle);
            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
            if (getState() == 0) {
                // AnyTime未初期化の場合
                close(context);
            }
        }
    }

    /**
     * Removes every listener and finalizes all handles at once; on success close() always follows,
     * leaving jniLock_ set until start().
     */
    public void forcedUninitialize(Context context) throws TpAnyTimeException {
        synchronized (jniMonitor_) {
            if (jniLock_) {
                // close中のため、例外を送出
                throw new TpAnyTimeException(1);
            }
            deleteAllListener();
            int result = jniForcedFinalize();
            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
            close(context);
        }
    }

    /**
     * Converts parameters into a native container, makes the call, and on success copies native
     * results into retParameters. A null bundle is sent as a zero pointer.
     */
    public void callRPC(long anyTimeHandle, long timeoutMillisecond, String destAppName,
                        TpBundle parameters, TpBundle retParameters, String serviceHandle,
                        int option, long destNode, TpBundle retResult) throws TpAnyTimeException {
        TpKeyValueContainer paramNative = null;
        TpKeyValueContainer retParamNative = null;

        try {
            if (parameters != null) {
                paramNative = getKeyValueContainer(parameters);
            }
            if (retParameters != null) {
                // An empty container for the native call to fill; it is converted back only after
                // a successful call.
                retParamNative = new TpKeyValueContainer();
                if (!retParamNative.isValid()) {
                    throw new TpAnyTimeException(4);
                }
            }

            long[] retCode = new long[1];
            int result = jniRPCCall(anyTimeHandle, timeoutMillisecond, destAppName, (parameters == null) ? 0 : paramNative.getNativePtr(), (retParameters == null) ? 0 : retParamNative.getNativePtr(), serviceHandle, option, destNode, retCode);
            // retCode is stored before the result is checked, so retResult is filled even when the
            // call then throws.
            if (retResult != null) {
                retResult.setValue_UInt32("retCode", retCode[0]);
            }
            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
            if (retParameters != null) {
                // 戻り値をTpBundleに変換して、retParametersに格納
                getTpBundle(retParamNative, retParameters);
            }
        } finally {
            if( paramNative != null )
                paramNative.delete();
            if( retParamNative != null )
                retParamNative.delete();
        }
    }

    /**
     * Sends the reply for a received RPC; commandId should be the id delivered to onRPC. A null
     * retParameters is sent as a zero pointer.
     */
    public void replyRPC(long anyTimeHandle, long rpcHandle, long commandId, TpBundle retParameters,
                         long retCode, long retOption)
            throws TpAnyTimeException {
        TpKeyValueContainer retParamNative = null;

        try {
            if (retParameters != null) {
                retParamNative = getKeyValueContainer(retParameters);
            }

            int result = jniRPCReply(anyTimeHandle, rpcHandle, commandId, (retParameters == null) ? 0 : retParamNative.getNativePtr(), retCode, retOption);
            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
        } finally {
            if( retParamNative != null )
                retParamNative.delete();
        }
    }

    public void sendMessage(long anyTimeHandle, long timeoutMillisecond, String destAppName,
                            TpBundle parameters, String serviceHandle,
                            int option) throws TpAnyTimeException {
        TpKeyValueContainer paramNative = null;

        // Converted before the try; if conversion throws, getKeyValueContainer has already deleted
        // its own container, so nothing leaks.
        if (parameters != null) {
            paramNative = getKeyValueContainer(parameters);
        }

        try {
            int result = jniMsgSend(anyTimeHandle, timeoutMillisecond, destAppName,
                    (parameters == null) ? 0 : paramNative.getNativePtr(),
                    serviceHandle, option);
            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
        } finally {
            if( paramNative != null )
                paramNative.delete();
        }
    }

    /**
     * Passes both handles straight to native and converts a nonzero result into an exception.
     */
    public void cancel(long anyTimeHandle, long handle) throws TpAnyTimeException {
        int result = jniCancel(anyTimeHandle, handle);
        if (result != 0) {
            throw new TpAnyTimeException(result);
        }
    }

    /**
     * Takes ownership of the wrapper: on the closing path or a native failure it deletes the
     * wrapper, and it removes the wrapper from listeners_ again if registration fails.
     */
    private void addListener(TpAnyTimeListenerJNI addListener) throws TpAnyTimeException {
        synchronized (jniMonitor_) {
            if (jniLock_) {
                addListener.delete();
                throw new TpAnyTimeException(15);
            }
            synchronized (listeners_) {
                if (!listeners_.add(addListener)) {
                    throw new TpAnyTimeException(1);
                }
                // registerListener
                int result = jniAddListener(nativePtr_, addListener.getAnyTimeHandle(),
                        addListener.getServiceName(), addListener.getNativePtr());
                if (result != 0) {
                    listeners_.remove(addListener);
                    addListener.delete();
                    throw new TpAnyTimeException(result);
                }
            }
        }
    }

    /**
     * Listeners are keyed by service name only. A second registration for the same name replaces
     * the handle and listener on the existing wrapper and registers it again, instead of adding a
     * new entry.
     */
    public void addListener(long anyTimeHandle, String regServiceName,
                            TpAnyTimeListener tpListener) throws TpAnyTimeException {
        synchronized (jniMonitor_) {
            if (jniLock_) {
                // jniLock_がtrueの場合はclose中を意味し、新しいlistener登録は不可
                throw new TpAnyTimeException(15);
            }
            synchronized (listeners_) {
                TpAnyTimeListenerJNI existListener = isExistServiceName(regServiceName);
                if (existListener == null) {
                    TpAnyTimeListenerJNI newListener = new TpAnyTimeListenerJNI(anyTimeHandle,
                            regServiceName,
                            tpListener);
                    // An invalid wrapper is not added to the list, so nothing needs deleting here.
                    if (!newListener.isValid()) {
                        throw new TpAnyTimeException(4);
                    }
                    // Both monitors are reentrant, so the private overload can take them again
                    // while this method holds them.
                    addListener(newListener);
                } else {
                    // update listener
                    existListener.changeListener(anyTimeHandle, tpListener);
                    // registerListener
                    int result = jniAddListener(nativePtr_, existListener.getAnyTimeHandle(),
                            existListener.getServiceName(), existListener.getNativePtr());

                    // If re-registration fails, the existing entry is dropped and deleted, so the
                    // service name loses its earlier listener too.
                    if (result != 0) {
                        listeners_.remove(existListener);
                        existListener.delete();
                        throw new TpAnyTimeException(result);
                    }
                }
            }
        }
    }

    /**
     * A null listener returns 0. Otherwise the wrapper is deregistered natively, removed from the
     * list and deleted whatever the native result. A native error takes precedence; a wrapper
     * absent from the list gives 1.
     */
    private int deleteListenerObject(TpAnyTimeListenerJNI terListener) {
        int result = 0;
        synchronized (listeners_) {
            if (terListener != null) {
                // deleteListener
                result = jniDeleteListener(terListener.getAnyTimeHandle(),
                        terListener.getServiceName(), terListener.getNativePtr());
                boolean retVal = listeners_.remove(terListener);
                terListener.delete();
                if (result == 0 && !retVal) {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Matches on both handle and service name, unlike isExistServiceName which ignores the handle.
     */
    private TpAnyTimeListenerJNI isExist(long anyTimeHandle, String regServiceName) {
        synchronized (listeners_) {
            for (TpAnyTimeListenerJNI del : listeners_) {
                if (del.isMe(anyTimeHandle, regServiceName)) {
                    return del;
                }
            }
        }
        return null;
    }

    private TpAnyTimeListenerJNI isExistServiceName(String regServiceName) {
        synchronized (listeners_) {
            for (TpAnyTimeListenerJNI del : listeners_) {
                if (del.isServiceName(regServiceName)) {
                    return del;
                }
            }
        }
        return null;
    }

    /**
     * An unknown handle/name pair finds nothing and deleteListenerObject(null) returns 0, so
     * deleting a listener that is not registered does not throw.
     */
    public void deleteListener(long anyTimeHandle, String regServiceName)
            throws TpAnyTimeException {
        synchronized (listeners_) {
            TpAnyTimeListenerJNI result = isExist(anyTimeHandle, regServiceName);
            int retVal = deleteListenerObject(result);
            if (retVal != 0) {
                throw new TpAnyTimeException(retVal);
            }
        }
    }

    // about finalize function
    private void deleteAllListener(long anyTimeHandle) {
        synchronized (listeners_) {
            // The listeners are copied to an array first because deleteListenerObject removes from
            // listeners_, and removing while iterating it directly would throw
            // ConcurrentModificationException.
            TpAnyTimeListenerJNI[] listeners = new TpAnyTimeListenerJNI[listeners_.size()];
            Iterator<TpAnyTimeListenerJNI> data = listeners_.iterator();

            int idx = 0;
            while (data.hasNext()) {
                listeners[idx] = data.next();
                idx++;
            }
            for (TpAnyTimeListenerJNI deleteListener : listeners) {
                if (deleteListener.getAnyTimeHandle() == anyTimeHandle) {
                    try {
                        deleteListenerObject(deleteListener);
                    } catch (Exception exception) {
                        // Ignore the exception
                    }
                }
            }
        }
    }

    private void deleteAllListener() {
        synchronized (listeners_) {
            TpAnyTimeListenerJNI[] listeners = new TpAnyTimeListenerJNI[listeners_.size()];
            Iterator<TpAnyTimeListenerJNI> data = listeners_.iterator();

            int idx = 0;
            while (data.hasNext()) {
                listeners[idx] = data.next();
                idx++;
            }
            for (TpAnyTimeListenerJNI deleteListener : listeners) {
                try {
                    deleteListenerObject(deleteListener);
                } catch (Exception exception) {
                    // Ignore the exception
                }
            }
            // Clears any entries deleteListenerObject could not remove; each wrapper has already
            // been deleted by then.
            listeners_.clear();
        }
    }

    public void notifyEvent(long anyTimeHandle, int sensor_type, TpBundle parameters)
            throws TpAnyTimeException {
        TpKeyValueContainer paramNative = null;

        try {
            if (parameters != null) {
                paramNative = getKeyValueContainer(parameters);
            }

            // Event parameters are optional: a null bundle is passed as a zero pointer.
            int result = jniNotifyEvent(anyTimeHandle, sensor_type,
                    parameters == null ? 0 : paramNative.getNativePtr());

            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
        } finally {
            if (paramNative != null) {
                paramNative.delete();
            }
        }
    }

    public void notifySysEvent(long handle, int eventType, TpBundle parameters) throws TpAnyTimeException
    {
        TpKeyValueContainer container_event = null;
        try {
            if (parameters != null) {
                container_event = getKeyValueContainer(parameters);
            }

            int result = jniNotifySysEvent(handle, eventType,
                    (parameters==null) ? 0 : container_event.getNativePtr());
            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
        } finally {
            if( container_event != null )
                container_event.delete();
        }
    }

    public void notifySysEvent(int eventType, TpBundle parameters) throws TpAnyTimeException
    {
        TpKeyValueContainer container_event = null;
        try {
            if (parameters != null) {
                container_event = getKeyValueContainer(parameters);
            }

            // Same as the overload above but always targets ANDROID_SERVICE_HANDLE.
            int result = jniNotifySysEvent(ANDROID_SERVICE_HANDLE, eventType,
                    (parameters==null) ? 0 : container_event.getNativePtr());
            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
        } finally {
            if( container_event != null )
                container_event.delete();
        }
    }

    /**
     * Forwards the permission request for regServiceName to native; the converted parameters are
     * freed on every path.
     */
    public void getPermission(long anyTimeHandle, String regServiceName, TpBundle parameters)
            throws TpAnyTimeException {
        TpKeyValueContainer paramNative = null;

        try {
            if (parameters != null) {
                paramNative = getKeyValueContainer(parameters);
            }

            int result = jniGetPermission(anyTimeHandle, regServiceName,
                    parameters == null ? 0 : paramNative.getNativePtr());

            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
        } finally {
            if (paramNative != null) {
                paramNative.delete();
            }
        }
    }

    /**
     * Mirror of getPermission that calls the native release instead.
     */
    public void releasePermission(long anyTimeHandle, String regServiceName, TpBundle parameters)
            throws TpAnyTimeException {
        TpKeyValueContainer paramNative = null;

        try {
            if (parameters != null) {
                paramNative = getKeyValueContainer(parameters);
            }

            int result = jniReleasePermission(anyTimeHandle, regServiceName,
                    parameters == null ? 0 : paramNative.getNativePtr());

            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
        } finally {
            if (paramNative != null) {
                paramNative.delete();
            }
        }
    }

    /**
     * All three native queries must succeed before anything is written, so retParameters is either
     * fully filled or left untouched.
     */
    public void getVersion(TpBundle retParameters) throws TpAnyTimeException{
        long[] tpAnyTimeVersion = new long[1];
        long[] apiLevel = new long[1];
        int result = jniGetVersion(tpAnyTimeVersion, apiLevel);
        if (result != 0) {
            throw new TpAnyTimeException(result);
        }

        String tpAnyTimeVersionName = jniGetVersion();
        if( tpAnyTimeVersionName == null ) {
            throw new TpAnyTimeException(result);
        }

        long[] ipcProtocolVersion = new long[1];
        result = jniGetIPCProtocolVersion(ipcProtocolVersion);
        if (result != 0) {
            throw new TpAnyTimeException(result);
        }

        if( retParameters != null ) {
            retParameters.setValue_UInt32("version", tpAnyTimeVersion[0]);
            retParameters.setValue_UInt32("apiLevel", apiLevel[0]);
            retParameters.setValue_String("versionName", tpAnyTimeVersionName);
            retParameters.setValue_UInt32("ipcProtocolVersion", ipcProtocolVersion[0]);
        }
    }

    /**
     * Same container round trip as callRPC but without a return-code bundle: results are copied
     * into retParameters only when the native call returns 0.
     */
    public void systemControl(long handle, String nodeName,
                              TpBundle parameters, TpBundle retParameters)
            throws TpAnyTimeException {
        TpKeyValueContainer paramNative = null;
        TpKeyValueContainer retParamMtvnNative = null;

        try {
            if (parameters != null) {
                paramNative = getKeyValueContainer(parameters);
            }
            if (retParameters != null) {
                retParamMtvnNative = new TpKeyValueContainer();
                if (!retParamMtvnNative.isValid()) {
                    throw new TpAnyTimeException(4);
                }
            }

            int result = jniSystemControl(handle, nodeName,
                    (parameters == null) ? 0 : paramNative.getNativePtr(),
                    (retParameters == null) ? 0 : retParamMtvnNative.getNativePtr());
            if (result != 0) {
                throw new TpAnyTimeException(result);
            }
            if (retParameters != null) {
                // 戻り値をTpBundleに変換して、retParametersに格納
                getTpBundle(retParamMtvnNative, retParameters);
            }
        } finally {
            if( paramNative != null )
                paramNative.delete();
            if( retParamMtvnNative != null )
                retParamMtvnNative.delete();
        }
    }

    // TpBundle -> TpKeyValueContainer
    private static TpKeyValueContainer getKeyValueContainer(TpBundle bundle) throws TpAnyTimeException {
        if (bundle == null) {
            throw new TpAnyTimeException(1);
        }
        String[] keyList = bundle.getKeyList();
        TpKeyValueContainer container = new TpKeyValueContainer();

        if (!container.isValid()) {
            throw new TpAnyTimeException(4);
        }
        int[] tmpContainerType = new int[1];
        try {
            for (String key : keyList) {
                // mask off the lower bits of the value type
                switch (bundle.getValueType(key) & 0xF0) {
                    case 16:
                        container.setValue_Int32(key, bundle.getValue_Int32(key));
                        break;
                    case 32:
                        container.setValue_UInt32(key, bundle.getValue_UInt32(key));
                        break;
                    case 48:
                        container.setValue_Int64(key, bundle.getValue_Int64(key));
                        break;
                    case 64:
                        container.setValue_UInt64(key, bundle.getValue_UInt64(key));
                        break;
                    case 80:
                        container.setValue_String(key, bundle.getValue_String(key, ""));
                        break;
                    case 96:
                        // container.setValue_Data() has "size" parameter, we gets its size to put.
                        byte[] dataBytes = bundle.getValue_Data(key);
                        container.setValue_Data(key, dataBytes, dataBytes.length);
                        break;
                    case 112:  // TpGenericValue
                        int containerType = bundle.getContainerType(key);
                        // Container type 5 holds a nested bundle that is converted recursively;
                        // any other type is copied as raw bytes with its type code.
                        if (containerType == 5) {
                            container.setValue_TpContainer(key, getKeyValueContainer(bundle.getValue_TpContainer(key)));
                        } else {
                            byte[] containerBytes = bundle.getValue_Container(key, tmpContainerType);
                            // container.setValue_Container() has "size" parameter, we gets its size to put.
                            container.setValue_Container(key, tmpContainerType[0], containerBytes, containerBytes.length);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Setter errors are not thrown one by one; the container's error state is checked once
            // after all keys are written.
            if ((container != null) && (container.isErr())) {
                // 値の設定でエラーが発生した場合
                throw new TpAnyTimeException(1);
            }
        } catch (InvalidKeyException exp) {
            container.delete();
            throw new TpAnyTimeException(1);
        } catch (InvalidParameterException exp) {
            container.delete();
            throw new TpAnyTimeException(1);
        } catch (TpAnyTimeException throwable) {
            if (container != null) {
                container.delete();
            }
            throw throwable;
        }
        return container;
    }

    // TpKeyValueContainer -> TpBundle
    private static void getTpBundle(TpKeyValueContainer container, TpBundle bundle) throws TpAnyTimeException {
        // Items are read by index. An item whose getItem result is nonzero is skipped, so the
        // bundle may end up with fewer entries than count.
        int count = container.getItemCount();
        String[] keyNameBuffer = new String[1];
        int[] valueTypeBuffer = new int[1];
        byte[][] keyTypeBinBuffer = new byte[1][];
        long[] keyDataSize = new long[1];
        int[] containerTypeBuffer = new int[1];
        for (long i = 0; i < count; i++) {
            int result = container.getItem(i, keyNameBuffer, valueTypeBuffer, keyTypeBinBuffer, keyDataSize);
            int mtvnType = valueTypeBuffer[0] & 0xF0;
            String getKey = keyNameBuffer[0];
            if (result == 0) {
                switch (mtvnType) {
                    case 16:
                        bundle.setValue_Int32(keyNameBuffer[0], container.getValue_Int32(getKey));
                        break;
                    case 32:
                        bundle.setValue_UInt32(getKey, container.getValue_UInt32(getKey));
                        break;
                    case 48:
                        bundle.setValue_Int64(getKey, container.getValue_Int64(getKey));
                        break;
                    case 64:
                        bundle.setValue_UInt64(getKey, container.getValue_UInt64(getKey));
                        break;
                    case 80:
                        bundle.setValue_String(getKey, container.getValue_String(getKey));
                        break;
                    case 96:
                        int dataSize;
                        // The copy is clamped to the buffer actually returned, e.g. a reported
                        // size of 10 with an 8-byte buffer copies 8 bytes.
                        if (keyDataSize[0] > keyTypeBinBuffer[0].length) {
                            dataSize = keyTypeBinBuffer[0].length;
                        } else {
                            dataSize = (int) keyDataSize[0];
                        }
                        ByteArrayBuffer byteBuff = new ByteArrayBuffer(dataSize);
                        byteBuff.append(keyTypeBinBuffer[0], 0, dataSize);
                        bundle.setValue_Data(getKey, byteBuff.buffer());
                        break;
                    case 112:  // TpGenericValue
                        int getContainerType = 0;
                        int containerResult = 0;
                        // Reuses keyTypeBinBuffer and keyDataSize, overwriting what getItem wrote
                        // for this item.
                        containerResult = container.getValue_Container(getKey, containerTypeBuffer, keyTypeBinBuffer, keyDataSize);
                        getContainerType = containerTypeBuffer[0];
                        if (containerResult == 0) {
                            if (getContainerType != 5) {
                                bundle.setValue_Container(getKey, getContainerType, keyTypeBinBuffer[0], (int) keyDataSize[0]);
                            } else {
                                // A temporary native container receives the nested value. It is
                                // deleted after conversion, but not if the nested read or
                                // conversion throws.
                                TpKeyValueContainer getTpContainer = new TpKeyValueContainer();
                                if (!getTpContainer.isValid()) {
                                    throw new TpAnyTimeException(4);
                                }
                                container.getValue_TpContainer(getKey, getTpContainer);
                                // The one-argument overload is used here, so a failed nested
                                // conversion stores a null entry instead of throwing.
                                bundle.setValue_TpContainer(getKey, getTpBundle(getTpContainer));
                                getTpContainer.delete();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // TpKeyValueContainer -> TpBundle
    static TpBundle getTpBundle(TpKeyValueContainer container) {
        TpBundle retbundle = new TpBundle();

        try {
            getTpBundle(container, retbundle);
        } catch (TpAnyTimeException e) {
            retbundle = null;
        }
        return retbundle;
    }

    /**
     * The native entry points return 0 on success and an error code otherwise; Java arguments are
     * passed positionally, so argument order at each call site must match these declarations.
     */
    private static final native int jniDeleteListener(long anyTimeHandle, String serviceName,
                                                      long arrayIndex);

    private static final native int jniAddListener(long nativePtr, long anyTimeHandle,
                                                   String serviceName, long arrayIndex);

    private static final native void jniClose(long nativePtr);

    private static final native int jniCreate(long[] nativePtr);

    /**
     * Package-private together with jniSetRetCode and jniGetCallbackInfo so ExecuteCallbackThread
     * can drive the callback loop.
     */
    static final native void jniRequestClose(long nativePtr);

    private static final native long jniGetState();

    private static final native long jniGetApp(long anyTimeHandle);

    private static final native int jniInitialize(String anyTimeName, long paramNative,
                                                  long[] hAnyTime);

    private static final native int jniFinalize(long anyTimeHandle);

    private static final native int jniForcedFinalize();

    private static final native int jniRPCCall(long anyTimeHandle, long timeoutMillisecond, String destNode,
                                               long parameters, long retParameters, String destAppName,
                                               int option, long commandId, long[] ret);

    private static final native int jniRPCReply(long anyTimeHandle, long rpcHandle, long commandId,
                                                long parameters, long retCode, long retOption);

    private static final native int jniMsgSend(long anyTimeHandle, long timeoutMillisecond, String destAppName,
                                               long parameters, String serviceName, int option);

    private static final native int jniCancel(long anyTimeHandle, long handle);

    private static final native int jniSystemControl(long anyTimeHandle, String destAppName,
                                                     long parameters, long retParameters);

    private static final native int jniGetPermission(long anyTimeHandle, String regServiceName,
                                                     long parameters);

    private static final native int jniReleasePermission(long anyTimeHandle, String regServiceName,
                                                         long parameters);

    private static final native int jniGetVersion(long[] version_number, long[] api_version_number);

    private static final native String jniGetVersion();

    private static final native int jniGetIPCProtocolVersion(long[] ipcProtocolVersion);

    private static final native int jniNotifyEvent(long anyTimeHandle, int sensor_type,
                                                   long parameters);

    static final native void jniSetRetCode(long nativePtr, int result);

    /**
     * Fills each one-element array with the next callback's data and returns false when the loop
     * should end.
     */
    static final native boolean jniGetCallbackInfo(long nativePtr, Object[] listener,
                                                   int[] callbackType,
            String[] serviceHandle, String[] appName,
            long[] cmdId, long[] parameters);

    private static final native int jniNotifySysEvent(long anyTimeHandle, int event_type,
                                                      long parameters);

}
