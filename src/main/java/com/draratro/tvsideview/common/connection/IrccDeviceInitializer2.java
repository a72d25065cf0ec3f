/*
 * Runs initialisation for one registered device. It looks up the device's protocol client in the
 * application's RemoteClientManager, queues the matching DeviceInitHelper task and starts the
 * chain with InitTaskParams holding the context and the device uuid. The chain itself is passed as
 * the task listener. Its success, failure and cancel outcomes are forwarded to InitCallback with
 * the device id and, on failure, the DeviceInitResult the task stored.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.unr.MUnrClient;

import java.util.Objects;

public class IrccDeviceInitializer2 extends TaskChain {

    public static final String TAG = IrccDeviceInitializer.class.getSimpleName();

    public interface InitCallback {
        void onInitCanceled(String deviceId);
        void onInitFinished(String deviceId, DeviceInitResult result);
        void onInitSucceeded(String deviceId);
    }

    public final Context context;
    public final InitCallback listener;
    public final boolean useFallbackScalar;

    public IrccDeviceInitializer2(Context context, InitCallback listener, boolean useFallbackScalar) {
        super(new Handler(context.getMainLooper()));
        this.context = context;
        this.listener = listener;
        this.useFallbackScalar = useFallbackScalar;
    }

    /**
     * Returns false without starting anything when the client type is neither dedicated UNR nor
     * dedicated scalar, or when getting the scalar client throws. Otherwise it returns true after
     * starting the chain.
     */
    public boolean initialize(DeviceRecord record) {
        record.getUuid();
        Objects.toString(record.getClientType());

        switch (record.getClientType()) {
        case DEDICATED_UNR: {
            MUnrClient client = getRemoteClientManager().getUnrClient(record.getUuid());
            addTask(new DeviceInitHelper.MUnrInitTask(client, IrccDeviceInitializer2.this));
            break;
        }
        case DEDICATED_SCALAR: {
            ScalarClient client;
            try {
                client = getRemoteClientManager().getScalarClient(record.getUuid());
            } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
                return false;
            }

            // The flag selects forceConnectAsync through ScalarRegistrationTask instead of a plain
            // connectAsync through ScalarInitTask.
            if (useFallbackScalar) {
                addTask(new DeviceInitHelper.ScalarRegistrationTask(client, this));
            } else {
                addTask(new DeviceInitHelper.ScalarInitTask(client, this));
            }
            break;
        }
        default:
            Objects.toString(record.getClientType());
            return false;
        }

        DeviceInitHelper.InitTaskParams params = new DeviceInitHelper.InitTaskParams();
        params.context = this.context;
        params.deviceId = record.getUuid();

        start(params);
        return true;
    }

    @Override
    public void onCancelled(ConnectionTask.TaskContext params) {
        DeviceInitHelper.InitTaskParams initParams = (DeviceInitHelper.InitTaskParams) params;
        listener.onInitCanceled(initParams.deviceId);
    }

    @Override
    public void onAllDone(ConnectionTask.TaskContext params) {
        DeviceInitHelper.InitTaskParams initParams = (DeviceInitHelper.InitTaskParams) params;
        listener.onInitSucceeded(initParams.deviceId);
    }

    /**
     * The reason read here is the one the failing task stored in the params before notifying.
     */
    @Override
    public void onFailed(ConnectionTask.TaskContext params) {
        DeviceInitHelper.InitTaskParams initParams = (DeviceInitHelper.InitTaskParams) params;
        listener.onInitFinished(initParams.deviceId, initParams.result);
    }

    /**
     * Requires the application context to be a TvSideViewApplication, otherwise the cast throws
     * ClassCastException.
     */
    public final RemoteClientManager getRemoteClientManager() {
        return ((TvSideViewApplication)context.getApplicationContext()).getRemoteClientManager();
    }
}
