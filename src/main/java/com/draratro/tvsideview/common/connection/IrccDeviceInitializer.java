/*
 * Runs at most one IRCC initialization session per device UUID and parks at most one more behind
 * it. authorize and registerDevice start a new session at once when none is pending; otherwise
 * they cancel the current one through refresh and put the new one in queued. Sessions report back
 * through the InitCallback methods, which tell the stored listener and then call promoteQueued to
 * clear the pending entry and start any queued session. On success, the device record is also
 * flagged as having used Wi-Fi and saved asynchronously.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.util.NullChecks;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class IrccDeviceInitializer implements IrccDeviceInitializer2.InitCallback {
    private static final String TAG = IrccDeviceInitializer.class.getSimpleName();

    public enum AuthMode {
        NORMAL,
        SILENT
    }

    private final Context context;

    /**
     * pending maps each UUID to its running session, and queued maps it to the single session
     * waiting behind that one.
     */
    private final Map<String, PendingAuth> pending = new ConcurrentHashMap<String, PendingAuth>();
    private final Map<String, PendingAuth> queued = new ConcurrentHashMap<String, PendingAuth>();

    private SuccessListener successListener = null;

    /**
     * listener and authMode are mutable so authorize can retarget a pending entry instead of
     * starting another session; with a null listener, results are not reported.
     */
    private static class PendingAuth {
        private final IrccDeviceInitializer2 session;
        private ResultListener listener;
        private AuthMode authMode;

        private PendingAuth(IrccDeviceInitializer2 session, ResultListener listener) {
            this.session = session;
            this.listener = listener;
        }
    }

    public interface ResultListener {
        void onCancel(String uuid);

        void onResult(String uuid, DeviceInitResult result);
    }

    public interface SuccessListener {
        void onSuccess(String uuid);
    }

    public IrccDeviceInitializer(Context context) {
        NullChecks.requireNonNull(context);
        this.context = context;
    }

    @Override
    public void onInitCanceled(String uuid) {
        if (!pending.containsKey(uuid)) {
            return;
        }

        // The listener is told before promoteQueued removes the pending entry and possibly starts
        // the queued session.
        ResultListener listener = pending.get(uuid).listener;

        if (listener != null) {
            listener.onCancel(uuid);
        }

        promoteQueued(uuid);
    }

    @Override
    public void onInitFinished(String uuid, DeviceInitResult result) {
        Objects.toString(result);

        try {
            getRemoteClientManager().getRecord(uuid);
        } catch (IllegalArgumentException e) {
            promoteQueued(uuid);
            return;
        }

        if (!pending.containsKey(uuid)) {
            return;
        }

        PendingAuth pa = pending.get(uuid);
        ResultListener listener = pa.listener;

        // Promoted before reporting. Unless a queued session took its place, authorize below finds
        // no pending entry and starts a fresh NORMAL session.
        promoteQueued(uuid);

        if (listener == null) {
            return;
        }

        // A pre-auth check error is retried as a NORMAL authorization only when this entry's
        // authMode is NORMAL; the listener then waits for the retry's result instead.
        if (
                DeviceInitResult.PRE_AUTH_CHECK_ERROR == result
                        && pa.authMode == AuthMode.NORMAL
                ) {
            authorize(uuid, listener, AuthMode.NORMAL);
            return;
        }

        listener.onResult(uuid, result);
    }

    @Override
    public void onInitSucceeded(String uuid) {
        DeviceRecord record = null;

        try {
            record = getRemoteClientManager().getRecord(uuid);
        } catch (IllegalArgumentException e) {
            promoteQueued(uuid);
            return;
        }

        if (!pending.containsKey(uuid)) {
            return;
        }

        // Order on success: persist the Wi-Fi flag, notify the global success listener, notify the
        // per-request listener, and only then free the slot.
        setRecordFlag(record);
        DeviceDbAccessor.getInstance().updateAsync(record);

        if (successListener != null) {
            successListener.onSuccess(uuid);
        }

        PendingAuth pa = pending.get(uuid);
        ResultListener listener = pa.listener;

        if (listener != null) {
            listener.onResult(uuid, DeviceInitResult.SUCCESS);
        }

        promoteQueued(uuid);
    }

    public void refresh(String uuid) {
        if (!pending.containsKey(uuid)
                || !getRemoteClientManager().isRegistered(uuid)) {
            return;
        }

        PendingAuth pa = pending.get(uuid);
        IrccDeviceInitializer2 session = pa.session;

        session.cancelCurrent();
    }

    private RemoteClientManager getRemoteClientManager() {
        return ((TvSideViewApplication) context.getApplicationContext())
                .getRemoteClientManager();
    }

    /**
     * Returns false only when the UUID has no record. If a session is pending and the client is
     * not ready, or a session is already queued, the pending entry takes the new mode and listener
     * and nothing new starts. Otherwise a pending session is cancelled and the new one is queued.
     * With nothing pending, the session starts at once.
     */
    public boolean authorize(String uuid, ResultListener listener, AuthMode authMode) {
        Objects.toString(authMode);

        DeviceRecord record;

        try {
            record = getRemoteClientManager().getRecord(uuid);
        } catch (IllegalArgumentException e) {
            return false;
        }

        PendingAuth pa = pending.get(uuid);
        boolean q = false;

        if (pa != null) {
            if (!isClientReady(uuid) || queued.containsKey(uuid)) {
                pa.authMode = authMode;
                pa.listener = listener;

                return true;
            }

            refresh(uuid);

            q = true;
        }

        IrccDeviceInitializer2 session =
                new IrccDeviceInitializer2(
                        context,
                        this,
                        authMode == AuthMode.SILENT
                );

        pa = new PendingAuth(session, listener);

        if (q) {
            queued.put(uuid, pa);
        } else {
            pending.put(uuid, pa);
            // A session that fails to start is handled like a cancellation, which notifies the
            // listener and frees the slot.
            if (!pa.session.initialize(record)) {
                onInitCanceled(uuid);
            }
        }

        return true;
    }

    /**
     * Follows the same slot rules as authorize, but always creates a silent session with no
     * listener, and leaves a kept pending session untouched.
     */
    public boolean registerDevice(String uuid) {
        DeviceRecord record = null;

        try {
            record = getRemoteClientManager().getRecord(uuid);
        } catch (IllegalArgumentException e) {
            return false;
        }

        PendingAuth pa = pending.get(uuid);
        boolean q = false;

        if (pa != null) {
            if (!isClientReady(uuid) || queued.containsKey(uuid)) {
                return true;
            }

            refresh(uuid);

            q = true;
        }

        IrccDeviceInitializer2 session =
                new IrccDeviceInitializer2(
                        context,
                        this,
                        true
                );

        pa = new PendingAuth(session, null);

        if (q) {
            queued.put(uuid, pa);
        } else {
            pending.put(uuid, pa);
            if (!pa.session.initialize(record)) {
                onInitCanceled(uuid);
            }
        }

        return true;
    }

    /**
     * True only when a Scalar client exists and reports needsReconnect; either lookup exception
     * gives false.
     */
    public boolean isClientReady(String uuid) {
        boolean res = false;

        try {
            ScalarClient client = getRemoteClientManager().getScalarClient(uuid);

            if (client != null && client.needsReconnect()) {
                res = true;
            }
        } catch (RemoteClientManager.ClientTypeException ignored) {
        } catch (IllegalArgumentException ignored) {
        }

        return res;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    /**
     * Always clears the pending slot first. A queued session whose record has gone is dropped;
     * otherwise it becomes pending and starts, and a failed start goes through onInitCanceled,
     * which clears it again.
     */
    void promoteQueued(String uuid) {
        pending.remove(uuid);
        PendingAuth pa = queued.remove(uuid);

        if (pa == null) {
            return;
        }

        DeviceRecord record = null;

        try {
            record = getRemoteClientManager().getRecord(uuid);
        } catch (IllegalArgumentException ignored) {
            return;
        }

        pending.put(uuid, pa);
        if (!pa.session.initialize(record)) {
            onInitCanceled(uuid);
        }
    }

    private void setRecordFlag(DeviceRecord record) {
        record.setWifiEverUsed(true);
    }
}
