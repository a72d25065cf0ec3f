/*
 * An Android Service that hosts one static TpAnyTimeClientInterface, returns it from onBind and
 * acts as its ForegroundControlInterface. foreground checks the notification settings and
 * registers a ConnectivityActionReceiver with the interface as its listener. background
 * unregisters that receiver and stops the service. The interface is released through a forced
 * uninitialize on a single-thread executor, either on unbind when the service was not started or
 * finishWithApp was 1, or on destroy.
 */
package com.draratro.telepathy.anytime.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.draratro.telepathy.system.android.ipc.TpIPCServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TpAnyTimeService extends Service implements ForegroundControlInterface {

    static private final int GINGERBREAD_MR1 = 10;
    /**
     * This field is static, so it can outlive one service object; onCreate reuses it through
     * renewal when it is still set.
     */
    private static TpAnyTimeClientInterface interface_;
    private ConnectivityActionReceiver connectivityActionReceiver_;
    private boolean isStarted_;
    private boolean finishWithApp_;
    private ExecutorService releaseInterfaceExecutor_;

    /**
     * The log hooks have empty bodies, so calls to logd and loge produce no output.
     */
    public static void logd(String logText) {
    }

    public static void loge(String logText) {
    }
    public TpAnyTimeService() {
        this.connectivityActionReceiver_ = null;
        this.isStarted_ = false;
        this.finishWithApp_ = false;
        this.releaseInterfaceExecutor_ = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logd("onCreate");

        TpAnyTimeClientInterface ai = interface_;
        if (null == ai) {
            interface_ = new TpAnyTimeClientInterface(getApplicationContext(), this);
        } else {
            ai.renewal(getApplicationContext(), this);
        }

        this.isStarted_ = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        logd("onBind");

        // Returns null if the interface was released after this service's onCreate.
        return interface_;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean ret = super.onUnbind(intent);
        logd("onUnbind");

        // A started service keeps the interface after unbind unless the client set finishWithApp
        // to 1.
        if (!this.isStarted_ || this.finishWithApp_) {
            if (null != interface_) {
                releaseInterfaceAsync();
            }
        }
        return ret;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        logd("onStartCommand");

        this.isStarted_ = true;
        // START_NOT_STICKY tells the system not to recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        logd("onDestroy");

        if (null != interface_) {
            releaseInterfaceAsync();
        }
        // shutdown lets the queued release finish without blocking onDestroy.
        if (null != this.releaseInterfaceExecutor_) {
            this.releaseInterfaceExecutor_.shutdown();
        }
        // This block locks on this, as the synchronized foreground and background do, since all
        // three touch the receiver.
        synchronized (this) {
            if (null != this.connectivityActionReceiver_) {
                this.connectivityActionReceiver_.setDisable();
                this.unregisterReceiver(this.connectivityActionReceiver_);
                this.connectivityActionReceiver_ = null;
            }
        }

        this.isStarted_ = false;
        super.onDestroy();
    }
    @Override
    public synchronized boolean foreground(long foregroundService, String notificationTitle, int notificationIcon, long finishWithApp, String notificationChannelID) {
        boolean fgService;

        logd("foreground");

        // Only exactly 1 turns finishWithApp on; a value of 2, for example, leaves it false.
        this.finishWithApp_ = (finishWithApp == 1);

        fgService = foregroundService != 0;
        // Invalid settings return false before any receiver is registered, and initialize then
        // returns 2.
        if (!TpIPCServer.isEffectiveForegroundSettings(fgService,
                notificationTitle,
                notificationIcon,
                null,
                null,
                notificationChannelID)) {
            return false;
        }

        // The receiver is registered only once; later foreground calls leave the existing one in
        // place.
        if (null == this.connectivityActionReceiver_) {
            this.connectivityActionReceiver_ = new ConnectivityActionReceiver();
            ConnectivityActionReceiver receiver = this.connectivityActionReceiver_;
            receiver.setEnable(getApplicationContext(), interface_);
            this.registerReceiver(
                    receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return true;
    }

    @Override
    public synchronized void background() {
        logd("background");

        if (null != this.connectivityActionReceiver_) {
            ConnectivityActionReceiver receiver = this.connectivityActionReceiver_;

            receiver.setDisable();
            this.unregisterReceiver(receiver);
            this.connectivityActionReceiver_ = null;
        }

        // stopSelf runs whether or not a receiver was registered.
        this.stopSelf();
    }

    /**
     * One shared executor serialises releases. interface_ is cleared before teardown, so the next
     * onCreate builds a fresh one.
     */
    private void releaseInterfaceAsync(){
        if(this.releaseInterfaceExecutor_ == null){
            this.releaseInterfaceExecutor_ = Executors.newSingleThreadExecutor();
        }
        final TpAnyTimeClientInterface released = interface_;
        // The static is cleared before the task is submitted, and onUnbind and onDestroy check it
        // first, so each interface is released once.
        interface_ = null;
        this.releaseInterfaceExecutor_.submit(new Runnable() {
            @Override
            public void run() {
                if(released != null){
                    released.forcedUninitialize();
                }
            }
        });
    }

}
