/*
 * Follows the path from discovery to registration. A TvStandIn is started first. Then the
 * TvSideView application is prepared with content providers, Wi-Fi and accepted terms, a
 * LauncherActivity is built, and the test waits in real time for the connection helper to hold a
 * record. The launcher is then taken through pause, stop, start and resume, and the test polls for
 * a DeviceRegistrationDialog under DEVICE_DIALOG_TAG. It accepts the dialog and checks the
 * activity started and the selected device.
 */
package devicedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.epg2.GuideFunctionTest;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.settings.device.SelectedDeviceHolder;
import com.draratro.tvsideview.functions.settings.device.registration.DeviceRegistrationFlowTest;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.scalar.TvStandIn;

/**
 * A TV found on the network and not registered: when the user comes back to the launcher, it
 * offers to register the TV, and accepting opens the registration screen for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationDialogTest {

    /**
     * One TvStandIn per test instance, stopped in tearDown whether or not the test passes.
     */
    private final TvStandIn tv = new TvStandIn();

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void theLauncherOffersToRegisterTheTvFoundAndOpensItsRegistration() throws Exception {
        // Discovery lists a TV it does not know only at a LAN or "this machine" address.
        tv.setAnnouncedHost("0.0.0.0");
        tv.start();
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // Registers the Picasso provider and, under DmsProvider.AUTHORITY,
        // GuideFunctionTest.NoRenderers, before any activity is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        // Puts the app on Wi-Fi through DeviceRegistrationFlowTest's shared helper, before the
        // terms are accepted.
        DeviceRegistrationFlowTest.onWifi(app);
        app.onTermsAccepted();
        app.getPreferences().setEulaAgreed(true); // no terms dialog ahead of the offer

        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        // Waits in real time for up to 60 seconds, until the connection helper holds at least one
        // record. Each turn drains the looper and sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
                && app.getConnectionHelper().getAllRecords().isEmpty(); ) {
            idle();
        }
        // the user leaves the launcher and comes back to it
        controller.pause().stop().start().resume();
        // The offer is looked for only after the launcher has been left and resumed. The same 60
        // second bound applies, and polling stops once a fragment appears under DEVICE_DIALOG_TAG.
        DeviceRegistrationDialog offer = null;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && offer == null; ) {
            idle();
            offer = (DeviceRegistrationDialog) launcher.getSupportFragmentManager()
                    .findFragmentByTag(LauncherActivity.DEVICE_DIALOG_TAG);
        }
        assertNotNull("registration not offered", offer);
        // The offer must carry the record of the TV that was found, matched by TvStandIn.UDN.
        assertEquals(TvStandIn.UDN, offer.deviceRecord.getUuid());

        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the started activity is read.
        idle();
        // getNextStartedActivity gives the intent the launcher started, which must target
        // RegistrationActivity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        // SelectedDeviceHolder is static state read after the click, and it must name the same TV.
        DeviceRecord selected = SelectedDeviceHolder.getSelected();
        assertEquals(TvStandIn.UDN, selected.getUuid());
    }

    /**
     * Drains the main looper and then sleeps 20 ms, so that background threads get time to move on
     * between drains.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
