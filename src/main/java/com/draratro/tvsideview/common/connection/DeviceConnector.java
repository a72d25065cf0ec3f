/*
 * Starts a registration run for a device by queuing one registration task, chosen by the device's
 * client type, and then starting the task chain with a RegistrationContext that carries the
 * Android context and the record. connect passes no client to its task, only a pin on the scalar
 * path; connectWithClient passes a client and token supplied by the caller. The chain's completion
 * callbacks are forwarded to the ConnectListener given at construction.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.unr.MUnrClient;

public class DeviceConnector extends TaskChain {

    public static final String TAG = "i";

    public interface ConnectListener {
        void onConnectFinished(DeviceRegistrationTasks.RegistrationContext params, DeviceConnector registrator);
        void onConnectStarted(DeviceRegistrationTasks.RegistrationContext params, DeviceConnector registrator);
        void onConnectCanceled(DeviceRegistrationTasks.RegistrationContext params, DeviceConnector registrator);
    }

    public final Context context;
    public final ConnectListener listener;

    /**
     * The chain is given a Handler on the context's main looper.
     */
    public DeviceConnector(Context context, ConnectListener l) {
        super(new Handler(context.getMainLooper()));
        this.context = context;
        this.listener = l;
    }

    /**
     * For client types other than the three dedicated ones, this returns false without queuing or
     * starting anything; otherwise it returns true once the chain has been started.
     */
    public boolean connect(DeviceRecord record, String pin) {
        switch (record.getClientType()) {
            case DEDICATED_UNR:
                addTask(new DeviceRegistrationTasks.NewUnrRegistration(this));
                break;
            case DEDICATED_SCALAR:
                addTask(new DeviceRegistrationTasks.NewScalarRegistration(this, pin));
                break;

            case DEDICATED_XSRS:
                addTask(new DeviceRegistrationTasks.XsrsRegistration(this));
                break;

            default:
                return false;
        }
        DeviceRegistrationTasks.RegistrationContext params = new DeviceRegistrationTasks.RegistrationContext();

        params.context = this.context;
        params.record = record;
        start(params);
        return true;
    }

    /**
     * Unlike connect, this reports nothing for an unsupported client type and simply returns. The
     * client must be an MUnrClient for DEDICATED_UNR and a ScalarClient for DEDICATED_SCALAR, or
     * the cast throws ClassCastException.
     */
    public void connectWithClient(DeviceRecord deviceRecord, IrccController client, String token){
        switch (deviceRecord.getClientType()) {
            case DEDICATED_UNR:
                addTask(new DeviceRegistrationTasks.ExistingUnrRegistration((MUnrClient) client, token, this));
                break;
            case DEDICATED_SCALAR:
                addTask(new DeviceRegistrationTasks.ExistingScalarRegistration((ScalarClient) client, token, this));
                break;
            default:
                return;
        }

        DeviceRegistrationTasks.RegistrationContext params = new DeviceRegistrationTasks.RegistrationContext();

        params.context = this.context;
        params.record = deviceRecord;
        start(params);
    }

    @Override
    public void onCancelled(ConnectionTask.TaskContext c) {
        listener.onConnectStarted((DeviceRegistrationTasks.RegistrationContext) c, this);
    }

    @Override
    public void onAllDone(ConnectionTask.TaskContext c) {
        listener.onConnectCanceled((DeviceRegistrationTasks.RegistrationContext) c, this);
    }

    @Override
    public void onFailed(ConnectionTask.TaskContext c) {
        listener.onConnectFinished((DeviceRegistrationTasks.RegistrationContext) c, this);
    }
}
