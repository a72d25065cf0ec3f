/*
 * Tests the device registration lifecycle of the remote client manager. Registering and then
 * removing the demo device is checked three ways: the manager's state, the stored IP records and
 * the local broadcasts. Registering the same uuid again, and registering a record with no uuid,
 * are checked for their effect. Receivers registered on the app's LocalBroadcastManager record
 * each announcement. storedUuidAfterWrites lets the database accessor's queued writes run before
 * it reads.
 */
package com.draratro.tvsideview.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.devices.DeviceRecordUtils;

/**
 * Device records: a device registered through the app's client manager gets its protocol client,
 * is stored and announced; removed as the device settings remove it, it is announced gone and
 * leaves memory and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    @Test
    public void registerAndRemoveAreAnnouncedAndStored() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        // One filter carries both actions, so a single list records registration and removal in
        // arrival order, each as action plus uuid.
        IntentFilter filter = new IntentFilter(RemoteClientManager.ACTION_DEVICE_REGISTERED);
        filter.addAction(RemoteClientManager.ACTION_DEVICE_UNREGISTERED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + " " + intent.getStringExtra(RemoteClientManager.EXTRA_UUID));
            }
        }, filter);
        DeviceRecord device = DemoDeviceFactory.createDemoDeviceRecord(0);
        String uuid = device.getUuid();
        DeviceConnectionManager connections = app.getDeviceConnectionManager();
        RemoteClientManager clients = connections.getRemoteClientManager();

        // registerDevice returns true on success, and a non-null UNR client shows that the manager
        // made the record's protocol client.
        assertTrue(clients.registerDevice(device, new HashSet<>()));
        assertNotNull(clients.getUnrClient(uuid));
        // The helper reads only the first stored IP record, so this checks that this record is the
        // demo device's.
        assertEquals(uuid, storedUuidAfterWrites());

        DeviceRecordUtils.removeRecord(connections, app.getDataManager(), device);
        // LocalBroadcastManager delivers through a main-thread handler, so both announcements
        // reach the receiver only when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clients.isRegistered(uuid));
        // A null result means the stored IP list is empty after the removal was written.
        assertEquals(null, storedUuidAfterWrites());
        // Exactly two announcements are expected, registration first, and both carry the same
        // uuid.
        assertEquals(List.of(RemoteClientManager.ACTION_DEVICE_REGISTERED + " " + uuid,
                RemoteClientManager.ACTION_DEVICE_UNREGISTERED + " " + uuid), heard);
    }

    /** A device registered again keeps its entry (one announcement, its record replaced); a record
     * without a uuid is refused. */
    @Test
    public void registeringAgainReplacesTheRecordOnlyAndNoUuidIsRefused() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra(RemoteClientManager.EXTRA_UUID));
            }
        }, new IntentFilter(RemoteClientManager.ACTION_DEVICE_REGISTERED));
        // a manager with nothing loaded (the app's holds the demo device as pending)
        RemoteClientManager clients = new RemoteClientManager(app);
        // Both factory indexes are expected to give the same uuid: the assertions below treat the
        // second registration as hitting the first one's entry.
        DeviceRecord first = DemoDeviceFactory.createDemoDeviceRecord(0);
        DeviceRecord again = DemoDeviceFactory.createDemoDeviceRecord(1);

        clients.registerDevice(first, new HashSet<>());
        clients.registerDevice(again, new HashSet<>());
        // The empty uuid makes registerDevice return false.
        assertFalse(clients.registerDevice(new DeviceRecord("", false, new HashSet<>(),
                ClientType.DEDICATED_UNR, new HashMap<>(), null), new HashSet<>()));
        // Runs the queued broadcast deliveries before the heard list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Only one announcement arrives, so registering a uuid that is already present sends none.
        assertEquals(List.of(first.getUuid()), heard);
        assertEquals(1, clients.getAllRecords().size());
        // This is an identity check: the entry now holds the second record object itself.
        assertTrue(clients.getRecord(first.getUuid()) == again);
    }

    /** The uuid of the stored IP device record once the database's queued writes ran. */
    private static String storedUuidAfterWrites() throws Exception {
        DeviceDbAccessor db = DeviceDbAccessor.getInstance();
        // Submitting an empty task and waiting on it lets the writes queued ahead of it on the
        // accessor's executor finish before the read.
        db.executor.submit(() -> { }).get();
        List<DeviceRecord> stored = db.getRecords(DeviceDbAccessor.DeviceType.IP);
        // An empty IP list gives null, which the removal check expects.
        return stored.isEmpty() ? null : stored.get(0).getUuid();
    }
}
