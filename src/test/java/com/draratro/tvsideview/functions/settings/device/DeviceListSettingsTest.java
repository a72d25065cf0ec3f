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
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, Devices: the registered device is listed; its page unregisters it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListSettingsTest {

    @Test
    public void registeredDeviceIsListedAndRemovedFromItsPage() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        // A TV as discovery records it (the demo player is never listed).
        DeviceConnectionInfo info = new DeviceConnectionInfo();
        info.uuid = "uuid:settings-test-tv";
        info.modelName = "KDL-40W600B";
        info.deviceTypeValue = "BRAVIA2014";
        DeviceRecord device = new ConnectionDeviceRecordBuilder(info.uuid).applyConnectionInfo(info)
                .setClientType(ClientType.DEDICATED_UNR).setRegistrationType(RegistrationType.NOT_SUPPORTED).build();
        app.getRemoteClientManager().registerDevice(device, new HashSet<>());

        // With no guide country saved the launcher opens settings; the header opens Devices.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_DEVICE);
        idle();
        View card = settings.getView().findViewWithTag(device);
        assertNotNull("device not listed", card);

        card.performClick();
        Intent detail = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsDetailedActivity.class.getName(), detail.getComponent().getClassName());
        SettingsDetailedActivity page = Robolectric.buildActivity(SettingsDetailedActivity.class, detail).setup().get();
        idle();
        assertTrue(Shadows.shadowOf(page).clickMenuItem(R.id.menu_item_unregister));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(app.getRemoteClientManager().isRegistered(device.getUuid()));
        assertTrue(page.isFinishing());
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
