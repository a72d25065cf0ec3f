/*
 * Keeps one IRCC result listener attached to each device's IRCC client as device-state events
 * arrive. Registration and initialization attach a fresh listener and replace any earlier one,
 * while an update detaches the listener and forgets it. Listeners are stored in a map keyed by
 * device UUID, which is how a later event finds the listener to detach. A failed result is
 * reported as a toast posted to the handler's thread. A Forbidden status also disconnects that
 * client first.
 */
package app.remote;

import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.ircc.IrccResult;
import com.draratro.tvsideview.common.ircc.IrccResultListener;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.functions.remote.irccip.IrccErrorToast;

import java.util.HashMap;
import java.util.Objects;

/**
 * Registers an IRCC result listener for each device and shows an error toast when a command fails.
 */

public class RemoteDeviceStateHandler implements DeviceStateController.DeviceStateListener {
    public static final String TAG = "d";
    /**
     * Listener currently attached for each device, keyed by record UUID. Entries are replaced on
     * register or initialize and removed on update.
     */
    public final HashMap<String, IrccResponseHandler> callbacksByDeviceId = new HashMap<String, IrccResponseHandler>();
    public final Context context;
    public final Handler handler;

    public RemoteDeviceStateHandler(Context context) {
        this.context = context;
        // A Handler made with no arguments binds to the Looper of the constructing thread. This
        // object must therefore be built on a thread that has a Looper, and failure toasts run on
        // that thread.
        handler = new Handler();
    }

    public static String getTag() {
        return TAG;
    }

    public static Context getContext(RemoteDeviceStateHandler stateHandler) {
        return stateHandler.context;
    }

    public static Handler getHandler(RemoteDeviceStateHandler stateHandler) {
        return stateHandler.handler;
    }

    @Override
    public void onDeviceRegistered(DeviceRecord record) {
        registerRemote(record);
    }

    /**
     * Unregistration leaves any stored listener and its map entry untouched.
     */
    @Override
    public void onDeviceUnregistered(String deviceId) {

    }

    @Override
    public void onDeviceUpdated(DeviceRecord record) {
        // An update only detaches the listener. It is attached again only by a later register or
        // initialize event.
        removeRemote(record);
    }

    @Override
    public void onDeviceInitialized(DeviceRecord record) {
        registerRemote(record);
    }

    @Override
    public void onServiceDetected(DeviceRecord record, String serviceId, SsdpServiceType ssdpServiceType) {

    }


    public final void removeRemote(DeviceRecord record) {
        // registerRemote skips this client type as well, so there is nothing of it to detach.
        if (ClientType.DEDICATED_XSRS == record.getClientType()) {
            return;
        }
        TvSideView tvSideView = (TvSideView) this.context.getApplicationContext();
        RemoteClientManager remoteClientManager = tvSideView.getRemoteClientManager();
        // Detaching is only attempted while the manager still reports a client for this UUID. The
        // map entry is dropped either way.
        if (remoteClientManager.isRegistered(record.getUuid())) {
            remoteClientManager.getIrccClient(record.getUuid()).removeListener(callbacksByDeviceId.get(record.getUuid()));
        }
        callbacksByDeviceId.remove(record.getUuid());
    }

    public final void registerRemote(DeviceRecord record) {
        if (ClientType.DEDICATED_XSRS == record.getClientType()) {
            return;
        }
        TvSideView tvSideView = (TvSideView) this.context.getApplicationContext();
        RemoteClientManager remoteClientManager = tvSideView.getRemoteClientManager();
        IrccController irccClient = remoteClientManager.getIrccClient(record.getUuid());
        // An earlier listener is removed from the client it was stored with, not from the newly
        // fetched one, so it stops reporting results.
        IrccResponseHandler previous = callbacksByDeviceId.get(record.getUuid());
        if (previous != null) {
            previous.irccClient.removeListener(previous);
        }
        // The listener is stored before it is added, so the map and the client hold the same
        // object, which removeRemote later looks up.
        callbacksByDeviceId.put(record.getUuid(), new IrccResponseHandler(irccClient));
        irccClient.addListener(callbacksByDeviceId.get(record.getUuid()));
    }

    public class IrccResponseHandler implements IrccResultListener {

        /**
         * Client this listener was added to, kept so that a later registerRemote can detach it
         * from that same client.
         */
        public IrccController irccClient;

        public IrccResponseHandler(IrccController irccClient) {
            this.irccClient = irccClient;
        }

        @Override
        public void onResult(final IrccResult irccResult) {
            RemoteDeviceStateHandler.getTag();
            Objects.toString(irccResult.status);
            // Any status other than OK counts as a failure. OK results produce nothing.
            if (!StatusCode.OK.equals(irccResult.status)) {
                // Forbidden is compared by identity, and the client is disconnected before the
                // toast is queued.
                if (irccResult.status == StatusCode.Forbidden) {
                    irccClient.disconnect();
                }
                // Posting runs the toast on the outer handler's thread, whichever thread delivers
                // the result.
                getHandler(RemoteDeviceStateHandler.this).post(new Runnable() {

                    @Override
                    public void run() {
                        IrccErrorToast.showIrccErrorToast(getContext(RemoteDeviceStateHandler.this).getApplicationContext(), irccResult.status);
                    }
                });
            }
        }

    }
}
