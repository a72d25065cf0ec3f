package com.draratro.tvsideview.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogReportTest;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.post.SocialPostApi;
import com.draratro.tvsideview.common.recorder.RecorderPairingTest;
import com.draratro.tvsideview.functions.settings.device.registration.DeviceRegistrationFlowTest;
import com.draratro.tvsideview.functions.settings.general.AboutSettingsUtils;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONException;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.List;

import app.policy.ConfigFetcher;
import app.recording.errors.TimerEditTest;
import app.sideview.common.core.csx.client.CsxClient;
import app.update.InformationConfig;
import devicedialog.PromotionDialogTest;
import jp.co.prirolix.upnp.LoopbackControlPoint;
import standin.ad.TopPicksAdStandIn;
import standin.csx.ActionLogServiceStandIn;
import standin.csx.DradaTecServiceStandIn;
import standin.dlna.HomeTheatreStandIn;
import standin.dlna.MediaRendererStandIn;
import standin.dlna.MediaServerStandIn;
import standin.info.InformationStandIn;
import standin.kds.KeyServerStandIn;
import standin.policy.PolicyConfStandIn;
import standin.promotion.PromotionConfStandIn;
import standin.remoteaccess.RemoteAccessStandIn;
import standin.scalar.TvStandIn;
import standin.sns.SocialServiceStandIn;
import standin.support.SupportSiteStandIn;

/**
 * The outside hosts the program talks to at the start (README, "Start the program"), started and
 * pointed at through the program's settings as the tests do: the metadata service, the policy,
 * information, promotion and top picks ad configs, the support site's agreement pages, the action
 * log service, the social sign-in service and the key server; and one device on the home network
 * that discovery finds, the kind that {@link #DEVICE_VARIABLE} names (a TV unless set), with the
 * DLNA media server and renderer beside it when {@link #MEDIA_VARIABLE} is set. The native engines
 * are stood in as in the tests: the UPnP control point with its device list and ContentDirectory
 * store, and the remote access engine's service (the AV core player and the engine's native methods
 * are the session's shadows).
 */
final class StartStandIns {

    /** The environment variable naming the device: tv, recorder (a TV with a recorder and live tuner), bd, nasne, theatre. */
    static final String DEVICE_VARIABLE = "START_DEVICE";

    /** The environment variable that, set (to anything), adds the DLNA media server and renderer. */
    static final String MEDIA_VARIABLE = "START_MEDIA";

    /** NHK General and Nippon TV, the metadata service's Tokyo channels, as a Japanese TV receives them. */
    private static final String NHK = "tv:isdbt?trip=32736.32736.1024&srvName=NHK%20General";
    private static final String NTV = "tv:isdbt?trip=32736.32736.1040&srvName=Nippon%20TV";

    /** The device when it is a TV (with its recorder or not), which the watch start's phone registers; else null. */
    static TvStandIn tv;

    /** The device when it is a home theatre; else null. */
    private static HomeTheatreStandIn theatre;

    private static int keysReported;
    private static int actionsReported;
    private static String appReported;
    private static String showingReported;

    private StartStandIns() {
    }

