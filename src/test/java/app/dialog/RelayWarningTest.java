package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import app.epg2.GuideFunctionTest;
import app.recording.RecordingDao;
import app.recording5.RecordingInfo;
import app.sync.SyncManager;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.telepathy.anytime.core.ShadowRemoteAccessEngine;
import com.draratro.telepathy.anytime.service.TpAnyTimeService;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceIdentity;
import com.draratro.tvsideview.common.connection.UpnpObserver;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recorder.RecorderPairingTest;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.security.RootCheck;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import standin.remoteaccess.RemoteAccessStandIn;
import standin.scalar.TvStandIn;

/**
 * The relay warning: away from home, a nasne whose remote access goes through the relay server
 * (the recording list's sync connected its media server over RELAY_TCP) warns before a recording
 * plays on the phone; after Go the player starts with the title's stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draratro.telepathy", shadows = {ShadowRemoteAccessEngine.Core.class,
        ShadowRemoteAccessEngine.Listener.class, ShadowRemoteAccessEngine.Containers.class,
        RecordedTitlePlayTest.PlayServices.class, RecordedTitlePlayTest.ContentProtection.class})
public class RelayWarningTest {

    private static final String NASNE_ID = "05010000-0000-0000-0000-0000000000b2";

    private final TvStandIn tv = new TvStandIn();

    @After
    public void tearDown() {
        leave(tv);
    }

    /** The app left and the TV stopped; the phone's content protection and root check as in a new process. */
    public static void leave(TvStandIn tv) {
        RecorderPairingTest.leaveApp();
        tv.stop();
        DeweyInitializeManager.initialized = false;
        RootCheck.checkResult = RootCheck.RootCheckResult.NOT_CHECKED;
    }

    @Test
    public void playingARecordingOverTheRelayWarnsFirstAndPlaysAfterGo() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DetailActivity activity = playFromAway(app, tv);

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = warning.findViewById(R.id.message);
        assertTrue(message.getText().toString().startsWith(app.getString(R.string.msg_relay_playing_warning)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Go: the player starts with the title's stream
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] player = new ShadowActivity.IntentForResult[1];
        RegisteredTv.waitFor(() -> player[0] != null
                || (player[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals("com.draratro.tvsideview.dtcpplayer.ACTION_DTCP_SONY_PLAYER", player[0].intent.getAction());
        assertTrue(player[0].intent.getStringExtra("video_metadata").contains(tv.streamUrl("0/video/all/pvr?id=0x0000000001c")));
    }

    /**
     * Away from home, play on the phone is tapped on a recording of the nasne that the recording
     * list's sync reached over the relay; returns its detail once the relay warning shows.
     */
    public static DetailActivity playFromAway(TvSideView app, TvStandIn tv) throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (WorkManagerImpl.getInstance() == null) { // set up once for the process, as on a device
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        // no UPnP engine (no native library on the JVM), so no renderers
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));
        tv.offerAsNasne();
        tv.setMobileCopy(true); // a recording streams over DTCP-IP
        tv.start();
        // registered at home earlier; now the phone is on another network, where neither a search
        // nor its home address reaches it, and this run of the app has not found it (a connection
        // is not stored)
        RecordedTitlePlayTest.phoneOnWifi(app);
        System.clearProperty("ssdp.search.address");
        URL location = new URL(tv.location());
        int away;
        try (ServerSocket closed = new ServerSocket(0)) {
            away = closed.getLocalPort();
        }
        DeviceIdentity found = UpnpObserver.createDevice(TvStandIn.UDN, "127.0.0.1", location.toString());
        found.address = new URL("http", "127.0.0.1", away, location.getFile()).toString();
        DeviceDetectionAssistant detection = app.getConnectionHelper().assistant;
        DeviceRecord nasne = detection.createRecord(detection.parseDeviceDescription(found), ClientType.DEDICATED_XSRS, null);
        nasne.setWifiEverUsed(true);
        app.getRemoteClientManager().registerDevice(nasne, new HashSet<>());
        nasne.setConnectionInfo(null);
        // registered for remote play earlier, through remote access
        nasne.setTelepathySupported(true);
        nasne.setTelepathyDeviceId(NASNE_ID);
        Map<DeviceCapability, String> capabilities = new HashMap<>();
        capabilities.put(DeviceCapability.TP_DTCP_RA, "1.0");
        capabilities.put(DeviceCapability.TP_DLNA_PROXY, "1.0");
        nasne.setTelepathyDeviceCapabilityMap(capabilities);
        nasne.setRemotePlayRegistered(true);
        nasne.addDtcpPlayer(DtcpPlayer.TVSPlayer);
        RemoteAccessStandIn.Device relayed = RemoteAccessStandIn.get().addDevice(NASNE_ID, "nasne", "nasne",
                TvStandIn.UDN, "Telepathy:2.0", "DTCPRA:1.0", "DLNAProxy:1.0");
        relayed.dms = location; // the relay reaches its media server at home
        relayed.ports.put(64210, location); // and its API
        relayed.p2pType = 4; // the relay server carries the connection
        DeweyInitializeManager.initialized = true; // the phone's content protection was set up earlier
        TpAnyTimeService service = Robolectric.buildService(TpAnyTimeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TpAnyTimeService.class),
                service.onBind(new Intent(app, TpAnyTimeService.class)));
        RecordingInfo title = new RecordingInfo();
        title.title = "0x0000000001c";
        title.episodeTitle = "News";
        title.channelId = "NHK G";
        title.recordedPath = "2026-12-14T20:00:00+09:00";
        new RecordingDao(app).replaceXsrsContents(nasne.getUuid(), Collections.singletonList(title), true);
        // (its list, synced earlier, is current: else the launcher refreshes it from the TV, which
        // holds no titles, and under load that emptied it before the detail opened)
        nasne.setRecordingListDataVersion(6);

        Robolectric.buildActivity(LauncherActivity.class).setup();
        // the recording list syncs the nasne: through the relay (its detail opens once no sync is
        // rewriting the nasne's titles: on a busy machine the detail found none and its play failed)
        boolean[] synced = new boolean[1];
        SyncManager.getInstance(app).syncDevices(Collections.singletonList(nasne.getUuid()), (key, record) -> synced[0] = true);
        RegisteredTv.waitFor(() -> synced[0] && nasne.getConnectionType() == ConnectionType.RELAY_TCP
                && TelepathyConnectUtil.isLoopbackDevice(nasne) && !SyncManager.getInstance(app).isAnySyncing()
                && app.getRecordingFacade().findContentInfo(nasne.getUuid(), 1) != null);

        Bundle args = new Bundle();
        args.putInt("ARG_INFO_ID", 1);
        args.putString("ARG_UUID", nasne.getUuid());
        args.putString("detail_title", "News");
        args.putSerializable("service", DetailConfig.Service.EPG);
        args.putSerializable("info_type", DetailConfig.InfoType.RECORDING);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("fragment_bundle", args)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.detail_header_play).performClick();

        // the warning shows first: the player waits for it
        RegisteredTv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_do_not_show) != null);
        return activity;
    }
}
