/*
 * Runs on a tablet configuration (sw600dp) where irTablet() fits an IR blaster with one BD player
 * and activates IR in the app. Each test then walks Settings, Devices, building every
 * SettingsDetailedActivity from the intent the previous page started. Pages started for a result
 * are joined by hand: the result code and intent a page set are handed with receiveResult to the
 * page that started it, which then finishes and passes the result on. card() and irTablet() are
 * package-visible so other tests can reuse them; tearDown undoes the blaster and stops mTv.
 */
package com.draratro.tvsideview.functions.settings.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.remotecontrol.ir.DeviceCategory;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ir.IrBlasterStandIn;
import standin.scalar.TvStandIn;

/**
 * Settings, Devices on a tablet with an IR blaster: a device set up on the blaster (in the
 * system's IR remote set-up) is registered in the app from the unregistered devices page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class IrDeviceRegistrationTest {

    /**
     * The uuid the tests expect for the registered BD player, both in the data manager and on its
     * card.
     */
    private static final String IR_UUID = "ir:1";

    private final TvStandIn mTv = new TvStandIn();

    @After
    public void tearDown() {
        // Undoes irTablet's fit() so the blaster does not remain for later tests.
        IrBlasterStandIn.remove();
        mTv.stop();
    }

    /**
     * The IR card opens the registration page, which registers the device and says so; OK hands
     * the device back through the unregistered devices page, and Devices lists it.
     */
    @Test
    public void anIrDeviceIsRegisteredFromTheUnregisteredDevicesPageAndListed() {
        TvSideView app = irTablet();
        // The controller is kept so the launcher can later be paused and resumed.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_DEVICE);
        idle();
        // Opens the unregistered devices page, where the IR device is offered before it is
        // registered.
        settings.getView().findViewById(R.id.btn_unregistered_devices).performClick();
        SettingsDetailedActivity unreg = Robolectric.buildActivity(SettingsDetailedActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();

        card(unreg.getCurrentFragment().getView(), IR_UUID).performClick();
        // Started for a result, so the intent is kept to hand the result back to unreg later.
        ShadowActivity.IntentForResult register = shadowOf(unreg).getNextStartedActivityForResult();
        SettingsDetailedActivity page = Robolectric.buildActivity(SettingsDetailedActivity.class, register.intent).setup().get();
        idle();
        assertTrue(page.getCurrentFragment() instanceof DeviceSelectionFragment);
        assertEquals("BDP-S6500", ((TextView) page.findViewById(R.id.device_name)).getText().toString());
        // Registration happens while the page is built, before OK is pressed.
        assertTrue(app.getDataManager().hasDevice(IR_UUID));

        page.findViewById(R.id.ok_button).performClick();
        assertTrue(page.isFinishing());
        // 20480 is the code the registration page sets on OK; the second test passes the same code
        // back up the chain.
        assertEquals(20480, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(IR_UUID, result.getStringExtra("settings_device_uuid"));
        // Delivering the result to unreg makes it finish in turn, as the next assertion checks.
        shadowOf(unreg).receiveResult(register.intent, 20480, result);
        assertTrue(unreg.isFinishing());

        // Pausing and resuming the launcher is how the test gets Devices to show the new
        // registration before looking for the card.
        controller.pause().resume();
        idle();
        assertNotNull("IR device not listed", card(settings.getView(), IR_UUID));
    }

    /**
     * Add on the TV's external-input page opens the unregistered devices page; the IR device
     * registered there comes back to the input page (result 20480 with its uuid), which asks the
     * TV for its inputs and binds the device to the input chosen.
     */
    @Test
    public void anIrDeviceRegisteredFromTheTvsInputPageIsBoundToTheInputChosen() throws Exception {
        mTv.offerInputs("HDMI 1", "HDMI 2");
        mTv.start();
        TvSideView app = irTablet();
        DeviceRecord tv = RegisteredTv.found(mTv);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_DEVICE);
        idle();
        // The TV's card is found by uuid through card(), not by the record object.
        card(settings.getView(), tv.getUuid()).performClick();
        SettingsDetailedActivity page = Robolectric.buildActivity(SettingsDetailedActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        LinearLayout links = page.findViewById(R.id.c_contents_linking);
        // As in the other test, the last linking entry opens the external-input page.
        links.getChildAt(links.getChildCount() - 1).performClick();
        SettingsDetailedActivity inputPage = Robolectric.buildActivity(SettingsDetailedActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(inputPage.getCurrentFragment() instanceof UnregisterDeviceListFragment);

        // This menu item on the input page is the Add action; it starts the unregistered devices
        // page for a result.
        assertTrue(shadowOf(inputPage).clickMenuItem(R.id.action_unregister));
        ShadowActivity.IntentForResult add = shadowOf(inputPage).getNextStartedActivityForResult();
        SettingsDetailedActivity unreg = Robolectric.buildActivity(SettingsDetailedActivity.class, add.intent).setup().get();
        idle();
        card(unreg.getCurrentFragment().getView(), IR_UUID).performClick();
        ShadowActivity.IntentForResult register = shadowOf(unreg).getNextStartedActivityForResult();
        SettingsDetailedActivity registration = Robolectric.buildActivity(SettingsDetailedActivity.class, register.intent).setup().get();
        idle();
        registration.findViewById(R.id.ok_button).performClick();
        // The result travels up two levels, registration to unreg to inputPage. Each hand-off uses
        // the code and intent the lower page actually set, not fixed values.
        shadowOf(unreg).receiveResult(register.intent, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        shadowOf(inputPage).receiveResult(add.intent, shadowOf(unreg).getResultCode(), shadowOf(unreg).getResultIntent());

        // Handing the device back starts an asynchronous request for the TV's inputs, so the test
        // waits for the choice dialog.
        RegisteredTv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // With "HDMI 1" and "HDMI 2" offered, item 1 is "HDMI 2".
        assertEquals("HDMI 2", choice.getItems()[1].toString());
        choice.clickOnItem(1);
        idle();

        // The IR device, not a network device, is now bound to "HDMI 2" in the TV's dial settings.
        assertEquals(IR_UUID, app.getRemoteClientManager().getDialSettings(tv.getUuid()).getInput("HDMI 2"));
        assertTrue(inputPage.isFinishing());
    }

    /**
     * A tablet whose IR blaster has a BD player set up on it; IR is activated as at the app's
     * start, where the system lists the IR library.
     */
    static TvSideView irTablet() {
        // The blaster must be fitted before a device can be set up on it.
        IrBlasterStandIn.fit();
        IrBlasterStandIn.register("BDP-S6500", "Sony", DeviceCategory.BLU_RAY_PLAYER);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // initIrRemote looks for a system shared library named with IR_REMOTE_LIBRARY_PREFIX, so
        // this entry must exist before that call.
        shadowOf(app.getPackageManager()).addSystemSharedLibraryName(TvSideView.IR_REMOTE_LIBRARY_PREFIX + "1");
        app.initIrRemote();
        // Fails early if activation did not happen, before any page is opened.
        assertTrue(app.isIrActivated());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        return app;
    }

    /** The card (a view tagged with a device record) of the device with the uuid. */
    static View card(View view, String uuid) {
        // Matches by uuid equality rather than by record identity, so a record rebuilt by the app
        // still matches.
        if (view.getTag() instanceof DeviceRecord && uuid.equals(((DeviceRecord) view.getTag()).getUuid())) {
            return view;
        }
        // Depth-first over the children in order; the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), uuid);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in the tree carries a record with that uuid.
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