    /** Before the program starts: the hosts, and the settings it reads at its start. */
    static void startHosts() throws IOException, JSONException {
        System.setProperty(TvSideViewApplication.CSX_API_KEY_SETTING, DradaTecServiceStandIn.SHARED_API_KEY);
        System.setProperty(TvSideViewApplication.CSX_METADATA_URL_SETTING, DradaTecServiceStandIn.shared().baseUrl());
        ActionLogServiceStandIn log = ActionLogReportTest.service();
        System.setProperty(ActionLogManager.CONFIG_BASE_URL_SETTING, log.configBaseUrl());
        System.setProperty(ActionLogManager.CONFIG_CERTIFICATE_URL_SETTING, log.certificateUrl());
        PolicyConfStandIn policy = new PolicyConfStandIn();
        policy.start();
        ConfigFetcher.CONF_URL = policy.url();
        SupportSiteStandIn support = new SupportSiteStandIn();
        support.start();
        AboutSettingsUtils.SUPPORT_URL = support.url();
        InformationStandIn information = new InformationStandIn();
        information.start();
        InformationConfig.CONFIG_URL = information.url();
        PromotionDialogTest.configureSpringSale(new PromotionConfStandIn());
        TopPicksAdStandIn ads = new TopPicksAdStandIn();
        ads.start();
        ConfigFetcher.AD_URL = ads.url();
        SocialServiceStandIn social = new SocialServiceStandIn();
        social.start();
        System.setProperty(CsxClient.SIGNIN_URL_SETTING, social.baseUrl());
        System.setProperty(SocialPostApi.UGRAPH_URL_SETTING, social.baseUrl());
        // the key distribution, which the DTCP set-up's calls to the metadata service's reach too
        System.setProperty(TvSideViewApplication.CSX_KDS_URL_SETTING, new KeyServerStandIn().start());
        if (System.getenv(MEDIA_VARIABLE) != null) {
            new MediaServerStandIn().start();
            new MediaRendererStandIn().start();
        }
        startDevice(System.getenv().getOrDefault(DEVICE_VARIABLE, "tv"));
    }

    /**
     * The device, announced at this machine's address (discovery lists a device it does not know
     * there, not at a loopback one), with what its user works with.
     */
    private static void startDevice(String kind) throws IOException, JSONException {
        if ("theatre".equals(kind)) {
            theatre = new HomeTheatreStandIn();
            theatre.setAnnouncedHost("0.0.0.0");
            theatre.start();
            return;
        }
        TvStandIn device = new TvStandIn();
        device.setAnnouncedHost("0.0.0.0");
        switch (kind) {
            case "bd":
                device.offerScheduledRecording();
                // its titles stream over DTCP-IP, each with its copy for mobiles
                device.setMobileCopy(true);
                device.holdSchedule("Evening News", TimerEditTest.tomorrow(0), false);
                device.holdSchedule("Nature Special", TimerEditTest.tomorrow(2), true);
                device.holdTitle("0x0000000001c", "News", TimerEditTest.tomorrow(-48));
                device.holdTitle("0x0000000001d", "Late Movie", TimerEditTest.tomorrow(-45));
                device.markNew("0x0000000001d"); // not played yet: the list's "Show only new" keeps it
                // an earlier showing of it, which the list groups with it under its title
                device.holdTitle("0x0000000001b", "Late Movie", TimerEditTest.tomorrow(-93));
                // its tuner receives the Tokyo area's services: a timer set on one carries its name
                device.offerLiveTuner(1024, "NHK General");
                device.offerLiveTuner(1040, "Nippon TV");
                // it takes remote access too: the relay reaches it (as RecorderPairingTest's recorder)
                RemoteAccessStandIn.get().addDevice("05010000-0000-0000-0000-0000000000a1", "Recorder", "BDZ",
                        TvStandIn.UDN, "Telepathy:2.0", "DTCPRA:1.0").registrationPort = 53000;
                listenAtApiPort(device);
                break;
            case "nasne":
                device.offerAsNasne();
                device.holdSchedule("Evening News", TimerEditTest.tomorrow(0), false);
                device.holdTitle("0x0000000001c", "News", TimerEditTest.tomorrow(-48));
                listenAtApiPort(device);
                break;
            case "recorder":
                device.setRecorder(true);
                device.offerRecording();
                device.holdTimer("Evening News", TimerEditTest.tomorrow(0));
                device.holdRecording("Drama Special", TimerEditTest.tomorrow(-30));
                device.holdFailedRecording("Morning Drama", TimerEditTest.tomorrow(-40), 2, "The disc was full.");
                device.offerLiveTuner(1024, "NHK General");
                device.offerLiveTuner(1040, "Nippon TV");
                // fall through: a TV with its recorder
            default:
                if ("tv".equals(kind)) {
                    // a 2024 model: its remote lists and launches its apps through the web API
                    device.setGeneration("6.0.0");
                }
                device.setArea("JPN");
                device.offerWolMode(true);
                // it takes remote access: the relay reaches it, under its push id
                device.offerRemoteAccess();
                RemoteAccessStandIn.get().addDevice("05010000-0000-0000-0000-0000000000b1", "TV", "KJ", TvStandIn.UDN,
                        "Telepathy:2.0").gcmRegistrationId = "tv-push-id";
                device.watch(NHK, "NHK General");
                device.offerInputs("HDMI 1", "HDMI 2");
                device.receive(NHK, "011", "NHK General");
                device.receive(NTV, "041", "Nippon TV");
                device.offerLorraTro();
                tv = device;
        }
        device.start();
        if (tv != null) {
            // its data broadcast opens a web app, whose page it serves
            tv.openWebApp(tv.webAppUrl("quiz"), "Quiz", "Answer along with the show");
        }
    }

