package com.draratro.tvsideview.functions.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.channel.impl.ChannelDaoProvider;
import app.shared.core.feature.nearby.NotificationStateStore;
import app.tv.core.features.nearby.ProgramCache;
import app.epg2.GuideFunctionTest;
import app.epg.EpgPreferences;
import listener.ClientListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.csx.DradaTecServiceStandIn;
import standin.scalar.TvStandIn;

/**
 * The on-Wi-Fi-connect notifications: when the phone joins a Wi-Fi network, the nearby receiver
 * starts the nearby services, and the notification remote of the registered TV appears; polling
 * the TV's power state then shows its keys for a display that is on.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyNotificationTest {

    private final TvStandIn mTv = new TvStandIn();

    private TvSideView mApp;

    private NotificationManager mManager;

    private final Map<String, ServiceController<? extends android.app.Service>> mServices = new HashMap<>();

    private int mStarts;

    @Before
    public void setUp() throws Exception {
        mTv.start();
        mApp = (TvSideView) RuntimeEnvironment.getApplication();
        mManager = mApp.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() throws Exception {
        // The polling the notifications started runs on its own timer threads, which outlive the
        // test and would start services in the next ones: with no notification shown, its next
        // round stops it (a round in flight may show one again, so the states are cleared until then).
        ServiceController<? extends android.app.Service> polling = mServices.get(PollingService.class.getName());
        if (polling != null) {
            RegisteredTv.waitFor(() -> {
                NotificationStateStore.setRemoteState(mApp, NearbyRemoteService.NotificationState.GONE);
                ProgramCache.setState(mApp, NearbyMostViewedService.NotificationState.GONE);
                return shadowOf(polling.get()).isStoppedBySelf();
            });
        }
        mTv.stop();
    }

    @Test
    public void wifiConnectPostsTheRemoteNotificationOfTheRegisteredTv() throws Exception {
        DeviceRecord tv = RegisteredTv.found(mTv);
        mApp.getPreferences().setInitialSetupDone(true);

        wifi(NetworkInfo.State.CONNECTED);
        runStartedServices();

        RegisteredTv.waitFor(() -> remote() != null);
        assertEquals(tv.getClientAliasName(), shadowOf(remote()).getContentTitle().toString());
        assertEquals(mApp.getString(R.string.nearby_remote_display_off), text(remote()));
        assertEquals(1, remote().actions.length);

        // the notification started the polling of the TV's power state: the TV is on
        RegisteredTv.waitFor(() -> {
            runStartedServices();
            return mApp.getString(R.string.nearby_remote_display_on).equals(text(remote()));
        });
        assertEquals(5, remote().actions.length);
    }

    /** The power key turns a TV in standby on; then the volume key reaches it. */
    @Test
    public void keysOfTheNotificationRemoteReachTheTv() throws Exception {
        DeviceRecord tv = RegisteredTv.found(mTv);
        mApp.getPreferences().setInitialSetupDone(true);
        final AtomicBoolean standby = new AtomicBoolean();
        mApp.getRemoteClientManager().getScalarClient(tv.getUuid()).getSystemService().setAccessEnabled(false, new ClientListener() {
            @Override
            public void onSuccess() {
                standby.set(true);
            }

            @Override
            public void handleStatus(int status, String message) {
            }
        });
        RegisteredTv.waitFor(standby::get);
        wifi(NetworkInfo.State.CONNECTED);
        runStartedServices();
        RegisteredTv.waitFor(() -> remote() != null);

        press(remote().actions[0].actionIntent);
        RegisteredTv.waitFor(() -> {
            runStartedServices();
            return mApp.getString(R.string.nearby_remote_display_on).equals(text(remote()));
        });

        press(remote().actions[2].actionIntent);
        RegisteredTv.waitFor(() -> !mTv.getPressedKeys().isEmpty());
        assertEquals(Collections.singletonList("VolumeUp"), mTv.getPressedKeys());
    }

    /** A tap on the notification remote opens the main screen, which opens the TV's remote. */
    @Test
    public void aTapOnTheNotificationRemoteOpensTheRemoteOfTheTv() throws Exception {
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        RegisteredTv.found(mTv);
        mApp.getPreferences().setInitialSetupDone(true);
        wifi(NetworkInfo.State.CONNECTED);
        runStartedServices();
        RegisteredTv.waitFor(() -> remote() != null);

        // MainActivity hands the tap's next function on to the main screen
        Intent tapped = shadowOf(remote().contentIntent).getSavedIntent();
        LauncherActivity main = Robolectric.buildActivity(LauncherActivity.class, new Intent(mApp, LauncherActivity.class)
                .putExtra("EXTRA_NEXT_FUNCTION", tapped.getStringExtra("EXTRA_NEXT_FUNCTION"))).setup().get();
        Intent[] remote = new Intent[1];
        RegisteredTv.waitFor(() -> {
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (RemoteActivity.class.getName().equals(next.getComponent().getClassName())) {
                    remote[0] = next;
                }
            }
            return remote[0] != null;
        });
        assertNotNull("the remote did not open", remote[0]);
    }

    /**
     * Nothing happens before the app is set up; leaving the Wi-Fi network removes the
     * notification; one the user dismissed does not come back on the next connect.
     */
    @Test
    public void theNotificationFollowsTheSetupTheNetworkAndTheUser() throws Exception {
        RegisteredTv.found(mTv);
        // the app is in use (an activity of it is started), so removing the notification keeps its connections
        mApp.adjustActiveCount(true);
        mApp.getPreferences().setInitialSetupDone(false);
        wifi(NetworkInfo.State.CONNECTED);
        // the receiver starts none; only a polling round of an earlier test, whose timer thread
        // outlives it, may still ask for an update
        for (Intent started; (started = nextNearbyService()) != null; ) {
            assertEquals(NearbyRemoteService.ACTION_UPDATE_NOTIFICATION, started.getAction());
        }

        mApp.getPreferences().setInitialSetupDone(true);
        wifi(NetworkInfo.State.CONNECTED);
        runStartedServices();
        RegisteredTv.waitFor(() -> remote() != null);

        wifi(NetworkInfo.State.DISCONNECTED);
        runStartedServices();
        RegisteredTv.waitFor(() -> remote() == null);

        wifi(NetworkInfo.State.CONNECTED);
        runStartedServices();
        RegisteredTv.waitFor(() -> remote() != null);
        press(remote().deleteIntent);
        RegisteredTv.waitFor(() -> remote() == null);

        wifi(NetworkInfo.State.CONNECTED);
        runStartedServices();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(remote());
    }

    /**
     * With a TV last used with the guide, the most-viewed notification shows the program on air
     * on the user's favourite channel (from the metadata service), which a tap opens in the guide.
     */
    @Test
    public void wifiConnectPostsTheProgramOnAirOfTheFavouriteChannel() throws Exception {
        DeviceRecord tv = RegisteredTv.found(mTv);
        mApp.getPreferences().setInitialSetupDone(true);
        new LastControlDeviceStore(mApp).saveDeviceForType(tv.getUuid(), LastControlDeviceStore.TYPE_EPG);
        CsxConfig.setBaseEndPoint(DradaTecServiceStandIn.shared().baseUrl());
        CsxConfig.setSearchApiKey(DradaTecServiceStandIn.SHARED_API_KEY);
        mApp.getPreferences().setGnAvailableCountries(Collections.singleton("gb"));
        new EpgPreferences().saveCountry("gb");
        mApp.onTermsAccepted();
        EpgChannelList channels = new EpgChannelList();
        for (String id : new String[] {"ch1", "ch2"}) {
            EpgChannel channel = new EpgChannel(id);
            channel.setFavorite("ch2".equals(id));
            channels.add(channel);
        }
        ((ChannelCsxDao) ChannelDaoProvider.getInstance(mApp).getDefaultDao()).createCache(channels);

        wifi(NetworkInfo.State.CONNECTED);
        runStartedServices();

        RegisteredTv.waitFor(() -> mostViewed() != null);
        assertTrue(shadowOf(mostViewed()).getContentTitle().toString().startsWith("Sky News at "));
        Intent opens = shadowOf(mostViewed().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("ch2", opens.getStringExtra(NearbyMostViewedService.EXTRA_TV_CHANNEL_ID));
    }

    private void wifi(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        mApp.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification mostViewed() {
        return shadowOf(mManager).getNotification(R.id.nearby_mostview_notification_id);
    }

    private Notification remote() {
        return shadowOf(mManager).getNotification(R.id.nearby_remote_notification_id);
    }

    private static String text(Notification notification) {
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    /** A tap on a key of the notification (or its dismissal): the system starts its service. */
    private void press(PendingIntent intent) {
        run(shadowOf(intent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service of the nearby notifications that was started (others are left alone). */
    private Intent nextNearbyService() {
        Intent started;
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().startsWith(NearbyChecker.class.getPackage().getName())) {
                return started;
            }
        }
        return null;
    }

    /** Runs the nearby services started so far as the system would. */
    private void runStartedServices() {
        Intent started;
        while ((started = nextNearbyService()) != null) {
            run(started);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Handed to the one running instance of its service (created the first time), as the system
     * does; an intent service handles its intents in order on its worker thread.
     */
    private void run(Intent started) {
        try {
            String name = started.getComponent().getClassName();
            if (!mServices.containsKey(name)) {
                mServices.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class)).create());
            }
            mServices.get(name).withIntent(started).startCommand(0, ++mStarts);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
