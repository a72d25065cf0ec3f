package com.draratro.tvsideview.widget.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.GridViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewAnimator;

import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.start.StartSession;
import com.draratro.tvsideview.start.WatchHost;
import com.draratro.tvsideview.wearcommon.WearCommon;
import com.draratro.wearableapp.MsgService;
import com.draratro.wearableapp.WearConnection;
import com.google.android.gms.wearable.Wearable;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.epg.EpgPreferences;
import com.draratro.tvsideview.functions.epg.RootEpgFragment;
import com.draratro.huey.dlna.DmsProvider;
import standin.scalar.TvStandIn;
import standin.wear.MessageLinkStandIn;

/** The phone side of the watch: the watch's commands come over the message link to WearableService. */
@RunWith(RobolectricTestRunner.class)
public class WearableServiceTest {

    private MessageLinkStandIn link;
    private ActivityController<com.draratro.wearableapp.MainActivity> watch;

    /** Both programs on one message link: the phone's WearableService and the watch's MsgService. */
    @Before
    public void link() {
        link = MessageLinkStandIn.install();
        link.attach("phone", Robolectric.buildService(WearableService.class).create().get());
        link.attach("watch", Robolectric.buildService(MsgService.class).create().get());
        RuntimeEnvironment.setQualifiers("watch");
        watch = Robolectric.buildActivity(com.draratro.wearableapp.MainActivity.class).setup();
    }

    @After
    public void close() {
        watch.pause().stop().destroy();
        link.detachAll();
    }

    /** The next activity started with the given class, waiting for it up to a minute. */
    private static Intent started(Class<?> activity) throws InterruptedException {
        return next(activity, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The next start of the given component from the queue of started ones, waiting for it up to a minute. */
    private static Intent next(Class<?> component, Supplier<Intent> queue) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = queue.get()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(component.getName())) {
                    return next;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(component.getSimpleName() + " not started");
    }

    /** The phone's list of one TV reaches the watch, which chooses it and shows its pages. */
    private void listOneTv(String name, String uuid) throws Exception {
        Wearable.MessageApi.sendMessage(null, "watch", "/braviaList",
                new JSONArray().put(new WearCommon.Tv(name, uuid, "").toJsonObject()).toString().getBytes());
        ViewAnimator pages = watch.get().findViewById(R.id.main_animator);
        for (int i = 0; i < 1200 && pages.getDisplayedChild() != 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, pages.getDisplayedChild());
    }

    @Test
    public void theWatchStartsTheGuideOnThePhone() throws Exception {
        listOneTv("Living room", "uuid:tv-1");
        // the second page of the watch: start the guide on the phone
        ((GridViewPager) watch.get().findViewById(R.id.pager)).setCurrentItem(0, 1);
        watch.get().findViewById(R.id.start_epg_button).performClick();
        Intent epg = started(MainActivity.class);

        // the phone's start screen forwards to the launcher, which opens the guide
        RuntimeEnvironment.setQualifiers("port");
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setTermsAccepted(true);
        app.getPreferences().setSetupDone(true);
        app.getPreferences().setGnAvailableCountries(Collections.singleton("gb"));
        new EpgPreferences().saveCountry("gb");
        Robolectric.setupContentProvider(StartSession.NoUpnpDevices.class, DmsProvider.AUTHORITY);
        Robolectric.buildActivity(MainActivity.class, epg).setup();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, started(LauncherActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCurrentFragment() instanceof RootEpgFragment);
    }

    @Test
    public void aKeyPressedOnTheWatchReachesTheChosenTv() throws Exception {
        TvStandIn tv = new TvStandIn();
        tv.start();
        try {
            DeviceRecord record = RegisteredTv.found(tv);
            listOneTv(record.getDeviceName(), record.getUuid());

            View volumeUp = watch.get().findViewById(R.id.volume_up);
            long now = SystemClock.uptimeMillis();
            volumeUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            volumeUp.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));

            // the phone's remote service takes the key, started as the system starts it
            Intent job = next(RemoteWidgetService.class, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            Robolectric.buildService(RemoteWidgetService.class, job).create().startCommand(0, 1);
            RegisteredTv.waitFor(() -> !tv.getPressedKeys().isEmpty());
            assertEquals("VolumeUp", tv.getPressedKeys().get(0));
        } finally {
            tv.stop();
        }
    }

    /** The phone answers the watch's status request for the chosen TV; the watch's pad shows it is on. */
    @Test
    public void thePhoneTellsTheWatchTheChosenTvIsOn() throws Exception {
        TvStandIn tv = new TvStandIn();
        tv.start();
        try {
            // the phone is watching the network (its app is in use), and discovery finds the TV
            TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
            app.getConnectionHelper().assistant.setActive(true);
            // The detection begins by listing the network interfaces on its own thread, and the
            // listing drops every device found until then (the TV would be lost and disconnected):
            // a listing queued after it ends after it.
            CountDownLatch listed = new CountDownLatch(1);
            app.getWifiInterfaceManager().listInterfaces(new WifiInterfaceManager.InterfaceListCallback() {
                @Override
                public void onInterfaces(Set<String> names) {
                    listed.countDown();
                }

                @Override
                public void onNoInterfaces() {
                    listed.countDown();
                }
            });
            assertTrue(listed.await(60, TimeUnit.SECONDS));
            DeviceRecord record = RegisteredTv.found(tv);
            ViewAnimator pad = watch.get().findViewById(R.id.volume_channels_animator);
            // the pad shows neither state until the phone answers
            assertEquals(2, pad.getDisplayedChild());
            listOneTv(record.getDeviceName(), record.getUuid());
            RegisteredTv.waitFor(() -> pad.getDisplayedChild() == 0);
        } finally {
            tv.stop();
        }
    }

    /** Once connected through Google Play services, the watch asks the phone for its TVs and chooses the one it has. */
    @Test
    public void onConnectingTheWatchChoosesTheTvThePhoneHas() throws Exception {
        TvStandIn tv = new TvStandIn();
        tv.start();
        try {
            DeviceRecord record = RegisteredTv.found(tv);
            WatchHost.declarePlayServices(RuntimeEnvironment.getApplication(), link);
            // the watch comes back to the front, and its client connects
            watch.pause().stop().start().resume();
            WearConnection connection = WearConnection.getInstance(RuntimeEnvironment.getApplication());
            RegisteredTv.waitFor(() -> record.getUuid().equals(connection.getNodeId()));
        } finally {
            tv.stop();
        }
    }

    /** With no TV under control, the phone answers a watch request with its list of registered TVs. */
    @Test
    public void withNoTvUnderControlThePhoneSendsTheWatchItsTvs() throws Exception {
        TvStandIn tv = new TvStandIn();
        tv.start();
        try {
            DeviceRecord record = RegisteredTv.found(tv);
            new LastControlDeviceStore(RuntimeEnvironment.getApplication()).clearLastControlDevices();
            // the watch still lists a TV the phone no longer controls and asks for its status
            listOneTv("Old TV", "uuid:old-tv");
            WearConnection connection = WearConnection.getInstance(RuntimeEnvironment.getApplication());
            RegisteredTv.waitFor(() -> record.getUuid().equals(connection.getNodeId()));
        } finally {
            tv.stop();
        }
    }
}