    /**
     * What the TV got since last told, as its user would see it on the TV: the keys pressed, the
     * application launched, the channel it shows; or what the home theatre's renderer was told (the
     * input to switch to).
     */
    static void reportTv() {
        if (theatre != null) {
            List<String> actions = theatre.renderer().getActions();
            if (actions.size() > actionsReported) {
                System.out.println(HomeTheatreStandIn.FRIENDLY_NAME + ": its renderer told " + actions.subList(actionsReported, actions.size()));
                actionsReported = actions.size();
            }
        }
        if (tv == null) {
            return;
        }
        List<String> keys = tv.getPressedKeys();
        if (keys.size() > keysReported) {
            System.out.println("TV " + TvStandIn.FRIENDLY_NAME + ": keys pressed " + keys.subList(keysReported, keys.size()));
            keysReported = keys.size();
        }
        String app = tv.getActiveApp();
        if (app != null && !app.equals(appReported)) {
            System.out.println("TV " + TvStandIn.FRIENDLY_NAME + ": application launched " + app);
        }
        appReported = app;
        reportShowing();
    }

    /** The broadcast service the TV shows, once it has changed from the one it showed before (the program tuned it). */
    private static void reportShowing() {
        String showing = tv.getShowing();
        if (showingReported != null && showing != null && !showing.equals(showingReported)) {
            System.out.println("TV " + TvStandIn.FRIENDLY_NAME + ": now showing " + showing);
        }
        showingReported = showing;
    }

    /**
     * The recorder's HTTP API at its own port; another start on this machine may hold the port
     * already, and then answers in its place.
     */
    private static void listenAtApiPort(TvStandIn device) throws IOException {
        try {
            device.listenAtApiPort();
        } catch (java.net.BindException e) {
            System.out.println("Port " + TvStandIn.API_PORT + " is in use: the recorder's HTTP API is answered there by another process");
        }
    }

    /**
     * Once the program runs, before its first screen: the phone on Wi-Fi, and the native engines'
     * services and stores that the program binds and queries.
     */
    static void startEngines(TvSideView app) {
        DeviceRegistrationFlowTest.onWifi(app);
        // the manifest's provider that gives Picasso its context (device icons, recording lists), as the tests set it up
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(LoopbackControlPoint.Devices.class, DmsProvider.AUTHORITY);
        Robolectric.setupContentProvider(LoopbackControlPoint.Cds.class, DlnaCdsStore.AUTHORITY);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpnpServiceCp.class),
                new ComponentName(app, UpnpServiceCp.class), new LoopbackControlPoint.Service());
        RecorderPairingTest.runRemoteAccessService(app);
        // As on a device (and in TestTvSideView), unbinding does not call onServiceDisconnected:
        // RAManager's unbinds again there, without end, once the engine was bound.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }
}
