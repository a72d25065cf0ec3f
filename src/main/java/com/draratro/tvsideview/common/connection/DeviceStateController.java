/*
 * Fans device lifecycle events out to a built-in set of listeners plus any added later. Events
 * come from the connection helper callbacks that registerCallbacks installs and from two local
 * broadcasts about unregistered devices. Each notify method resolves the device record where it is
 * called, then posts a loop over the listeners to the handler. Adding and removing listeners is
 * posted to the same handler, so changes made through those methods land between loops, never
 * during one.
 */
package com.draratro.tvsideview.common.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.dial.DialDeviceListener;
import com.draratro.tvsideview.common.ircc.IrccController;

import java.util.ArrayList;
import java.util.List;

import app.lorratro.LorraTroDeviceListener;
import app.dlna.infoserver.MediaServerStateListener;
import promotion.banner.PromotionBannerSelector;
import app.recording.core.DeviceRecordListener;
import app.dlna.support.RendererStateListener;

public class DeviceStateController {

    public static final String TAG = DeviceStateController.class.getSimpleName();

    /**
     * Callbacks run on the handler's thread. The record passed to the first four is exactly what
     * findDeviceRecord returned, with no null check, while onDeviceUnregistered receives only the
     * id.
     */
    public interface DeviceStateListener {

        void onServiceDetected(DeviceRecord deviceRecord, String serviceId, SsdpServiceType type);

        void onDeviceInitialized(DeviceRecord deviceRecord);

        void onDeviceUpdated(DeviceRecord deviceRecord);

        void onDeviceUnregistered(String uuid);

        void onDeviceRegistered(DeviceRecord deviceRecord);
    }

    public final Context context;

    /**
     * Created with no Looper argument, so it runs posted work on the thread that constructed the
     * controller, and that thread must have a Looper.
     */
    public final Handler handler;

    public final List<DeviceStateListener> listeners;

    /**
     * The six built-in listeners are added directly, before anything is posted, so they receive
     * events in this order and ahead of any listener added later.
     */
    public DeviceStateController(Context context) {
        this.context = context;
        handler = new Handler();
        listeners = new ArrayList<DeviceStateListener>();
        listeners.add(new DialDeviceListener(context));
        listeners.add(new DeviceRecordListener(context));
        listeners.add(new MediaServerStateListener(context));
        listeners.add(new RendererStateListener(context));
        listeners.add(new LorraTroDeviceListener(context));
        listeners.add(PromotionBannerSelector.getInstance());

        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions lead to notifyDeviceUnregistered, each reading the uuid from its
                // own extra key; the filter below admits only these two actions.
                switch (intent.getAction()) {
                case "com.draratro.tvsideview.connection.device.unregistered":
                    notifyDeviceUnregistered(intent.getStringExtra("com.draratro.tvsideview.connection.device.extra.uuid"));
                    break;
                case "com.draratro.tvsideview.infrared.device.unregistered":
                    notifyDeviceUnregistered(intent.getStringExtra("com.draratro.tvsideview.infrared.device.extra.uuid"));
                    break;
                }
            }
        }, new IntentFilter() {
            {
                addAction("com.draratro.tvsideview.connection.device.unregistered");
                addAction("com.draratro.tvsideview.infrared.device.unregistered");
            }
        });
    }

    public void addListener(DeviceStateListener listener) {
        postAddListener(listener);
    }

    /**
     * Posting defers the add until the handler runs it, so events posted before this call do not
     * reach the new listener.
     */
    public final void postAddListener(final DeviceStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);
            }
        });
    }

    /**
     * Casts the stored context itself, not its application context, so the context given to the
     * constructor must be the TvSideViewApplication object.
     */
    public final DeviceRecord findDeviceRecord(String deviceId) {
        TvSideViewApplication app = (TvSideViewApplication)context;
        return app.getRemoteClientManager().getRecord(deviceId);
    }

    /**
     * The record is looked up on the calling thread at call time, while the listeners run later on
     * the handler thread and receive that same object.
     */
    public final void notifyServiceDetected(final String deviceId, final String serviceId, final SsdpServiceType type) {

        final DeviceRecord record = findDeviceRecord(deviceId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceStateListener listener : listeners) {
                    listener.onServiceDetected(record, serviceId, type);
                }
            }
        });
    }

    public final void notifyDeviceInitialized(String deviceId) {

        final DeviceRecord record = findDeviceRecord(deviceId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceStateListener listener : listeners) {
                    listener.onDeviceInitialized(record);
                }
            }
        });
    }

    public final void notifyDeviceUpdated(String deviceId) {

        final DeviceRecord record = findDeviceRecord(deviceId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceStateListener listener : listeners) {
                    listener.onDeviceUpdated(record);
                }
            }
        });
    }

    public final void notifyDeviceRegistered(String deviceId) {
        final DeviceRecord record = findDeviceRecord(deviceId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceStateListener listener : listeners) {
                    listener.onDeviceRegistered(record);
                }
            }
        });
    }

    /**
     * Passes the id straight through, with no record lookup.
     */
    public final void notifyDeviceUnregistered(final String deviceId) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceStateListener listener : listeners) {
                    listener.onDeviceUnregistered(deviceId);
                }
            }
        });
    }

    public void removeListener(DeviceStateListener listener) {
        postRemoveListener(listener);
    }

    /**
     * Like postAddListener, the removal waits its turn on the handler, so events already posted
     * still reach the listener.
     */
    public final void postRemoveListener(final DeviceStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
            }
        });
    }

    /**
     * Installs one callback per helper hook, each forwarding the device id to a notify method: the
     * registration id goes to notifyDeviceRegistered, IRCC init success to
     * notifyDeviceInitialized, command results to notifyDeviceUpdated and DIAL requests to
     * notifyServiceDetected. Until this runs, none of these helper events reach any listener.
     */
    public void registerCallbacks() {
        TvSideViewApplication app = (TvSideViewApplication)context.getApplicationContext();
        DeviceConnectionManager helper = app.getConnectionHelper();

        helper.setDeviceIdCallback(new RegistrationController.DeviceIdCallback() {

            @Override
            public void onDeviceId(String deviceId) {
                notifyDeviceRegistered(deviceId);
            }
        });

        helper.setSuccessListener(new IrccDeviceInitializer.SuccessListener() {

            @Override
            public void onSuccess(String deviceId) {
                notifyDeviceInitialized(deviceId);
            }
        });

        helper.setCommandCallback(new IrccController.CommandCallback() {
            @Override
            public void onResult(String deviceId) {
                notifyDeviceUpdated(deviceId);
            }
        });

        helper.setDialRequestHandler(new DeviceDetectionAssistant.DialRequestHandler() {

            @Override
            public void sendDialRequest(String deviceId, String serviceId, SsdpServiceType type) {
                notifyServiceDetected(deviceId, serviceId, type);
            }
        });
    }
}
