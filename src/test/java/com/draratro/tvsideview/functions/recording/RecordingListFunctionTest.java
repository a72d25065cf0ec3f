package com.draratro.tvsideview.functions.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;

import app.devicerecord2.ConnectionDeviceRecordBuilder;
import app.epg2.GuideFunctionTest;
import app.recording.RecordingDao;
import app.recording.query.RecordingSettings;
import app.recording3.GenreTabPage;
import app.recording3.RecordListFragment;
import app.recording5.RecordingInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.scalar.TvStandIn;

/**
 * List and filter recordings: the launcher's recording list shows the titles synced from a
 * registered recorder; its filter screen narrows the list to new titles.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingListFunctionTest {

    @After
    public void resetTheFilter() {
        // the filter settings are process-wide
        RecordingSettings.getInstance(RuntimeEnvironment.getApplication()).reset();
        GenreTabPage.selecting = false; // as is the selection mode
    }

    @Test
    public void recordingListShowsTitlesAndTheFilterKeepsNewOnes() throws Exception {
        // the top picks behind the list load from the metadata service
        TvSideView app = GuideFunctionTest.startIn("jp");
        // a recorder registered, and the titles its sync stored (one new, one played)
        DeviceRecord recorder = registerRecorder(app, false);
        List<RecordingInfo> titles = new ArrayList<>();
        titles.add(title("Morning News", 2));
        titles.add(title("Night Movie", 1));
        new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), titles, true);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:reclist", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        RecordListFragment list = (RecordListFragment) launcher.getCurrentFragment();
        assertEquals(2, shownTitlesWhenLoaded(list, 2));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter_option));
        Intent filterIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        RecordingListFilterActivity filter = Robolectric.buildActivity(RecordingListFilterActivity.class,
                filterIntent).setup().get();
        filter.optionItem.performClick(); // show only new
        filter.onBackPressed();
        shadowOf(launcher).receiveResult(filterIntent, Activity.RESULT_CANCELED, null);
        assertEquals(1, shownTitlesWhenLoaded(list, 1));
    }

    /**
     * The list opened again on a new main screen (the program relaunched) before the next update
     * is due: no update runs, and the list shows the titles the last one stored.
     */
    @Test
    public void theListOpenedAgainBeforeTheNextUpdateShowsTheStoredTitles() throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        DeviceRecord recorder = registerRecorder(app, false);
        List<RecordingInfo> titles = new ArrayList<>();
        titles.add(title("Morning News", 2));
        new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), titles, true);
        for (int launch = 1; launch <= 2; launch++) {
            ActivityController<LauncherActivity> screen = Robolectric.buildActivity(LauncherActivity.class).setup();
            screen.get().launchFunction("service:sony.com:tvsideview:reclist", null, ExecuteType.launcher);
            shadowOf(Looper.getMainLooper()).idle();
            RecordListFragment list = (RecordListFragment) screen.get().getCurrentFragment();
            assertEquals("launch " + launch, 1, shownTitlesWhenLoaded(list, 1));
            screen.pause().stop().destroy();
        }
    }

    /** The menu's grouping option: two recordings of one title in one row, then each in its own. */
    @Test
    public void theGroupingOptionRegroupsTheList() throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        DeviceRecord recorder = registerRecorder(app, false);
        List<RecordingInfo> titles = new ArrayList<>();
        titles.add(title("Morning News", 2));
        RecordingInfo next = title("Morning News", 2);
        next.title = "id-Morning News 2";
        next.recordedPath = "2026-12-15T20:00:00+09:00";
        titles.add(next);
        new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), titles, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:reclist", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        RecordListFragment list = (RecordListFragment) launcher.getCurrentFragment();
        assertEquals(1, shownTitlesWhenLoaded(list, 1));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_grouping_option));
        assertEquals(2, shownTitlesWhenLoaded(list, 2));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_grouping_option));
        assertEquals(1, shownTitlesWhenLoaded(list, 1));
    }

    /** The menu's wireless transfer: once the player is set up, the titles to transfer are selected on the list. */
    @Test
    public void theWirelessTransferOptionStartsTheTransferSelection() throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        DeviceRecord recorder = registerRecorder(app, true);
        List<RecordingInfo> titles = new ArrayList<>();
        titles.add(title("Morning News", 2));
        new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), titles, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:reclist", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        RecordListFragment list = (RecordListFragment) launcher.getCurrentFragment();
        assertEquals(1, shownTitlesWhenLoaded(list, 1));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_wireless_transfer));
        GenreTabPage page = list.getCurrentPage();
        for (int i = 0; i < 600 && page.actionType != 101; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(101, page.actionType); // transfer selection
        assertTrue(GenreTabPage.selecting);
    }

    /** The menu holds the page's Sort, which asks for the order of the list. */
    @Test
    public void theMenusSortOptionAsksForTheOrder() throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        DeviceRecord recorder = registerRecorder(app, false);
        List<RecordingInfo> titles = new ArrayList<>();
        titles.add(title("Morning News", 2));
        new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), titles, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:reclist", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        RecordListFragment list = (RecordListFragment) launcher.getCurrentFragment();
        assertEquals(1, shownTitlesWhenLoaded(list, 1));

        Menu menu = new PopupMenu(launcher, list.getView()).getMenu();
        list.onCreateOptionsMenu(menu, launcher.getMenuInflater());
        list.onPrepareOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(R.id.genre_tab_page_id1));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(order.isShowing());
        assertEquals(RecordedTitleUtil.getSortLabels(list.getCurrentPage(), true).length, order.getListView().getCount());
    }

    /**
     * Delete selection: a long press on a title starts it, and a tap on the title selects it once
     * the recorder (found on Wi-Fi) is reached; the row's check box is read.
     */
    @Test
    public void aTitleTappedWhileSelectingIsSelected() throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        TvStandIn tv = new TvStandIn();
        tv.setRecorder(true);
        tv.start();
        try {
            DeviceRecord recorder = RecordedTitlePlayTest.recorderOnWifi(app, tv);
            recorder.setDeviceType(DeviceType.BDR12G);
            List<RecordingInfo> titles = new ArrayList<>();
            titles.add(title("Morning News", 2));
            new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), titles, true);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            launcher.launchFunction("service:sony.com:tvsideview:reclist", null, ExecuteType.launcher);
            shadowOf(Looper.getMainLooper()).idle();
            RecordListFragment list = (RecordListFragment) launcher.getCurrentFragment();
            assertEquals(1, shownTitlesWhenLoaded(list, 1));
            GenreTabPage page = list.getCurrentPage();
            View row = page.listView.getChildAt(0);

            page.handleLongPress(row, 0);
            page.listView.performItemClick(row, 0, 0);
            // the recorder is reached first (its "Connecting" dialog), which takes seconds on a busy machine
            for (int i = 0; i < 1200 && page.adapter.getSelectedCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals(1, page.adapter.getSelectedCount());
        } finally {
            tv.stop();
        }
    }

    /** A BD recorder registered (reached through XSRS); one that transfers hands its titles over (auto sync of its videos). */
    public static DeviceRecord registerRecorder(TvSideView app, boolean transfers) {
        DeviceConnectionInfo info = new DeviceConnectionInfo();
        info.uuid = "uuid:recorder-1";
        info.modelName = "BDZ-ZT2000";
        info.friendlyName = "Recorder";
        info.deviceTypeValue = DeviceType.BDR12G.getValue();
        info.authorized = true;
        DeviceRecord recorder = new ConnectionDeviceRecordBuilder(info.uuid).applyConnectionInfo(info)
                .setClientType(ClientType.DEDICATED_XSRS).setRegistrationType(RegistrationType.XSRS).build();
        recorder.setAvVideoAutoSync(transfers);
        app.getRemoteClientManager().registerDevice(recorder, new HashSet<>());
        return recorder;
    }

    private static RecordingInfo title(String name, int playState) {
        RecordingInfo title = new RecordingInfo();
        title.title = "id-" + name;
        title.episodeTitle = name;
        title.channelId = "NHK G";
        title.recordedPath = "2026-12-14T20:00:00+09:00";
        title.resolution = playState;
        title.setRecordingCode("1000"); // a title the user recorded, as the recorder's list names its creator
        return title;
    }

    /** The rows the shown genre page lists once its loader (on a background thread) reported. */
    private static int shownTitlesWhenLoaded(RecordListFragment list, int expected) {
        int shown = -1;
        for (int i = 0; i < 600 && shown != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            GenreTabPage page = list.getCurrentPage();
            shown = page.listView == null ? -1 : page.listView.getExpandableListAdapter().getGroupCount();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return shown;
    }
}
