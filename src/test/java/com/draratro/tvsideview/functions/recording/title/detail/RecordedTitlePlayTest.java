package com.draratro.tvsideview.functions.recording.title.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.app.AlertDialog;
import android.widget.ListView;

import app.epg2.GuideFunctionTest;
import app.recording.RecordingDao;
import app.recording5.RecordingInfo;

import com.draratro.avbase.jni.ShadowAvCorePlayerNative;
import com.draratro.tvsideview.dtcpplayer.dewey.DeweyDataManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.UpnpObserver;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;
import com.draratro.tvsideview.common.security.RootCheck;
import com.draratro.tvsideview.functions.tvsplayer.RecProgramSonyPlayerActivity;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.squareup.picasso.PicassoProvider;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;

import standin.scalar.TvStandIn;

/**
 * Play a recording: on a recorded title's detail screen (opened as the title list opens it), play
 * on the phone connects to the recorder found on the network and starts the player with the
 * title's stream from the recorder; the player activity the intent names opens and hands the title's
 * DLNA content to the native AV core player (a device: the stand-in {@link ShadowAvCorePlayerNative}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAvCorePlayerNative.class, RecordedTitlePlayTest.PlayServices.class,
        RecordedTitlePlayTest.ContentProtection.class})
public class RecordedTitlePlayTest {

    private final TvStandIn tv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        tv.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void playOnThePhoneConnectsToTheRecorderAndStartsThePlayer() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DetailActivity activity = openTitle(app, tv, false);
        activity.findViewById(R.id.detail_header_play).performClick();
        Intent player = null;
        for (int i = 0; i < 1200 && player == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            player = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no player started", player);
        assertEquals("com.draratro.tvsideview.dtcpplayer.ACTION_DTCP_SONY_PLAYER", player.getAction());
        assertTrue(player.getStringExtra("video_metadata").contains(tv.streamUrl("V_28")));

        ResolveInfo target = app.getPackageManager().resolveActivity(player, 0);
        assertNotNull("no activity takes " + player.getAction(), target);
        assertEquals(RecProgramSonyPlayerActivity.class.getName(), target.activityInfo.name);
        // the phone's content protection was set up with its service earlier in this process (a first play)
        DeweyInitializeManager.initialized = true;
        ShadowAvCorePlayerNative.dlnaDuration = -1; // (the player of an earlier test may have left its duration)
        ActivityController<RecProgramSonyPlayerActivity> screen =
                Robolectric.buildActivity(RecProgramSonyPlayerActivity.class, player).setup();
        try {
            for (int i = 0; i < 1200 && ShadowAvCorePlayerNative.dlnaDuration < 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("the title's duration on the recorder (00:30:00)", 1800000, ShadowAvCorePlayerNative.dlnaDuration);
        } finally {
            screen.pause().stop().destroy();
            DeweyInitializeManager.initialized = false;
            RootCheck.checkResult = RootCheck.RootCheckResult.NOT_CHECKED;
        }
    }

    /**
     * Play on the recorder itself: with the recorder chosen as the device to play on, play connects
     * to it, finds it on as the remote control starts (its play status) and has it play the title
     * from where it was left; its playback control shows, and Close closes it.
     */
    @Test
    public void playOnTheRecorderHasItPlayTheTitle() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DetailActivity activity = openTitle(app, tv, false);
        // a BD recorder (its description names no model the app knows), which has a mini remote
        ((RecordedTitleDetailFragment2) activity.getSupportFragmentManager().findFragmentById(activity.containerId))
                .deviceRecord.setDeviceType(DeviceType.BDR12G);
        activity.findViewById(R.id.detail_transfer_device_spinner).performClick();
        ListView devices = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (((SelectDeviceItem) devices.getAdapter().getItem(i)).getType() == SelectDeviceItem.ItemType.Device) {
                shadowOf(devices).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.detail_header_play).performClick();
        for (int i = 0; i < 1200 && tv.getPlayingTitle() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertArrayEquals(new String[] {"0x0000000001c", "resumeplay"}, tv.getPlayingTitle());

        // its playback control shows, and its Close closes it
        View control = activity.findViewById(R.id.mini_remote);
        for (int i = 0; i < 1200 && control.findViewById(R.id.button_recorder_control) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        control.findViewById(R.id.button_recorder_control).performClick();
        assertEquals(View.GONE, control.getVisibility());
    }

    /**
     * The recorder's title, opened on its detail screen as the recording list opens it; with
     * mobileCopies the recorder makes copies for mobiles and the title was recorded with one.
     */
    static DetailActivity openTitle(TvSideView app, TvStandIn tv, boolean mobileCopies) throws Exception {
        tv.setMobileCopy(true); // a recording streams over DTCP-IP
        DeviceRecord recorder = recorderWithoutRenderers(app, tv);
        RecordingInfo title = new RecordingInfo();
        title.title = "0x0000000001c"; // the 28th title on the recorder's disk
        title.episodeTitle = "News";
        title.channelId = "NHK G";
        title.recordedPath = "2026-12-14T20:00:00+09:00";
        if (mobileCopies) {
            recorder.setAvVideoAutoSync(true);
            title.subtitle = "MOB";
        }
        new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), Collections.singletonList(title), true);
        return openDetail(app, recorder.getUuid());
    }

    /**
     * The stand-in registered as a recorder found on Wi-Fi (as {@link #recorderOnWifi}), in the
     * program as it runs here: no UPnP engine (no native library on the JVM), so no renderers.
     */
    public static DeviceRecord recorderWithoutRenderers(TvSideView app, TvStandIn tv) throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (WorkManagerImpl.getInstance() == null) { // set up once for the process, as on a device
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));
        tv.setRecorder(true);
        return recorderOnWifi(app, tv);
    }

    /** The detail screen of the device's first stored title (News), with the arguments the recording list gives it. */
    static DetailActivity openDetail(TvSideView app, String uuid) {
        Bundle args = new Bundle();
        args.putInt("REC_FRAGMENT_ID", 0);
        args.putInt("ARG_INFO_ID", 1);
        args.putString("ARG_UUID", uuid);
        args.putString("detail_title", "News");
        args.putSerializable("service", DetailConfig.Service.EPG);
        args.putSerializable("info_type", DetailConfig.InfoType.RECORDING);
        Intent intent = new Intent(app, DetailActivity.class).putExtra("fragment_bundle", args);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }


    /** Google Play services, which a phone has (the root check needs them). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The content protection library's device check (native): this phone is not rooted. */
    @Implements(DeweyDataManager.class)
    public static class ContentProtection {
        @Implementation
        protected static boolean jniCheckDevice(Context context) {
            return false;
        }
    }

    /** The phone is on Wi-Fi; the interface searched is the stand-ins' loopback. */
    public static void phoneOnWifi(TvSideView app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * The phone is on Wi-Fi (the interface searched is the stand-in's loopback), and the stand-in
     * was registered earlier from its description as a recorder and used over Wi-Fi.
     */
    public static DeviceRecord recorderOnWifi(TvSideView app, TvStandIn tv) throws Exception {
        return recorderOnWifi(app, tv, ClientType.DEDICATED_XSRS);
    }

    /** As {@link #recorderOnWifi(TvSideView, TvStandIn)}, registered with the given client type. */
    public static DeviceRecord recorderOnWifi(TvSideView app, TvStandIn tv, ClientType type) throws Exception {
        phoneOnWifi(app);
        DeviceDetectionAssistant detection = app.getConnectionHelper().assistant;
        DeviceRecord recorder = detection.createRecord(detection.parseDeviceDescription(
                UpnpObserver.createDevice(TvStandIn.UDN, "127.0.0.1", tv.location())), type, null);
        recorder.setWifiEverUsed(true);
        app.getRemoteClientManager().registerDevice(recorder, new HashSet<>());
        return recorder;
    }
}
