/*
 * Runs a background worker that walks the pending device IDs held by RecorderSupportManager and
 * renews remote-access registration for each recorder that may be paired, one device at a time.
 * Start and stop requests come in as service start intents or as local broadcasts, and both go
 * through handleAction. For each device the worker picks a route with getUpdateMode and then
 * blocks on the shared lock until the registration callback calls notifyAll. A lock broadcast goes
 * out before a registration and an unlock broadcast after it, and the unlock carries
 * ARG_SUCCESS_UUID on success. Stopping goes through stopPairingThread, which ends the worker and
 * calls stopSelf.
 */
package com.draratro.tvsideview.common.recorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.RegisterHelper;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;

import app.remote.register.RegistrationDispatcher;
import app.content2.DownloadCanceller;

import java.util.ArrayList;

public final class RecorderSupportService extends Service {

    public static final String TAG = "RecorderSupportService";
    public static final String START_PAIRING_RECORDER_ACTION = "com.draratro.tvsideview.common.recorder.RecorderSupportService.START_PAIRING_RECORDER_ACTION";
    public static final String STOP_PAIRING_RECORDER_ACTION = "com.draratro.tvsideview.common.recorder.RecorderSupportService.STOP_PAIRING_RECORDER_ACTION";
    /**
     * Upper bound on the pause between two passes over the queue, 30,000 ms. The notifyAll in
     * requestStop ends the pause early, and an interrupt ends both the pause and the worker.
     */
    public static final long PAIRING_WAIT_TIMEOUT_MS = 30 * 1000;
    /**
     * Sends both pairing actions registered in onCreate to handleAction, so a local broadcast has
     * the same effect as a start intent with that action.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntentStatic(RecorderSupportService.this, intent);
        }
    };

    /**
     * run holds this thread object's monitor for the thread's whole life. Its wait releases the
     * monitor, which lets requestStop, synchronized on the same object, get in and wake it.
     */
    public class PairingThread extends Thread {

        /**
         * Cleared only by requestStop. processQueue checks it before each device and run checks it
         * after each pass, so a stop takes effect once the current registration returns.
         */
        public boolean running = true;

        public final synchronized void requestStop() {
            running = false;
            notifyAll();
        }

        public final boolean isRunning() {
            return running;
        }

