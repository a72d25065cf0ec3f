/*
 * Builds and starts DIAL launch clients for a device record, one for each observed device
 * identity. When the connection helper reports the identity's name as active, it makes a
 * DialExClient backed by the shared AppDatabase; otherwise it makes a plain DialQueueClient.
 * Either way bindClient starts the client's worker and copies the auth cookie from the device's
 * ScalarClient. A failure there stops the client and yields null, and createClients leaves such
 * nulls out of its list.
 */
package com.draratro.tvsideview.common.dial;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceIdentity;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.scalar.ScalarClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Creates App clients
 */
public class DialClientFactory {
    public static final String TAG = "q";
    public final Context context;
    public final RemoteClientManager remoteClientManager;
    public final DeviceConnectionManager deviceRegistry;

    /**
     * The application context must be a TvSideViewApplication, or the cast throws
     * ClassCastException.
     */
    public DialClientFactory(Context context) {
        this.context = context;
        TvSideViewApplication tvApp = (TvSideViewApplication)context.getApplicationContext();
        this.remoteClientManager = tvApp.getRemoteClientManager();
        this.deviceRegistry = tvApp.getConnectionHelper();
    }

    /**
     * Returns null when no identity is known for serviceTarget, or when binding fails.
     */
    public DialQueueClient createClientForService(DeviceRecord deviceRecord, String serviceTarget) {
        DeviceIdentity identity = deviceRegistry.getDeviceIdentity(serviceTarget);
        if (identity == null) {
            return null;
        }
        return createClient(deviceRecord, identity);
    }

    public List<DialQueueClient> createClients(DeviceRecord deviceRecord) {
        List<DialQueueClient> result = new ArrayList<DialQueueClient>();
        String serverUrl = DeviceRecordUtils.getServerUrl(deviceRecord);
        // Gathers one client per identity observed at the record's server URL, so an empty set
        // gives an empty list.
        Set<DeviceIdentity> identities = deviceRegistry.findObservations(serverUrl);
        for (DeviceIdentity identity : identities) {
            DialQueueClient client = createClient(deviceRecord, identity);
            if (client != null) {
                result.add(client);
            }
        }
        return result;
    }

    public final DialQueueClient createClient(DeviceRecord deviceRecord, DeviceIdentity identity) {
        if (deviceRegistry.isActive(identity.getName())) {
            return createDialExClient(deviceRecord, identity.getUuid(), identity.getAddress());
        } else {
            return createHttpClient(deviceRecord, identity.getUuid(), identity.getAddress());
        }
    }

    public final DialQueueClient createHttpClient(DeviceRecord deviceRecord, String target, String url) {
        DialQueueClient client = new DialQueueClient(deviceRecord.getUuid(), target, url);
        try {
            bindClient(deviceRecord.getUuid(), client);
        } catch (IllegalStateException e) {
            client.stop();
            e.getMessage();
            return null;
        }
        return client;
    }

    public final DialExClient createDialExClient(final DeviceRecord deviceRecord, String target, String url) {
        TvSideViewApplication tvSideViewApplication = (TvSideViewApplication) context.getApplicationContext();
        AppDatabase appDatabase = tvSideViewApplication.getDialManager();
        // When a description loads, the listener copies its device id and type into the record and
        // saves the record asynchronously.
        DialExClient dialExClient = new DialExClient(appDatabase, deviceRecord.getUuid(), target, url, new DialExClient.DescriptionListener() {
            @Override
            public void onDescriptionLoaded(DialExClient dialExClient) {
                deviceRecord.setDeviceId(dialExClient.getDeviceId2());
                deviceRecord.setMetaUxDeviceType(dialExClient.getDeviceType());
                DeviceDbAccessor.getInstance().updateAsync(deviceRecord);
            }
        });
        try {
            bindClient(deviceRecord.getUuid(), dialExClient);
        } catch (IllegalStateException e) {
            dialExClient.stop();
            e.getMessage();
            return null;
        }
        // Only a client that bound successfully is recorded: its app name value is stored as the
        // record's DIAL service entry and the record is saved.
        DeviceRecordUtils.putServiceUrl(deviceRecord, SsdpServiceType.DIAL, dialExClient.getAppName());
        DeviceDbAccessor.getInstance().updateAsync(deviceRecord);
        return dialExClient;
    }

    /**
     * The worker starts before the cookie lookup, so callers must stop the client when
     * IllegalStateException comes out. A ClientTypeException or a null ScalarClient leaves the
     * client running without a cookie.
     */
    public final void bindClient(String uuid, DialQueueClient queueClient) {
        queueClient.start3();
        try {
            ScalarClient scalarClient = remoteClientManager.getScalarClient(uuid);
            if (scalarClient != null) {
                String cookie = scalarClient.getAuthCookieString();
                queueClient.setCookie(cookie);
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(e);
        } catch (RemoteClientManager.ClientTypeException e) {
        }
    }
}
