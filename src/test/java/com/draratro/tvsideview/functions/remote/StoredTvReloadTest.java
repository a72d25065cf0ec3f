/*
 * Checks that a registered TV is rebuilt from the device database after ConnectionServiceKiller
 * shuts the connections down. Each test registers and connects the TV through RegisteredTv.found,
 * drains the database executor, kills the connections, announces the TV again, and waits until the
 * scalar client for the same uuid connects. The first test then opens the remote by uuid and
 * expects a VOL+ tap to arrive as VolumeUp. The second listens for onDeviceUpdated and reports the
 * TV's UDN as lost.
 */
package com.draratro.tvsideview.functions.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.connection.SsdpServiceType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.scalar.TvStandIn;

/**
 * A registered TV outlives the app's connections: once they are shut down (the app left, or its
 * nearby notification went), the client manager knows the TV again from the device database, and
 * the remote sends it keys.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredTvReloadTest {

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
    }

    @Test
    public void aStoredTvIsKnownAgainAfterTheConnectionsWereShutDown() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeviceRecord registered = RegisteredTv.found(mTv);
        String uuid = registered.getUuid();
        // Blocks until an empty task on the database executor has run, so the work the
        // registration queued there is done before the shutdown; the reload reads the record back
        // from the database.
        DeviceDbAccessor.getInstance().executor.submit(() -> { }).get();

        ConnectionServiceKiller.getInstance().kill();
        RemoteClientManager clients = app.getRemoteClientManager();
        // the record read back from the database, with a new client for the TV
        assertNotSame(registered, clients.getRecord(uuid));
        // The reloaded client connects only once discovery finds the TV again, so the TV is
        // announced and the wait holds until then.
        RegisteredTv.announce(mTv);
        RegisteredTv.waitFor(() -> clients.getScalarClient(uuid).isConnected());

        // The remote is opened with the uuid alone, not through RegisteredTv.remoteOf, which would
        // register the TV a second time.
        Intent intent = new Intent(app, RemoteActivity.class).putExtra("EXTRA_UUID", uuid);
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
        // There is no null check: a missing key fails the test at the touch below.
        RemoteButton volumeUp = RemoteKeyTest.find(activity.getWindow().getDecorView(), "VOL+");
        long now = SystemClock.uptimeMillis();
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));

        RegisteredTv.waitFor(() -> !mTv.getPressedKeys().isEmpty());
        assertEquals(Collections.singletonList("VolumeUp"), mTv.getPressedKeys());
    }

    /**
     * The TV known again after the shutdown is lost from the network: its clients, loaded again,
     * report it to the app's device listeners (which then look for it again), as before the shutdown.
     */
    @Test
    public void aReloadedTvThatIsLostIsReportedToTheDeviceListeners() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        String uuid = RegisteredTv.found(mTv).getUuid();
        DeviceDbAccessor.getInstance().executor.submit(() -> { }).get();
        ConnectionServiceKiller.getInstance().kill();
        RemoteClientManager clients = app.getRemoteClientManager();
        RegisteredTv.announce(mTv);
        RegisteredTv.waitFor(() -> clients.getScalarClient(uuid).isConnected());
        // A thread-safe list, since waitFor reads it on the test thread while the listener adds to
        // it.
        List<String> updated = new CopyOnWriteArrayList<>();
        // Only onDeviceUpdated records anything, and the listener is added after the reconnect
        // above.
        app.getDeviceStateController().addListener(new DeviceStateController.DeviceStateListener() {
            @Override
            public void onServiceDetected(DeviceRecord record, String serviceId, SsdpServiceType type) {
            }

            @Override
            public void onDeviceInitialized(DeviceRecord record) {
            }

            @Override
            public void onDeviceUpdated(DeviceRecord record) {
                updated.add(record.getUuid());
            }

            @Override
            public void onDeviceUnregistered(String id) {
            }

            @Override
            public void onDeviceRegistered(DeviceRecord record) {
            }
        });

        // Reports the TV's UDN as lost straight to the detection's UPnP listener, as discovery
        // would.
        app.getConnectionHelper().assistant.upnpListener.onDeviceLost(TvStandIn.UDN);

        // Passes once any update names the TV's uuid; updates for other uuids are ignored.
        RegisteredTv.waitFor(() -> updated.contains(uuid));
    }
}
