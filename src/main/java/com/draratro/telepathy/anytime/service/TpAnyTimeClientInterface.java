/*
 * A binder implementation of ITpAnyTimeService. It forwards each remote call to the TpAnyTime
 * instance and turns a TpAnyTimeException into its integer state as the return value, with 0 when
 * no exception is thrown. initialize creates the instance, asks the ForegroundControlInterface to
 * enter the foreground using the option bundle, then initializes the instance with a
 * ServiceConnection of this class. Teardown runs through uninitialize or forcedUninitialize, both
 * guarded by beginUninitialize, so only the first of them does the work until renewal clears the
 * flag. A disconnect on that connection triggers forcedUninitialize on a separate thread.
 */
package com.draratro.telepathy.anytime.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.telepathy.anytime.core.TpAnyTime;
import com.draratro.telepathy.anytime.core.TpAnyTimeException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TpAnyTimeClientInterface extends ITpAnyTimeService.Stub
        implements ConnectedChangedListener {

    private Context ctx_;
    private ForegroundControlInterface foregroundControl_;
    private TpMasterServiceConnection sc_;
    private volatile boolean uninitializing_;

    public TpAnyTimeClientInterface(Context ctx, ForegroundControlInterface foregroundControl) {
        this.ctx_ = null;
        this.foregroundControl_ = null;
        this.sc_ = new TpMasterServiceConnection();
        this.uninitializing_ = false;

        // If the native library cannot be loaded, loadLibrary throws, so construction fails before
        // the arguments are stored.
        System.loadLibrary("TpAnyTimeJNI");

        this.ctx_ = ctx;
        this.foregroundControl_ = foregroundControl;
        this.uninitializing_ = false;
    }

    /**
     * A null instance is reported to the remote caller as a RemoteException rather than as a state
     * code.
     */
    private TpAnyTime getTpAnyTime() throws android.os.RemoteException, TpAnyTimeException {
        TpAnyTime tp = TpAnyTime.getInstance();
        if (null == tp) {
            TpAnyTimeService.logd("JniGet_RemoteException");
            throw new android.os.RemoteException();
        }
        return tp;
    }

    /**
     * A null bundle, an invalid bundle or one that throws all become null, so native calls get
     * either a valid bundle or null. For example, chkObj(null) throws a NullPointerException
     * inside the try and returns null.
     */
    private TpBundle chkObj(TpBundle obj) {
        try {
            if (obj.isValid()) {
                return obj;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The forwarders follow the same pattern: input bundles pass through chkObj, and a
     * TpAnyTimeException's state becomes the return value.
     */
    @Override
    public int sendMsg(long anyTimeHandle, long response, String to, TpBundle bundle, String message, int timeout) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.sendMessage(anyTimeHandle, response, to, chkObj(bundle), message, timeout);
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int callRPC(long anyTimeHandle, long response, String to, TpBundle bundle, TpBundle responseBuffer, String method, int timeout, long rpcID, TpBundle responseBundle) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            // responseBundle is passed on without going through chkObj, unlike bundle and
            // responseBuffer.
            tp.callRPC(anyTimeHandle, response, to, chkObj(bundle), chkObj(responseBuffer), method, timeout, rpcID, responseBundle);
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int replyRPC(long anyTimeHandle, long response, long rpcID, TpBundle bundle, long index, long flag) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.replyRPC(anyTimeHandle, response, rpcID, chkObj(bundle), index, flag);
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int notifyEvent(long anyTimeHandle, int event, TpBundle bundle) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.notifyEvent(anyTimeHandle, event, chkObj(bundle));
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int initialize(String app, TpBundle options, TpBundle bundle) throws android.os.RemoteException {
        TpAnyTimeService.logd("initialize");

        TpAnyTime.start();
        try {
            // Unlike most forwarders, initialize and getVersion get the instance through
            // createAndGetInstance rather than getTpAnyTime.
            TpAnyTime tp = TpAnyTime.createAndGetInstance();
            if (null == tp) {
                TpAnyTimeService.logd("JniCreateError_RemoteException");
                throw new android.os.RemoteException();
            }

            boolean f;
            // With no options, foreground gets zero and null settings. With options, each missing
            // key falls back to the same default, so a bundle without "finishWithApp" passes 0.
            if (null == options) {
                f = foregroundControl_.foreground(0, null, 0, 0, null);
            } else {
                f = foregroundControl_.foreground(options.getValue_UInt32("foregroundService", 0L), options.getValue_String("notificationTitle", null), options.getValue_Int32("notificationIcon", 0), options.getValue_UInt32("finishWithApp", 0L), options.getValue_String("notificationChannelID", null));
            }
            // When the foreground request is refused, the method returns 2 before tp.initialize
            // runs.
            if (!f) {
                TpAnyTimeService.loge("foreground error");
                return 2;
            }

            tp.initialize(this.ctx_, app, chkObj(options), chkObj(bundle), this.sc_);
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int uninitialize(long anyTimeHandle) throws android.os.RemoteException {
        // Only the first teardown goes ahead. Later calls to uninitialize or forcedUninitialize
        // return early until renewal resets the flag.
        if (!beginUninitialize()) {
            return 0;
        }

        try {
            TpAnyTime tp = getTpAnyTime();
            TpAnyTimeService.logd("finalize");
            tp.uninitialize(this.ctx_, anyTimeHandle);
        } catch (TpAnyTimeException e) {
            return e.getState();
        } finally {
            // This block runs even when an error state is returned. The host goes to the
            // background only if no instance remains, and that includes when getInstance throws
            // and tp stays null.
            TpAnyTime tp = null;
            try {
                tp = TpAnyTime.getInstance();
            } catch (TpAnyTimeException unused) {
            }
            if (null == tp) {
                TpAnyTimeService.logd("finalize_gotoBackground");
                this.foregroundControl_.background();
            }
        }
        return 0;
    }

    @Override
    public int notifySysEvent(long anyTimeHandle, int event, TpBundle bundle) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.notifySysEvent(anyTimeHandle, event, chkObj(bundle));
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int addListener(long anyTimeHandle, String apl, TpAnyTimeListener listener) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.addListener(anyTimeHandle, apl, listener);
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int deleteListener(long anyTimeHandle, String apl) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.deleteListener(anyTimeHandle, apl);
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int cancel(long anyTimeHandle, long rpcID) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.cancel(anyTimeHandle, rpcID);
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int getVersion(TpBundle bundle) throws android.os.RemoteException {
        try {
            TpAnyTime tp = TpAnyTime.createAndGetInstance();
            if (null == tp) {
                TpAnyTimeService.logd("JniCreateError_RemoteException");
                throw new android.os.RemoteException();
            }
            tp.getVersion(chkObj(bundle));
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    /**
     * Errors collapse to 0, so a caller cannot tell a failure from an app value of 0.
     */
    @Override
    public long getApp(long anyTimeHandle) throws android.os.RemoteException {
        long apl = 0;
        try {
            TpAnyTime tp = getTpAnyTime();
            apl = tp.getApp(anyTimeHandle);
        } catch (TpAnyTimeException unused) {
            apl = 0;
        }
        return apl;
    }

    @Override
    public int controlSystem(long anyTimeHandle, String apl, TpBundle bundle, TpBundle bundle1) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.systemControl(anyTimeHandle, apl, chkObj(bundle), chkObj(bundle1));
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int getPermission(long anyTimeHandle, String apl, TpBundle option) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.getPermission(anyTimeHandle, apl, chkObj(option));

        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    @Override
    public int releasePermission(long anyTimeHandle, String apl, TpBundle option) throws android.os.RemoteException {
        try {
            TpAnyTime tp = getTpAnyTime();
            tp.releasePermission(anyTimeHandle, apl, chkObj(option));
        } catch (TpAnyTimeException e) {
            return e.getState();
        }
        return 0;
    }

    /**
     * Connectivity callbacks from ConnectivityActionReceiver are accepted here and ignored.
     */
    @Override
    public void onStateChanged() {
    }

    @Override
    public void onConnectedChanged(boolean connected) {
    }

    /**
     * Passed to tp.initialize. A disconnect runs the forced teardown on a new single-thread
     * executor, off the thread that delivers the callback.
     */
    public class TpMasterServiceConnection implements ServiceConnection {
        private TpMasterServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    forcedUninitialize();
                }
            });
            // shutdown lets the submitted task finish and then frees the thread; it does not wait
            // for the task.
            executor.shutdown();
        }
    }

    /**
     * Shares the uninitializing_ guard with uninitialize. Errors from the instance are swallowed,
     * and background is called whenever the guard lets the call through, even when getTpAnyTime
     * finds no instance.
     */
    public void forcedUninitialize() {
        TpAnyTimeService.logd("uninitializeForced_start");
        if (!beginUninitialize()) {
            return;
        }

        try {
            TpAnyTime tp = getTpAnyTime();
            tp.forcedUninitialize(this.ctx_);
        } catch (TpAnyTimeException unused) {
        } catch (RemoteException unused) {
        }
        this.foregroundControl_.background();
    }

    /**
     * A synchronized test-and-set, so of two concurrent callers exactly one gets true.
     */
    private synchronized boolean beginUninitialize() {
        if (this.uninitializing_) {
            return false;
        }
        this.uninitializing_ = true;
        return true;
    }

    /**
     * If the context or the controller changed, both are replaced and the teardown guard is
     * cleared, so the interface can be uninitialized again. When both are the same objects as
     * before, the guard keeps its value.
     */
    public void renewal(Context ctx, ForegroundControlInterface foregroundControl) {
        if (ctx == this.ctx_ && foregroundControl == this.foregroundControl_) {
            return;
        }

        this.ctx_ = ctx;
        this.foregroundControl_ = foregroundControl;
        this.uninitializing_ = false;
    }

}
