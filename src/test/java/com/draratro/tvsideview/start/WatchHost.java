package com.draratro.tvsideview.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.lorratro.LorraTroNotificationPreCheckService;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.device.registration.DeviceRegistrationFlowTest;
import com.draratro.tvsideview.functions.settings.device.registration.NonRecorderPinFragment;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;
import com.draratro.tvsideview.widget.remote.WearableService;
import com.draratro.wearableapp.MsgService;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.scalar.TvStandIn;
import standin.wear.MessageLinkStandIn;

/**
 * The phone beside the watch program in its start (build/start.sh watch), as WearableServiceTest
 * runs the two: the Wear data layer's host, Google Play services, is MessageLinkStandIn. Its
 * packages are declared on this machine as a device that has it declares them, so play-services'
 * own check finds it, and a client binding its service is connected; the phone's WearableService is
 * attached to the link as the phone's node, the watch's MsgService as the watch's. The phone has
 * registered the start's TV (StartStandIns) as a user does: picked from the device list, with the
 * PIN the TV shows.
 */
public final class WatchHost {

    static final String WATCH_ACTIVITY = "com.draratro.wearableapp.MainActivity";

    private static final String PLAY_SERVICES = "com.google.android.gms";
    private static final String PLAY_STORE = "com.android.vending";

    private WatchHost() {
    }

    /** Before the watch's first screen: the host on this machine, the phone's TV, both programs on the link. */
    static void start(TvSideView app) {
        MessageLinkStandIn link = MessageLinkStandIn.install();
        declarePlayServices(app, link);
        if (StartStandIns.tv == null) {
            System.out.println("Phone: no TV to register (the device on the network, " + StartStandIns.DEVICE_VARIABLE + ", is none)");
        } else {
            try {
                register(app);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        link.attach("phone", Robolectric.buildService(WearableService.class).create().get());
        link.attach("watch", Robolectric.buildService(MsgService.class).create().get());
    }

    /**
     * Google Play services and the Play Store beside it, installed and signed as on a device that has
     * them; the data layer's service, declared in Play services, binds to the stand-in host.
     */
    public static void declarePlayServices(Application app, MessageLinkStandIn link) {
        declarePlayServices(app);
        ComponentName host = new ComponentName(PLAY_SERVICES, "com.google.android.gms.wearable.service.WearableService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForService(host, new IntentFilter("com.google.android.gms.wearable.BIND"));
        Intent bind = new Intent("com.google.android.gms.wearable.BIND").setPackage(PLAY_SERVICES);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, host, link.hostService());
    }

    /**
     * Google Play services and the Play Store, installed and signed as on a phone that has them
     * (play-services' own check finds them); they declare no service here.
     */
    static void declarePlayServices(Application app) {
        Signature google = MessageLinkStandIn.hostSignature();
        for (String name : new String[] {PLAY_SERVICES, PLAY_STORE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** On the phone: the device list, the TV found on the network picked, its PIN typed. */
    private static void register(TvSideView app) throws InterruptedException {
        // the list that the Devices page's registration opens
        Intent devices = new Intent(app, SettingsDetailedActivity.class)
                .putExtra("settings_tag_detail_activity", "settings_detail_unreg_devices");
        ActivityController<SettingsDetailedActivity> list = Robolectric.buildActivity(SettingsDetailedActivity.class, devices).setup();
        View card = DeviceRegistrationFlowTest.await(() -> DeviceRegistrationFlowTest.findCard(list.get().getWindow().getDecorView()));
        if (card == null) {
            System.out.println("Phone: no TV found on the network");
            return;
        }
        card.performClick();
        ActivityController<RegistrationActivity> registration = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        NonRecorderPinFragment pin = DeviceRegistrationFlowTest.awaitPinScene(registration.get());
        pin.pinView.pinField.setText(StartStandIns.tv.getPin());
        pin.pinView.okButton.performClick();
        DeviceRegistrationFlowTest.await(() -> app.getRemoteClientManager().isRegistered(TvStandIn.UDN) ? Boolean.TRUE : null);
        System.out.println("Phone: " + (app.getRemoteClientManager().isRegistered(TvStandIn.UDN) ? "registered " : "did not register ")
                + TvStandIn.FRIENDLY_NAME + " with its PIN");
        registration.pause().stop().destroy();
        list.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities(); // the phone's screens are closed: the watch is in hand
        // and the TV's web app offer that its registration brought (a screen of the phone) has been answered there
        StartSession.ShadowSessionContextImpl.STARTS.removeIf(
                start -> start.getComponent() != null
                        && LorraTroNotificationPreCheckService.class.getName().equals(start.getComponent().getClassName()));
    }
}
