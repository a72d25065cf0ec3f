package app.settings.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.recording.RecordingListFunctionTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.content2.StorageDirectories;
import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;
import ui.widgets.ListItem;

/**
 * Transfer settings: with a recorder that transfers registered, Settings' transfer page chooses
 * where transferred titles are saved (the SD card chosen there is the storage the transfer code
 * reads) and keeps the HD toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferSettingsTest {

    @After
    public void tearDown() {
        // the storage list is process-wide
        StorageDirectories.getInstance().resetCache();
    }

    @Test
    public void theSdCardChosenThereIsWhereTransfersAreSaved() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        app.onTermsAccepted();
        // (the storage list an earlier test's app kept in this process is not this app's)
        StorageDirectories.getInstance().resetCache();
        // a recorder that hands its titles over (auto sync of its videos) is registered
        RecordingListFunctionTest.registerRecorder(app, true);

        // Settings, transfer
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_WIRELESS_TRANSFER);
        idle();
        ListView list = settings.getView().findViewById(R.id.listview);

        // Save to, SD card
        click(list, TelvaLinSettingsFragment.KEY_STORAGE_DIR);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getCount());
        shadowOf(choice).clickOnItem(1);
        idle();

        // (the JVM's Android has no SD card: the page says so, and keeps the choice)
        assertEquals(app.getString(R.string.storage_unavailable),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(StorageDirectories.getInstance().isSdCardSelected(app));
        // the transfer code sees the SD card chosen, which it finds unavailable (and refuses a transfer)
        assertFalse(StorageDirectories.getInstance().isCurrentStorageAvailable(app));
        assertEquals(app.getString(R.string.storage_sd_card), item(list, TelvaLinSettingsFragment.KEY_STORAGE_DIR).getSubtitle());

        // HD, on
        click(list, TelvaLinSettingsFragment.KEY_RESOLUTION);
        idle();
        assertTrue(app.getPreferences().isTransferResolutionEnabled());
        assertTrue(item(list, TelvaLinSettingsFragment.KEY_RESOLUTION).isChecked());
    }

    /** With no recorder that transfers, the page opens without its HD row (it used to crash removing it). */
    @Test
    public void withoutATransferringRecorderThePageDropsTheHdRow() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        app.onTermsAccepted();
        StorageDirectories.getInstance().resetCache();
        // a recorder that does not hand its titles over
        RecordingListFunctionTest.registerRecorder(app, false);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_WIRELESS_TRANSFER);
        idle();
        ListView list = settings.getView().findViewById(R.id.listview);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(TelvaLinSettingsFragment.KEY_STORAGE_DIR, ((ListItem) list.getAdapter().getItem(0)).getLinkUrl());
    }

    private static ListItem item(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            if (key.equals(item.getLinkUrl())) {
                return item;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void click(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (key.equals(((ListItem) row.getTag()).getLinkUrl())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
