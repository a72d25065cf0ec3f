/*
 * Drives the settings screens under Robolectric from the launcher. Each test builds the launcher
 * and opens the Devices content of its SettingsFragment. It then clicks a device card, found by
 * its DeviceRecord view tag, and builds the next SettingsDetailedActivity from the intent that
 * click recorded, because Robolectric records started activities instead of launching them.
 * Between steps, idle() runs the main looper so posted UI work lands before the next lookup.
 * register() puts records straight into the remote client manager so the lists have devices to
 * show.
 */
package com.draratro.tvsideview.functions.settings.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import app.devicerecord2.ConnectionDeviceRecordBuilder;
import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.scalar.TvStandIn;

/**
 * Settings, Devices: the registered device is listed; its page unregisters it, and a TV's page
 * opens its external-input page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListSettingsTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own TvStandIn.
     */
    private final TvStandIn mTv = new TvStandIn();

    /**
     * Runs after each test, pass or fail, so mTv is stopped even when an assertion broke the test
     * midway.
     */
    @After
    public void tearDown() {
        mTv.stop();
    }

    /**
     * The registered TV's page opens its external-input page, which offers the other registered
     * device (a BD player); a tap asks the TV for its inputs, and the input chosen is bound to it.
     */
    @Test
    public void theTvsExternalInputPageBindsAnotherDeviceToTheInputChosen() throws Exception {
        // The order matters: the choice dialog lists the inputs in this order, so item 1 is "HDMI
        // 2".
        mTv.offerInputs("HDMI 1", "HDMI 2");
        // Started before RegisteredTv.found, which is handed the running mTv and returns the TV's
        // record.
        mTv.start();
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        DeviceRecord tv = RegisteredTv.found(mTv);
        // The second registered device, the one the TV's external-input page offers for binding.
        DeviceRecord player = register(app, "uuid:settings-test-bdp", "BDP-S6500", "BDPlayer2014");

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_DEVICE);
        idle();
        // findViewWithTag compares tags with equals, so the card whose tag is this record is
        // clicked.
        settings.getView().findViewWithTag(tv).performClick();
        // The click only recorded an intent; the detail page exists only once it is built from
        // that intent here.
        SettingsDetailedActivity page = Robolectric.buildActivity(SettingsDetailedActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        LinearLayout links = page.findViewById(R.id.c_contents_linking);
        // The test relies on position: the last child of the linking container opens the
        // external-input page.
        links.getChildAt(links.getChildCount() - 1).performClick();
        Intent inputs = Shadows.shadowOf(page).getNextStartedActivity();
        // This extra selects which detail content SettingsDetailedActivity shows.
        assertEquals("settings_detail_extinput_cand", inputs.getStringExtra("settings_tag_detail_activity"));
        SettingsDetailedActivity inputPage = Robolectric.buildActivity(SettingsDetailedActivity.class, inputs).setup().get();
        idle();
        assertTrue(inputPage.getCurrentFragment() instanceof UnregisterDeviceListFragment);

        inputPage.getCurrentFragment().getView().findViewWithTag(player).performClick();
        // The input list arrives from the TV asynchronously, so a single idle() is not enough; the
        // test waits until an alert dialog is showing.
        RegisteredTv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog choice = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Traced: inputs offered "HDMI 1" and "HDMI 2" give items 0 and 1, so index 1 is "HDMI 2".
        assertEquals("HDMI 2", choice.getItems()[1].toString());
        choice.clickOnItem(1);
        idle();

        // The binding is read from the dial settings kept under the TV's uuid: input "HDMI 2" maps
        // to the player's uuid.
        assertEquals(player.getUuid(), app.getRemoteClientManager().getDialSettings(tv.getUuid()).getInput("HDMI 2"));
        assertTrue(inputPage.isFinishing());
    }

    @Test
    public void registeredDeviceIsListedAndRemovedFromItsPage() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        // A TV as discovery records it (the demo player is never listed).
        DeviceRecord device = register(app, "uuid:settings-test-tv", "KDL-40W600B", "BRAVIA2014");

        // With no guide country saved the launcher opens settings; the header opens Devices.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_DEVICE);
        idle();
        // Null when no view carries the record; the message then names the failure.
        View card = settings.getView().findViewWithTag(device);
        assertNotNull("device not listed", card);

        card.performClick();
        Intent detail = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsDetailedActivity.class.getName(), detail.getComponent().getClassName());
        SettingsDetailedActivity page = Robolectric.buildActivity(SettingsDetailedActivity.class, detail).setup().get();
        idle();
        // clickMenuItem returns whether the item was handled, so a missing unregister item fails
        // here.
        assertTrue(Shadows.shadowOf(page).clickMenuItem(R.id.menu_item_unregister));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation before the registration state is checked.
        idle();

        assertFalse(app.getRemoteClientManager().isRegistered(device.getUuid()));
        assertTrue(page.isFinishing());
    }

    /** A device as discovery records it, registered. */
    private static DeviceRecord register(TvSideView app, String uuid, String modelName, String deviceType) {
        // Fills only the fields the settings list needs, as discovery would fill them.
        DeviceConnectionInfo info = new DeviceConnectionInfo();
        info.uuid = uuid;
        info.modelName = modelName;
        info.deviceTypeValue = deviceType;
        // Client type DEDICATED_UNR and registration type NOT_SUPPORTED are fixed for every device
        // this helper makes.
        DeviceRecord device = new ConnectionDeviceRecordBuilder(info.uuid).applyConnectionInfo(info)
                .setClientType(ClientType.DEDICATED_UNR).setRegistrationType(RegistrationType.NOT_SUPPORTED).build();
        // Registered with an empty set.
        app.getRemoteClientManager().registerDevice(device, new HashSet<>());
        // The same object is later used as the card's tag in findViewWithTag.
        return device;
    }

    /**
     * Runs only tasks already due on the main looper; work on other threads needs the waiting
     * loops used elsewhere.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
