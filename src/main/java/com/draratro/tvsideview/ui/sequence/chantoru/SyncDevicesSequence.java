/*
 * Keeps the locally stored ChanToru device records in step with a list of devices. The work runs
 * on a new thread, and that thread blocks on a CountDownLatch after each asynchronous request.
 * start checks that ChanToru and sync are enabled, then checks the login status and logs in if
 * logged out. It then fetches the device list and syncs only if shouldSync is set;
 * startWithTargets skips straight to syncing a given list. Syncing registers each new supported
 * target, then re-keys or removes existing records. A static syncing flag lets one sequence run at
 * a time, and runs end in finishSequence, which clears the flag and calls the callback.
 */
package com.draratro.tvsideview.ui.sequence.chantoru;

import android.content.Context;
import android.os.Looper;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import app.tvside.core.common.chantoru.ChanToruDevice;
import app.tvside.core.common.chantoru.client.ChanToruClient;
import app.tvside.core.common.chantoru.util.ChanToruUtils;
import app.tvside.core.common.devicerecord.builder.DeviceRecordBuilder;
import app.tvside.core.common.log.DebugLog;
import app.tvside.core.feature.chantoru.setting.SettingsChecker;
import app.tvside.core.ui.sequence.chantoru.ChanToruRegistrar;
import app.tvside.core.ui.sequence.chantoru.SyncDeviceListCallback;
import app.tvside.core.ui.sequence.chantoru.SyncLoginCallback;
import app.tvside.core.ui.sequence.chantoru.SyncLoginStatusCallback;
import app.tvside.core.ui.sequence.chantoru.SyncRegisterCallback;
import app.tvside.core.ui.sequence.chantoru.SyncUpdateCallback;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SyncDevicesSequence {

    /**
     * Outcome of a login status check; checkChantoruLoginStatus branches on it once its latch
     * opens.
     */
    public enum ChanToruLoginStatus {

        loggedin,

        logout,

        maintenance
    }

    public static final String TAG = SyncDevicesSequence.class.getSimpleName();
    public final Context context;
    public ChanToruLoginStatus loginStatus;
    public SyncCallback callback;
    public ChanToruClient chanToruClient;
    public RemoteClientManager clientManager;
    /**
     * Static, so the flag is shared by every instance. A start while it is set ends at once
     * and only notifies its callback.
     */
    public static boolean syncing;
    /**
     * Read by afterLogin after the device-list request: true leads to syncDevices, while false
     * ends the run without touching any stored record.
     */
    public boolean shouldSync;
    public SettingsChecker syncHelper;
    /**
     * Devices the stored records are synced against; null or empty makes syncDevices remove every
     * ChanToru record.
     */
    public List<ChanToruDevice> targets;

    /**
     * Called when a run ends, on whichever thread ends it, and also called at once when a start is
     * refused because another sync is running.
     */
    public interface SyncCallback {
        void onFinished();
    }

    public SyncDevicesSequence(Context context, SyncCallback callback) {
        syncHelper = new SettingsChecker(context);
        chanToruClient = new ChanToruClient();
        this.callback = callback;
        this.context = context;
        this.clientManager = ((TvSideView) context.getApplicationContext()).getRemoteClientManager();
    }

    /**
     * Used for direct syncing of a known list. It does not create the SettingsChecker or
     * ChanToruClient, and the register path it is started with uses neither.
     */
    public SyncDevicesSequence(Context context, SyncCallback callback, List<ChanToruDevice> targets) {
        this.callback = callback;
        this.context = context;
        this.clientManager = ((TvSideView) context.getApplicationContext()).getRemoteClientManager();
        this.targets = targets;
    }

    // Used by the sequence's callbacks to store their results.
    public static ChanToruLoginStatus setLoginStatus(SyncDevicesSequence sequence, ChanToruLoginStatus status) {
        sequence.loginStatus = status;
        return status;
    }

    public static List setTargets(SyncDevicesSequence sequence, List targets) {
        sequence.targets = targets;
        return targets;
    }

    public static boolean setShouldSync(SyncDevicesSequence sequence, boolean shouldSync) {
        sequence.shouldSync = shouldSync;
        return shouldSync;
    }

    public static Context getContext(SyncDevicesSequence sequence) {
        return sequence.context;
    }

    private void startSequence() {
        if (!tryStartSyncing()) {
            if (this.callback != null) {
                this.callback.onFinished();
            }
            return;
        }
        // tryStartSyncing set the flag before the settings check. Every return path below goes
        // through finishSequence, which clears it again.
        if (!ChanToruUtils.isChanToruEnabled() || !syncHelper.isSyncEnabled()) {
            finishSequence();
            return;
        }
        // The login check and later steps block on latches, so they run on a new thread rather
        // than on the caller's.
        new Thread(new Runnable() {

            public void run() {
                checkChantoruLoginStatus();
            }
        }).start();
    }

    /**
     * Skips the settings and login checks and syncs the given targets on a new thread.
     */
    private void startRegisterSync() {
        if (!tryStartSyncing()) {
            if (this.callback != null) {
                this.callback.onFinished();
            }
            return;
        }
        new Thread(new Runnable() {

            public void run() {
                syncDevices();
            }
        }).start();
    }

    public static void start(Context context, SyncCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not valid");
        }
        new SyncDevicesSequence(context, callback).startSequence();
    }

    public static void startWithTargets(Context context, SyncCallback callback, List<ChanToruDevice> targets) {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not valid");
        }
        new SyncDevicesSequence(context, callback, targets).startRegisterSync();
    }

    /**
     * Locks the class object, the same monitor the static synchronized tryStartSyncing uses, so
     * clearing the flag cannot interleave with a check-and-set.
     */
    private void setSyncing(boolean syncing) {
        synchronized (SyncDevicesSequence.class) {
            SyncDevicesSequence.syncing = syncing;
        }
    }

    /**
     * Atomic check-and-set: the first caller gets true and sets the flag, and later callers get
     * false until finishSequence clears it.
     */
    private static synchronized boolean tryStartSyncing() {
        if (syncing) {
            return false;
        }
        syncing = true;
        return true;
    }

    private void checkChantoruLoginStatus() {
        DebugLog.debug(TAG, "checkChantoruLoginStatus()");
        final CountDownLatch latch = new CountDownLatch(1);
        this.chanToruClient.checkLoginStatus(new SyncLoginStatusCallback(this, latch));
        // An interrupt is only logged; the method then carries on with whatever loginStatus had
        // been stored by then.
        try {
            latch.await();
        } catch (InterruptedException e) {
            DebugLog.debug(TAG, e);
        }
        // A maintenance status ends the run, while logout tries a login first.
        switch (this.loginStatus) {
            case loggedin:
                afterLogin();
                break;
            case maintenance:
                finishSequence();
                quitLooper();
                break;
            case logout:
                handleLogout();
                break;
            default:
                break;
        }
    }

    private void afterLogin() {
        CountDownLatch latch = new CountDownLatch(1);
        this.chanToruClient.getDeviceList(new SyncDeviceListCallback(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            DebugLog.debug(TAG, e);
        }
        if (this.shouldSync) {
            syncDevices();
        } else {
            finishSequence();
            quitLooper();
        }
    }

    /**
     * Starts the login sequence and waits for its callback; only a resulting loggedin status
     * continues to afterLogin, and any other status ends the run.
     */
    private void handleLogout() {
        final CountDownLatch latch = new CountDownLatch(1);
        ChanToruLoginSequence.start(this.context, new SyncLoginCallback(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            DebugLog.debug(TAG, e);
        }
        if (this.loginStatus == ChanToruLoginStatus.loggedin) {
            afterLogin();
            return;
        }
        finishSequence();
        quitLooper();
    }

    private void syncDevices() {
        // An empty target list means no devices remain, so every stored ChanToru record is
        // removed.
        if (this.targets == null || this.targets.isEmpty()) {
            removeDevices();
            finishSequence();
            quitLooper();
            return;
        }
        // await has no timeout, so each iteration blocks until that device's latch reaches zero;
        // registerDevice counts it down itself for devices it skips.
        for (ChanToruDevice dev : this.targets) {
            CountDownLatch latch = new CountDownLatch(1);
            registerDevice(dev, latch);
            try {
                latch.await();
            } catch (InterruptedException e) {
                DebugLog.debug(TAG, e);
            }
        }
        // Runs after all registrations, so records whose UUID matches a target, such as ones built
        // from target UUIDs in registerDevice, are kept.
        removeStaleDevices(this.targets);
        finishSequence();
        quitLooper();
    }

    /**
     * Clears the shared flag and notifies the callback. Each exit path of a started sequence calls
     * this exactly once.
     */
    private void finishSequence() {
        setSyncing(false);
        if (this.callback != null) {
            this.callback.onFinished();
        }
    }

    /**
     * Stops the current thread's Looper if it has one; on a worker thread without a prepared
     * Looper, myLooper returns null and nothing happens.
     */
    private void quitLooper() {
        if (Looper.myLooper() != null) {
            Looper.myLooper().quit();
        }
    }

    // Keeps records matching a target by UUID or MAC address (updating the UUID if needed); removes the rest.
    private void removeStaleDevices(List<ChanToruDevice> targets) {
        for (DeviceRecord rec : this.clientManager.getRecordsByProtocol(ClientType.ClientProtocol.CHANTORU)) {
            boolean found = false;
            for (ChanToruDevice d : targets) {
                if (!rec.getUuid().equals(d.getUuid())) {
                    // Stored MACs are normalised with formatMacAddress before comparing with the
                    // target's wired and wireless addresses. For example, a record with UUID A
                    // whose formatted MAC equals the wired MAC of target B is kept, updated to
                    // UUID B and given B's recorder ID.
                    if (!ChanToruUtils.formatMacAddress(rec.getMacAddress()).equals(d.getWiredMacAddress())
                            && !ChanToruUtils.formatMacAddress(rec.getMacAddress()).equals(d.getWirelessMacAddress())) {
                        continue;
                    }
                    // Waits for the record update to finish before setting the recorder ID on the
                    // same record.
                    CountDownLatch latch = new CountDownLatch(1);
                    ChanToruRegistrar.updateDeviceRecord(d.getUuid(), rec, this.context, new SyncUpdateCallback(this, latch));
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        DebugLog.debug(TAG, e);
                    }
                    ChanToruUtils.setRecorderId(rec, Integer.valueOf(d.getRecorderId()));
                }
                found = true;
                break;
            }
            // No target matched by UUID or by either MAC, so the record is removed.
            if (!found) {
                ChanToruUtils.removeDevice(this.context, rec);
            }
        }
    }

    private void registerDevice(ChanToruDevice d, CountDownLatch latch) {
        // Unsupported models and UUIDs the client manager already holds are skipped by counting
        // the latch down at once. The register callback receives the latch otherwise.
        if (!ChanToruUtils.isSupportedModel(d.getModelName())) {
            latch.countDown();
        } else if (this.clientManager.containsDevice(d.getUuid())) {
            latch.countDown();
        } else {
            // The model name doubles as friendly name and client-side alias, and it also selects
            // the device type.
            DeviceRecord rec = new DeviceRecordBuilder(d.getUuid()).setModelName(d.getModelName()).setFriendlyName(d.getModelName()).setClientSideAliasName(d.getModelName()).setDeviceType(ChanToruUtils.getDeviceType(d.getModelName())).setRecorderId(Integer.valueOf(d.getRecorderId())).build();
            ((TvSideView) this.context.getApplicationContext()).getRegistrationManager().register(rec, new SyncRegisterCallback(this, d, latch));
        }
    }

    /**
     * Removes every stored record that has the ChanToru protocol.
     */
    private void removeDevices() {
        for (DeviceRecord rec : this.clientManager.getRecordsByProtocol(ClientType.ClientProtocol.CHANTORU)) {
            ChanToruUtils.removeDevice(this.context, rec);
        }
    }
}
