package com.draratro.tvsideview.common.dial;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

import java.util.List;

/**
 * Obtains the DIAL client for a device.
 *
 */
public class DialClientProvider {
    public static final String TAG = "i";

    public final RemoteClientManager clientManager;
    public final Context context;

    /**
     * Standard constructor.
     *
     * @param context application context
     */
    public DialClientProvider(Context context) {
        this.context = context;
        // The application context must be a TvSideViewApplication; any other context throws
        // ClassCastException.
        clientManager = ((TvSideViewApplication)context.getApplicationContext()).getRemoteClientManager();
    }

    /**
     * Whether the device is a BRAVIA from 2024 or later; such devices get their DIAL client
     * from the remote client instead of the direct DIAL clients.
     */
    public static boolean isBravia2024OrLater(final DeviceRecord record) {
        // A true result makes the other methods return the scalar client's DIAL client, skipping
        // the factory and the proxy.
        return DeviceType.isBravia2024orLater(record.getDeviceType());
    }

    /**
     * Creates the DIAL client and returns its reference.
     *
     * @param record device record to create DIAL client with
     * @return DIAL client reference, or null if failed to create
     */
    public AppClient getClient(DeviceRecord record) {
        // Devices from 2024 or later never reach the factory; their client comes from the scalar
        // client.
        final String deviceId = record.getUuid();
        try {
            if (isBravia2024OrLater(record)) {
                return clientManager.getScalarClient(deviceId).getDialClient();
            }
            DialClientFactory factory = new DialClientFactory(context);
            List<DialQueueClient> list = factory.createClients(record);
            // Clients are added only when the factory produced some. The device's proxy is
            // returned either way, so an earlier proxy can come back unchanged.
            if (list.size() != 0) {
                DialClientManager manager = ensureClientSlot(deviceId);
                manager.addDevices(list);
            }
            DialClientManager extraManager = clientManager.getDialClientProxy(deviceId);
            return extraManager;
        } catch (RemoteClientManager.ClientTypeException e) {
            e.getMessage();
        } catch (IllegalArgumentException iae) {
            iae.getMessage();
        }
        return null;
    }

    /**
     * Returns application specific DIAL client.
     */
    public AppClient getClientForApp(DeviceRecord record, final String appId) {
        try {
            if (isBravia2024OrLater(record)) {
                return clientManager.getScalarClient(record.getUuid()).getDialClient();
            }
            DialClientFactory factory = new DialClientFactory(context);
            final DialQueueClient client = factory.createClientForService(record, appId);
            // A null client means the service is not valid for this device, and nothing is added.
            if (client == null) {
                // invalid service for this device
            } else {
                DialClientManager manager = ensureClientSlot(record.getUuid());
                manager.addDevice(client);
            }
            DialClientManager extraManager = clientManager.getDialClientProxy(record.getUuid());
            return extraManager;
        } catch (RemoteClientManager.ClientTypeException e) {
            e.getMessage();
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        return null;
    }

    // create it first if missing
    public final DialClientManager ensureClientSlot(String deviceId) {
        // Creates and registers a manager only when none exists, then returns the registered one,
        // so repeated calls share a single manager.
        if (!clientManager.hasDialProxy(deviceId)) {
            DialClientManager manager = new DialClientManager();
            clientManager.setDialClientProxy(deviceId, manager);
        }
        return clientManager.getDialClientProxy(deviceId);
    }

    /**
     * Returns the DIAL client of the device with the given ID.
     */
    public AppClient getClientById(final String deviceId) {
        try {
            // No clients are created here; only a proxy set up by an earlier getClient or
            // getClientForApp can be returned.
            DeviceRecord record = clientManager.getRecord(deviceId);
            if (isBravia2024OrLater(record)) {
                return clientManager.getScalarClient(deviceId).getDialClient();
            }
            DialClientManager manager = clientManager.getDialClientProxy(deviceId);
            return manager;
        } catch (RemoteClientManager.ClientTypeException e) {
            // just return null
        } catch (IllegalArgumentException iae) {
            // just return null
        }
        return null;
    }
}