        /**
         * Works on a copy of the pending IDs, so the loop is unaffected when removePending shrinks
         * the queue mid-pass. IDs that are not pairable, are unknown to the connection manager or
         * get mode UNKNOWN are dropped from the queue. A veto from isPairingAllowed or a stop ends
         * the pass and leaves the remaining IDs pending.
         */
        public final void processQueue() {
            ArrayList<String> uuids = new ArrayList<>(getPairingQueue(RecorderSupportService.this).getPendingDeviceIds());
            // An empty or uninitialized queue calls requestStop instead of waiting, so run leaves
            // its loop right after this pass and calls stopPairingStatic.
            if (uuids.size() == 0) {
                requestStop();
                return;
            }else if (!getPairingQueue(RecorderSupportService.this).isInitialized() ) {
            	requestStop();
            	return;
            }
            for (String uuid : uuids) {
                DeviceRecord record;
                // A lookup that throws IllegalArgumentException skips that ID for this pass but
                // leaves it in the queue.
                try {
                    record = ((TvSideViewApplication) getContext(RecorderSupportService.this).getApplicationContext()).getRemoteClientManager().getRecord(uuid);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                // Uses break rather than continue, so one refusal leaves this ID and every later
                // ID pending until the next pass, at most 30 seconds away.
                if (!isPairingAllowedStatic(RecorderSupportService.this, record)) {
                    break;
                }
                if (!isRunning()) {
                    break;
                }

                if (!getPairingQueue(RecorderSupportService.this).isPairable(record)) {
                    getPairingQueue(RecorderSupportService.this).removePending(uuid);
                    continue;
                }

                DeviceConnectionManager deviceConnectionManager = ((TvSideViewApplication) RecorderSupportService.this.getApplicationContext()).getConnectionHelper();
                if(!deviceConnectionManager.containsDevice(record.getUuid())){
                    getPairingQueue(RecorderSupportService.this).removePending(uuid);
                    continue;
                }

                // Starts the remote-access manager with start5 whenever ensureStarted returns
                // false, before any registration is issued.
                if(!RAManager.getInstance().ensureStarted()) {
                    RAManager.getInstance().start5(getContext(RecorderSupportService.this));
                }
                // The DTCP and NEXTTV routes block this thread until their callback fires, and
                // neither removes the pending entry here.
                final RA_REGISTER_UPDATE_MODE mode = getUpdateModeStatic(RecorderSupportService.this, record);
                switch (mode) {
                case DTCP_RA_REGISTER_UPDATE:
                    startDtcpRegistration(RecorderSupportService.this, record);
                    break;
                case NEXTTV_RA_REGISTER_UPDATE:
                    startNextTvRegistration(RecorderSupportService.this, record);
                    break;
                case UNKNOWN:
                default:
                    getPairingQueue(RecorderSupportService.this).removePending(uuid);
                    break;
                }
            }
        }

        /**
         * Example: with one pairable device queued, the device is processed, the thread waits up
         * to 30 s, and then processes it again. This repeats until the queue empties, a stop is
         * requested or the thread is interrupted, and every exit reaches stopPairingStatic.
         */
        @Override
        public synchronized void run() {
            while (running) {
                processQueue();
                if (!running) {
                    break;
                }

                try {
                    // An interrupt from the main thread lands here. The loop ends, and
                    // stopPairingStatic, now called on this thread, does the actual stop.
                    wait(PAIRING_WAIT_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
            stopPairingStatic(RecorderSupportService.this);

        }

    }

    /**
     * Route chosen per device by getUpdateMode. UNKNOWN makes processQueue drop the device from
     * the queue.
     */
    public enum RA_REGISTER_UPDATE_MODE {
        UNKNOWN,
        DTCP_RA_REGISTER_UPDATE,
        NEXTTV_RA_REGISTER_UPDATE,;
    }

    /**
     * Timeout of 10,000 ms handed to RegisterHelper.requestRegistration in pairWithRegisterHelper.
     */
    public static final int REGISTER_TIMEOUT_MS = 10 * 1000;

    public Context context;

    public RecorderSupportManager pairingQueue;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * Each register method waits on this monitor and its callback notifies it. The same monitor is
     * held while the request is issued.
     */
    public  final Object lock = new Object();

    /**
     * Callbacks broadcast copies of unlockIntent before adding ARG_SUCCESS_UUID, so the extra
     * never sticks to these shared instances.
     */
    public final Intent lockIntent = new Intent ("com.draratro.tvsideview.common.recorder.RecorderSupportManager.LOCK_ACTION");
    public final Intent unlockIntent = new Intent ("com.draratro.tvsideview.common.recorder.RecorderSupportManager.UNLOCK_ACTION");

    public DeviceConnectionManager connectionAccessor;

    public PairingThread pairingThread = null;
    public final String threadName = "PairingThread";
    /**
     * Set after the first stopSelf, so later calls to stopPairingThread do not repeat it; the call
     * at the end of run is one such call.
     */
    public boolean stopRequested = false;

    public static String getTag() {
        return TAG;
    }

    @Nullable
    @Override
    public IBinder  onBind( final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context kept here is what the worker passes to DownloadCanceller,
        // RegistrationDispatcher, PlayerSelector and RAManager.
        context = getApplicationContext();
        connectionAccessor = ((TvSideViewApplication)getApplication()).getConnectionHelper();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RecorderSupportService.START_PAIRING_RECORDER_ACTION);
        intentFilter.addAction(RecorderSupportService.STOP_PAIRING_RECORDER_ACTION);
        localBroadcastManager.registerReceiver(actionReceiver, intentFilter);

        pairingQueue = RecorderSupportManager.getInstance();

    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps any later broadcast from starting a new worker. The stop that
        // follows runs on the main thread, so it only interrupts an existing worker.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        stopPairingThread();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {

        // A null intent carries no action. Both paths return START_NOT_STICKY, so the system does
        // not recreate the service after killing it.
        if(intent == null) {
            return START_NOT_STICKY;
        }
        handleAction(intent);
        return START_NOT_STICKY;
    }

    /**
     * Example: a record registered for remote play with port 0 and a server URL gets
     * DTCP_RA_REGISTER_UPDATE. With port -1 or no URL it gets NEXTTV_RA_REGISTER_UPDATE only for
     * the one device type tested in the else branch, and UNKNOWN otherwise. An unregistered record
     * always gets UNKNOWN.
     */
    public final RA_REGISTER_UPDATE_MODE getUpdateMode(@NonNull DeviceRecord record) {
        final String url =  DeviceRecordUtils.getServerUrl(record);

        RA_REGISTER_UPDATE_MODE mode = RA_REGISTER_UPDATE_MODE.UNKNOWN;
        if (record.isRemotePlayRegistered()) {
            int port = record.getRaRegisterPort();
            if(port >= 0 && url != null){
                mode = RA_REGISTER_UPDATE_MODE.DTCP_RA_REGISTER_UPDATE;
            }else {
                if (record.getDeviceType() == DeviceType.NASNE) {
                    mode = RA_REGISTER_UPDATE_MODE.NEXTTV_RA_REGISTER_UPDATE;
                }
            }
        }
        return mode;
    }

    public final void handleAction(final Intent intent) {
        // Any action other than the two pairing actions is ignored.
        if (RecorderSupportService.START_PAIRING_RECORDER_ACTION.equals(intent.getAction())) {
            startPairingThread();
        } else if (RecorderSupportService.STOP_PAIRING_RECORDER_ACTION.equals(intent.getAction())) {
            stopPairingThread();
        }
    }

    public final void startPairingThread() {
        // A second start is a no-op while a worker is running. A worker that has already cleared
        // running is replaced even if its thread has not exited yet, and stopPairingThread's
        // identity check covers that older thread.
        if (pairingThread != null && pairingThread.isRunning()) {
            return;
        }
        pairingThread = new PairingThread();
        // stopPairingThread uses this name to recognise a call coming from a worker thread.
        pairingThread.setName(threadName);
        pairingThread.start();
    }

    /**
     * The outcome depends on the calling thread. On the main thread while a worker exists, the
     * worker is only interrupted; it then leaves its wait and calls this method itself. On the
     * pairing thread, matched by name, the worker is stopped and the reference dropped. Every path
     * except the main-thread one and that of a superseded worker ends in a single stopSelf.
     */
    public final void stopPairingThread() {
        Looper looper = Looper.getMainLooper();
        Thread current = Thread.currentThread();
        // メインスレッドからは割り込みだけ行い、停止処理はペアリングスレッド側に任せる
        if (pairingThread != null && current == looper.getThread()) {
            pairingThread.interrupt();
            return;
        }

        if ((pairingThread != null) && current.getName().equals(threadName)) {
            if (current != pairingThread) {
                return;
            }
            // Reached from processQueue after an interrupted registration. This clears running, so
            // the pass breaks at the next device, and run's closing call then finds pairingThread
            // null and stopRequested already set.
            if (pairingThread.isRunning() ){
                pairingThread.requestStop();
            }
            pairingThread = null;
        }
        if (!stopRequested) {
            RecorderSupportService.this.stopSelf();
            stopRequested = true;
        }
    }

    /**
     * Any one of four checks vetoes pairing: an active DownloadCanceller session,
     * getSupportEnabled returning true, connectionAccessor.isRegistering() returning true, or a
     * record whose DTCP players include SOMCPlayer.
     */
    public final boolean isPairingAllowed (@NonNull DeviceRecord record) {

        if (DownloadCanceller.getInstance(context).isSessionActive()){
            return false;
        }
        if(pairingQueue.getSupportEnabled()){
            return false;
        }
        if (connectionAccessor.isRegistering()) {
            return false;
        }
        return !(record.getDtcpPlayers().contains(DtcpPlayer.SOMCPlayer));
    };

    /**
     * Returns when PlayerSelector finds no player for the device, and then neither the lock nor
     * the unlock intent is sent for it.
     */
    public final void registerWithRemoteAccess(@NonNull final DeviceRecord record) {
        final PlayerSelector playerSelector = PlayerSelector.getInstance();
        try {
            playerSelector.findAvailablePlayer(context, record.getUuid());
        } catch (PlayerSelector.NoPlayerAvailableException e) {
            return;
        }

        // A one-element array lets the callback pass its result back. It starts as GENERAL_ERROR,
        // so an interrupted wait is never read as REG_REJECTED and no second attempt follows it.
        final RemoteAccessListener.RARegResult[] features = new RemoteAccessListener.RARegResult[1];
        features[0] = RemoteAccessListener.RARegResult.GENERAL_ERROR;
        final DeviceRecord deviceRecord = record;

        // Holding lock while the request is issued means a callback on another thread blocks here
        // until wait releases the lock, so its notifyAll cannot come before the wait starts.
        synchronized (lock) {
            localBroadcastManager.sendBroadcast(lockIntent);

            RegistrationDispatcher.getInstance(context).updateRegistration(deviceRecord, new RemoteAccessListener.UnregistrationCallback() {
                @Override
                public void onResult(final DeviceRecord deviceRecord, final RemoteAccessListener.RARegResult result) {
                    features[0] = result;
                    // SUCCESS sends a copy of the unlock intent carrying the UUID through
                    // broadcastResult. REG_REJECTED sends nothing here, because the RegisterHelper
                    // attempt after the wait broadcasts the unlock. Every other result sends the
                    // plain unlock intent.
                    if(RemoteAccessListener.RARegResult.SUCCESS == features[0]) {
                        Intent intent = new Intent(getUnlockIntent(RecorderSupportService.this));
                        intent.putExtra("ARG_SUCCESS_UUID", record.getUuid());
                        broadcastResult(getContext(RecorderSupportService.this), deviceRecord, getLocalBroadcastManager(RecorderSupportService.this), intent);
                    } else if(RemoteAccessListener.RARegResult.REG_REJECTED != features[0]){
                        getLocalBroadcastManager(RecorderSupportService.this).sendBroadcast(getUnlockIntent(RecorderSupportService.this));
                    }

                    synchronized (getLock(RecorderSupportService.this)) {
                        getLock(RecorderSupportService.this).notifyAll();
                    }
                }
            });
            try {
                // コールバックからnotifyAllされるまで待機する
                lock.wait();
            } catch (final InterruptedException e) {
                stopPairingThread();
            }
        }
        // Runs after the lock is released. The copy of unlockIntent is the intent that
        // pairWithRegisterHelper broadcasts for either outcome.
        if(RemoteAccessListener.RARegResult.REG_REJECTED == features[0]) {
            // 拒否された場合はRegisterHelperで登録し直す
            pairWithRegisterHelper(deviceRecord, new Intent(unlockIntent));
        }

    }

    /**
     * Same blocking pattern as registerWithRemoteAccess, but with no player check and no second
     * attempt. Every result other than SUCCESS, rejection included, sends the plain unlock intent.
     */
    public final void registerWithNextTv( DeviceRecord record) {

        final DeviceRecord deviceRecord = record;
        // nasne対応
        synchronized (lock) {
            localBroadcastManager.sendBroadcast(lockIntent);
            RegistrationDispatcher.getInstance(context).updateRegistration(deviceRecord, new RemoteAccessListener.UnregistrationCallback() {
                @Override
                public void onResult(final DeviceRecord resultRecord, final RemoteAccessListener.RARegResult result) {

                    if(RemoteAccessListener.RARegResult.SUCCESS == result) {
                        Intent intent = new Intent(getUnlockIntent(RecorderSupportService.this));
                        intent.putExtra("ARG_SUCCESS_UUID", deviceRecord.getUuid());
                        broadcastResult(getContext(RecorderSupportService.this), deviceRecord, getLocalBroadcastManager(RecorderSupportService.this), intent);
                    } else {
                        getLocalBroadcastManager(RecorderSupportService.this).sendBroadcast(getUnlockIntent(RecorderSupportService.this));

                    }

                    synchronized (getLock(RecorderSupportService.this)) {
                        getLock(RecorderSupportService.this).notifyAll();
                    }
                }

            });
            try {
                // コールバックからnotifyAllされるまで待機する
                lock.wait();
            } catch (final InterruptedException e) {
                stopPairingThread();
            }
        }
    }

    /**
     * Sends no lock broadcast of its own. The given intent is broadcast once when the callback
     * fires, with ARG_SUCCESS_UUID added on success, and the caller blocks on lock until then.
     */
    public final void pairWithRegisterHelper(final DeviceRecord record, final Intent intent) {

        String url =  DeviceRecordUtils.getServerUrl(record);
        int port = record.getRaRegisterPort();

		final DeviceRecord deviceRecord = record;
        RegisterHelper registerHelper = new RegisterHelper(this);
        final RegisterHelper.ResultWithStringCallback callback = new RegisterHelper.ResultWithStringCallback() {
            @Override
            public void onResult(final RegisterHelper.ResultCode resultCode, final String news) {
                if(RegisterHelper.ResultCode.SUCCESS == resultCode) {
                    intent.putExtra("ARG_SUCCESS_UUID", deviceRecord.getUuid());
                    broadcastResult(getContext(RecorderSupportService.this), deviceRecord, getLocalBroadcastManager(RecorderSupportService.this), intent);
                } else {
                    getLocalBroadcastManager(RecorderSupportService.this).sendBroadcast(intent);
                }

                synchronized (getLock(RecorderSupportService.this)) {
                    getLock(RecorderSupportService.this).notifyAll();
                }
            }
        };

        synchronized (lock) {
            registerHelper.requestRegistration(url, port, REGISTER_TIMEOUT_MS, callback);
            try {
                // コールバックからnotifyAllされるまで待機する
                lock.wait();
            } catch (final InterruptedException e) {
                stopPairingThread();
            }
        }
    }

    /**
     * These static accessors take the service explicitly. The worker thread and the anonymous
     * callbacks reach the service's fields and methods through them.
     */
    public static Context getContext(RecorderSupportService instance) {
        return instance.context;
    }

    public static Object getLock(RecorderSupportService instance) {
        return instance.lock;
    }

    public static Intent getUnlockIntent(RecorderSupportService instance) {
        return instance.unlockIntent;
    }

    public static LocalBroadcastManager getLocalBroadcastManager(RecorderSupportService instance) {
        return instance.localBroadcastManager;
    }

    public static RecorderSupportManager getPairingQueue(RecorderSupportService instance) {
        return instance.pairingQueue;
    }

    public static RA_REGISTER_UPDATE_MODE getUpdateModeStatic(RecorderSupportService instance, final DeviceRecord record) {
        return instance.getUpdateMode(record);
    }

    public static boolean isPairingAllowedStatic(RecorderSupportService instance, final DeviceRecord record) {
        return instance.isPairingAllowed(record);
    }

    public static void stopPairingStatic(RecorderSupportService instance) {
        instance.stopPairingThread();
    }

    public static void handleIntentStatic(RecorderSupportService instance, final Intent intent) {
        instance.handleAction(intent);
    }

    public static void startDtcpRegistration(RecorderSupportService instance,final DeviceRecord record) {
        instance.registerWithRemoteAccess(record);
    }
    public static void startNextTvRegistration(RecorderSupportService instance,final DeviceRecord record) {
        instance.registerWithNextTv(record);
    }

    /**
     * With a null context the intent goes out at once. Otherwise it is sent only from the
     * connectDevice callback, whatever result code that callback reports, so the unlock waits for
     * that callback.
     */
    public static void broadcastResult(final Context context, final DeviceRecord deviceRecord, final LocalBroadcastManager manager, final Intent intent) {
        if(context == null) {
            manager.sendBroadcast(intent);
        }else {
            TelepathyConnectUtil connectUtil = TelepathyConnectUtil.getInstance(context);
            connectUtil.connectDevice(deviceRecord.getUuid(), new TelepathyConnectUtil.RegisterResultCallback() {
                @Override
                public void onResult(RegisterHelper.ResultCode resultCode, long regeistered) {
                    manager.sendBroadcast(intent);
                }
            });
        }
    }

}
