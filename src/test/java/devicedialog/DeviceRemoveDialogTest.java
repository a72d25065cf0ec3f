/*
 * Checks the dialog LauncherActivity shows at start for a registered device that carries a
 * migration flag. startWith registers one TV record with the given MigrationFlag and starts the
 * launcher. asked finds the DeviceRemoveDialogFragment under SECONDARY_DIALOG_TAG. After a button
 * click, storedFlag waits on the device DB's executor and reads the flag back from the IP records.
 * Case 1 expects the device's settings to open, and case 2 expects nothing to start.
 */
package devicedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.devicerecord2.ConnectionDeviceRecordBuilder;
import app.epg2.GuideFunctionTest;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MigrationFlag;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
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

/**
 * At start the launcher asks about a registered device left by an older version (migration case
 * 1); confirming with the box ticked stores the migration as done and opens the device's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRemoveDialogTest {

    /**
     * The one device each test registers. The dialog, the settings intent and the DB lookup are
     * all matched by this value.
     */
    private static final String UUID = "uuid:migrating-tv";

    @Test
    public void confirmedRemovalMarksMigrationDoneAndOpensDeviceSettings() throws Exception {
        LauncherActivity launcher = startWith(MigrationFlag.CASE_1);
        DeviceRemoveDialogFragment asked = asked(launcher);
        // The box is ticked before the click; this is the path in which the flag is expected to
        // end as DONE.
        asked.checkBox.setChecked(true);
        ((AlertDialog) asked.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The next started activity must be SettingsDetailedActivity, with the device's UUID in
        // the settings_device_uuid extra.
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsDetailedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UUID, next.getStringExtra("settings_device_uuid"));
        // storedFlag reads the device DB rather than the in-memory record, so DONE here means the
        // write reached storage.
        assertEquals(MigrationFlag.DONE, storedFlag());
    }

    /** While migrating (case 2) the dialog has one button; closing it marks the migration done and opens nothing. */
    @Test
    public void migratingDeviceIsMarkedDoneOnCloseWithoutOpeningSettings() throws Exception {
        LauncherActivity launcher = startWith(MigrationFlag.CASE_2);
        AlertDialog dialog = (AlertDialog) asked(launcher).getDialog();
        // isShown being false means the negative button is hidden or absent, so only the positive
        // button is left to close the dialog.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Null means the close started no activity.
        assertNull(Shadows.shadowOf(launcher).getNextStartedActivity());
        assertEquals(MigrationFlag.DONE, storedFlag());
    }

    /** A registered TV left with the given migration flag; the launcher starts and asks about it. */
    private static LauncherActivity startWith(MigrationFlag flag) {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        // The record is built from connection info with only the uuid, model name and device type
        // set. The builder then applies the client type DEDICATED_UNR and the registration type
        // NOT_SUPPORTED.
        DeviceConnectionInfo info = new DeviceConnectionInfo();
        info.uuid = UUID;
        info.modelName = "KDL-40W600B";
        info.deviceTypeValue = "BRAVIA2014";
        DeviceRecord device = new ConnectionDeviceRecordBuilder(info.uuid).applyConnectionInfo(info)
                .setClientType(ClientType.DEDICATED_UNR).setRegistrationType(RegistrationType.NOT_SUPPORTED).build();
        // The flag is set before registering, so the registered record carries it when the
        // launcher starts.
        device.setMigrationFlag(flag);
        // Registered with an empty set, so the launcher built next starts with this device already
        // known.
        app.getRemoteClientManager().registerDevice(device, new HashSet<>());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Drains the main looper so that the launcher's start-up work, which adds the dialog, has
        // run before asked looks for it.
        idle();
        return launcher;
    }

    private static DeviceRemoveDialogFragment asked(LauncherActivity launcher) {
        DeviceRemoveDialogFragment asked = (DeviceRemoveDialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag(LauncherActivity.SECONDARY_DIALOG_TAG);
        // Fails with this message if no dialog was added at start. The dialog found must be about
        // UUID.
        assertNotNull("no device dialog at start", asked);
        assertEquals(UUID, asked.deviceRecord.getUuid());
        return asked;
    }

    /** The record's flag as read back from the device DB once its writes are done. */
    private static MigrationFlag storedFlag() throws Exception {
        // Runs an empty task on the DB accessor's executor and waits for it, so writes queued
        // there earlier get their turn before the read below.
        DeviceDbAccessor.getInstance().executor.submit(() -> { }).get();
        // Scans the IP device records for UUID and returns null if the record is not among them.
        for (DeviceRecord r : DeviceDbAccessor.getInstance().getRecords(DeviceDbAccessor.DeviceType.IP)) {
            if (r.getUuid().equals(UUID)) {
                return r.getMigrationFlag();
            }
        }
        return null;
    }

    /**
     * Only drains the main looper; the DB writes are waited for in storedFlag instead.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
