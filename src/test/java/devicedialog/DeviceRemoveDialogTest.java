package devicedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

    @Test
    public void confirmedRemovalMarksMigrationDoneAndOpensDeviceSettings() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        DeviceConnectionInfo info = new DeviceConnectionInfo();
        info.uuid = "uuid:migrating-tv";
        info.modelName = "KDL-40W600B";
        info.deviceTypeValue = "BRAVIA2014";
        DeviceRecord device = new ConnectionDeviceRecordBuilder(info.uuid).applyConnectionInfo(info)
                .setClientType(ClientType.DEDICATED_UNR).setRegistrationType(RegistrationType.NOT_SUPPORTED).build();
        device.setMigrationFlag(MigrationFlag.CASE_1);
        app.getRemoteClientManager().registerDevice(device, new HashSet<>());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        DeviceRemoveDialogFragment asked = (DeviceRemoveDialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag(LauncherActivity.SECONDARY_DIALOG_TAG);
        assertNotNull("no device dialog at start", asked);
        AlertDialog dialog = (AlertDialog) asked.getDialog();
        assertEquals(device.getUuid(), asked.deviceRecord.getUuid());
        asked.checkBox.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsDetailedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(device.getUuid(), next.getStringExtra("settings_device_uuid"));
        // The stored record (read back from the device DB) is no longer migrating.
        DeviceDbAccessor.getInstance().executor.submit(() -> { }).get();
        MigrationFlag stored = null;
        for (DeviceRecord r : DeviceDbAccessor.getInstance().getRecords(DeviceDbAccessor.DeviceType.IP)) {
            if (r.getUuid().equals(device.getUuid())) {
                stored = r.getMigrationFlag();
            }
        }
        assertEquals(MigrationFlag.DONE, stored);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
