/*
 * Starts SomcPlayerSupportService for a remote play of a registered nasne, then sends the
 * data-connection-lost local broadcast. Robolectric's main looper controls the timing of the test.
 * Right after the broadcast is delivered, no connectionLostAction broadcast may have been sent.
 * Once the looper's clock has advanced by ReconnectManager.reconnectTimeout, exactly one must have
 * been sent.
 */
package com.draratro.tvsideview.common.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.remoteaccess.DataConnectionEventBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The player support service of a remote play hands the lost data connection to its
 * ReconnectManager: the connection has reconnectTimeout to come back before the loss is
 * broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectManagerTest {

    /**
     * Counts intents that the shadow application recorded as sent through the Context; local
     * broadcasts are not among them.
     */
    private static long lostBroadcasts(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> ReconnectManager.connectionLostAction.equals(intent.getAction())).count();
    }

    @Test
    public void aLostConnectionIsReportedOnlyAfterTheReconnectTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        // a nasne registered for remote play, played from away
        DeviceRecord nasne = new DeviceRecord("uuid:00000000-0000-1010-8000-0123456789ab", false, new HashSet<>(),
                ClientType.DEDICATED_XSRS, new HashMap<>(), null);
        // These are set before registration, so the registered record already carries the nasne
        // type and the remote-play flag.
        nasne.setDeviceType(DeviceType.NASNE);
        nasne.setRemotePlayRegistered(true);
        ((TvSideView) app).getRemoteClientManager().registerDevice(nasne, new HashSet<>());
        // The extras mark the play as remote and name the device by its uuid.
        Intent start = new Intent(app, SomcPlayerSupportService.class)
                .putExtra(SomcPlayerSupportService.EXTRA_IS_REMOTE, true)
                .putExtra(SomcPlayerSupportService.EXTRA_UDN, nasne.getUuid());
        // create runs onCreate, and startCommand(0, 1) runs onStartCommand with no flags and start
        // id 1.
        ServiceController<SomcPlayerSupportService> service =
                Robolectric.buildService(SomcPlayerSupportService.class, start).create().startCommand(0, 1);
        // The finally block destroys the service even when an assertion fails.
        try {
            LocalBroadcastManager.getInstance(app)
                    .sendBroadcast(new Intent(DataConnectionEventBinder.ACTION_DATA_CONNECTION_LOST));
            // idle runs only the tasks that are due now: the local broadcast is delivered, and
            // work posted with a delay stays pending.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("the loss was reported before a reconnect could start", 0, lostBroadcasts(app));

            // Advancing the clock by exactly reconnectTimeout runs the delayed tasks that are due
            // by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ReconnectManager.reconnectTimeout));
            // Exactly one loss broadcast is expected, not one per delayed task.
            assertEquals(1, lostBroadcasts(app));
        } finally {
            service.destroy();
        }
    }
}
