package com.draratro.tvsideview.common.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import app.epg2.GuideFunctionTest;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.telepathy.anytime.core.ShadowRemoteAccessEngine;
import com.draratro.telepathy.anytime.service.TpAnyTimeService;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.common.security.RootCheck;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.remoteaccess.RemoteAccessStandIn;
import standin.scalar.TvStandIn;

/**
 * Recorder pairing: a recorder registered for remote play earlier, found again on the home
 * network while the app is on screen, is paired anew: the recorder support service started for it
 * captures the recorder through the remote access engine (the stand-in {@link RemoteAccessStandIn}
 * behind the app's own TpAnyTimeService) and keeps the registration port the recorder gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draratro.telepathy", shadows = {ShadowRemoteAccessEngine.Core.class,
        ShadowRemoteAccessEngine.Listener.class, ShadowRemoteAccessEngine.Containers.class,
        RecordedTitlePlayTest.PlayServices.class, RecordedTitlePlayTest.ContentProtection.class})
public class RecorderPairingTest {

    private static final String RECORDER_ID = "05010000-0000-0000-0000-0000000000a1";

    private final TvStandIn tv = new TvStandIn();

    @After
    public void tearDown() {
        leaveApp();
        tv.stop();
        DeweyInitializeManager.initialized = false;
        RootCheck.checkResult = RootCheck.RootCheckResult.NOT_CHECKED;
    }

    @Test
    public void aRegisteredRecorderFoundOnTheNetworkIsPairedThroughRemoteAccess() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        tv.offerScheduledRecording(); // a BD recorder
        tv.start();
        DeviceRecord recorder = RecordedTitlePlayTest.recorderOnWifi(app, tv);
        // registered for remote play earlier, through remote access
        recorder.setTelepathySupported(true);
        recorder.setTelepathyDeviceId(RECORDER_ID);
        recorder.setTelepathyDeviceCapabilityMap(Collections.singletonMap(DeviceCapability.TP_DTCP_RA, "1.0"));
        recorder.setRemotePlayRegistered(true);
        recorder.addDtcpPlayer(DtcpPlayer.TVSPlayer);
        recorder.setRaRegisterPort(0);
        RemoteAccessStandIn.Device relayed = RemoteAccessStandIn.get().addDevice(RECORDER_ID, "Recorder", "BDZ",
                TvStandIn.UDN, "Telepathy:2.0", "DTCPRA:1.0");
        relayed.registrationPort = 53000;
        // the phone's content protection was set up earlier in this process
        DeweyInitializeManager.initialized = true;
        runRemoteAccessService(app);

        if (WorkManagerImpl.getInstance() == null) { // set up once for the process, as on a device
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        // no UPnP engine (no native library on the JVM), so no renderers
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        RegisteredTv.announce(tv);

        // the pairing service the app starts for the recorder, run as the system runs it
        Intent[] started = new Intent[1];
        RegisteredTv.waitFor(() -> {
            Intent next;
            while (started[0] == null && (next = shadowOf(app).getNextStartedService()) != null) {
                if (RecorderSupportService.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        ServiceController<RecorderSupportService> pairing =
                Robolectric.buildService(RecorderSupportService.class, started[0]).create().startCommand(0, 1);

        RegisteredTv.waitFor(() -> recorder.getRaRegisterPort() == 53000
                && RecorderSupportManager.getInstance().getPendingDeviceIds().isEmpty());
        assertEquals(Collections.singletonList("DTCPRA"), relayed.captureRequests);
        assertTrue(relayed.captured);
        pairing.destroy();
    }

    /**
     * The system runs the app's remote access service (TpAnyTimeService) when the app binds it (as
     * the start does; other services the app binds are not this one).
     */
    public static void runRemoteAccessService(TvSideView app) {
        TpAnyTimeService service = Robolectric.buildService(TpAnyTimeService.class).create().get();
        Intent intent = new Intent(app, TpAnyTimeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, TpAnyTimeService.class),
                service.onBind(intent));
    }

    /**
     * The app leaves for good, as the next test's app is a new process: its remote access is shut
     * down (the engine keeps running, as the library does in the process) and the recorder
     * support and the connect helper, which keep the app they were first given, let it go.
     */
    public static void leaveApp() {
        RAManager.getInstance().shutdown();
        RecorderSupportManager.getInstance().release();
        TelepathyConnectUtil.instance = null;
    }
}
