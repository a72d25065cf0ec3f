package com.draratro.tvsideview.functions.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.scalar.TvStandIn;

/**
 * The on-Wi-Fi-connect notifications: when the phone joins a Wi-Fi network, the nearby receiver
 * starts the nearby services, and the notification remote of the registered TV appears; polling
 * the TV's power state then shows its keys for a display that is on.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyNotificationTest {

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
    public void wifiConnectPostsTheRemoteNotificationOfTheRegisteredTv() throws Exception {
        DeviceRecord tv = RegisteredTv.found(mTv);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setInitialSetupDone(true);

        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices(app);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        RegisteredTv.waitFor(() -> shadowOf(manager).getNotification(R.id.nearby_remote_notification_id) != null);
        Notification remote = shadowOf(manager).getNotification(R.id.nearby_remote_notification_id);
        assertEquals(tv.getClientAliasName(), shadowOf(remote).getContentTitle().toString());
        assertEquals(app.getString(R.string.nearby_remote_display_off), shadowOf(remote).getContentText().toString());
        assertEquals(1, remote.actions.length);

        // the notification started the polling of the TV's power state: the TV is on
        runStartedServices(app);
        RegisteredTv.waitFor(() -> {
            runStartedServices(app);
            return app.getString(R.string.nearby_remote_display_on).equals(
                    shadowOf(shadowOf(manager).getNotification(R.id.nearby_remote_notification_id)).getContentText().toString());
        });
        assertEquals(5, shadowOf(manager).getNotification(R.id.nearby_remote_notification_id).actions.length);
    }

    /**
     * Runs the nearby services started so far as the system would: created, then handed their
     * intent (the services other parts started are left alone).
     */
    private static void runStartedServices(TvSideView app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!started.getComponent().getClassName().startsWith(NearbyChecker.class.getPackage().getName())) {
                continue;
            }
            Class<?> service;
            try {
                service = Class.forName(started.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Robolectric.buildService(service.asSubclass(android.app.Service.class), started).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
