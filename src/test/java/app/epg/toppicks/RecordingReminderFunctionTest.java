package app.epg.toppicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.epg2.GuideFunctionTest;
import app.feature.DefaultFeatureProvider;
import app.reminder.ProgramDetailFragment;
import app.trends.TrendLauncher;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.FunctionListFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.reservation.RecordingRemainderSelectActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksServiceHelper;
import com.draratro.sel.espresso.model.RecordingReminder;
import com.draratro.tvsideview.util.notification.PopularContent;
import com.draratro.tvsideview.util.notification.ProgramNotifier;
import com.draratro.tvsideview.util.notification.RecordingReminderManager;
import com.draratro.tvsideview.util.notification.RecordingReminderRulesTest;
import com.draratro.tvsideview.util.notification.RecordingReminderNotificationHandlerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


import standin.csx.DradaTecServiceStandIn;

/**
 * Recording reminders (Japan): the seasons a user asked to be reminded of are listed from the
 * new-season feed of the metadata service.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingReminderFunctionTest {

    @Before
    public void freshWorkQueues() throws Exception {
        new RecordingReminderRulesTest().freshWorkQueues();
    }

    @Test
    public void theListShowsARemindedSeasonFromTheFeed() throws Exception {
        RecordingReminderFragment list = openReminders(DradaTecServiceStandIn.SEASON_ANNOUNCED);

        assertEquals(1, list.adapter.getCount());
        ListView rows = list.getView().findViewById(2131297640);
        TextView title = rows.getAdapter().getView(0, null, rows).findViewById(R.id.order);
        assertEquals("Winter Station", title.getText().toString());
    }

    @Test
    public void tappingASeasonNotYetInTheGuideOpensItsDetail() throws Exception {
        RecordingReminderFragment list = openReminders(DradaTecServiceStandIn.SEASON_ANNOUNCED);
        ListView rows = list.getView().findViewById(2131297640);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        idle();

        // the list asks for the detail screen; the system opens it from the manifest
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(),
                intent.resolveActivity(list.getActivity().getPackageManager()).getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.containerId) instanceof ProgramDetailFragment);
        TextView title = detail.findViewById(R.id.program_title);
        assertEquals("Winter Station", title.getText().toString());
        assertEquals(DradaTecServiceStandIn.ANNOUNCED_DESCRIPTION,
                ((TextView) detail.findViewById(R.id.synopsis)).getText().toString());
        assertEquals("Aoi Sato/Ken Mori", ((TextView) detail.findViewById(R.id.contributors)).getText().toString());
    }

    /** A season airing more than once: a tap offers its airings, and the one chosen opens its program. */
    @Test
    public void tappingASeasonAiringTwiceOffersItsAiringsAndOpensTheChosenOne() throws Exception {
        RecordingReminderFragment list = openReminders(DradaTecServiceStandIn.SEASON_AIRING_TWICE);
        ListView rows = list.getView().findViewById(2131297640);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        idle();

        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(RecordingRemainderSelectActivity.class.getName(), intent.getComponent().getClassName());
        RecordingRemainderSelectActivity select = Robolectric.buildActivity(RecordingRemainderSelectActivity.class, intent).setup().get();
        ListView airings = select.findViewById(R.id.listview);
        assertEquals(2, airings.getAdapter().getCount());
        TextView second = airings.getAdapter().getView(1, null, airings).findViewById(R.id.reser_select_item_channel);
        assertEquals("Sky News", second.getText().toString());
        airings.performItemClick(second, 1, 1);

        Intent detail = shadowOf(select).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.resolveActivity(select.getPackageManager()).getClassName());
        assertEquals("Spring Tide #2", detail.getBundleExtra("fragment_bundle").getString("detail_title"));
    }

    /**
     * A reminded season whose first episode has come into the guide: the list's refresh arms the
     * reminder and asks (through the app's receiver) the handler service to set its alarm; when the
     * alarm goes off, the manifest's receiver hands it to the handler service, which shows the
     * notification.
     */
    @Test
    public void aSeasonComingOnAirSetsTheAlarmWhoseReceiverShowsTheNotification() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        openReminders(DradaTecServiceStandIn.SEASON_ON_AIR);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // asked for by the launcher's update of the new seasons (on another thread)
        RegisteredTv.waitFor(() -> jobs.getPendingJob(RecordingReminderNotificationHandlerService.JOB_ID) != null);
        jobs.cancelAll();

        // The handler service runs the work the receiver enqueued (its intent, as the receiver builds it).
        Bundle setAlarms = new Bundle();
        setAlarms.putString(RecordingReminderManager.KEY_ACTION, RecordingReminderManager.ACTION_SET_ALARMS);
        Robolectric.buildService(RecordingReminderNotificationHandlerService.class).create().get()
                .onHandleWork(RecordingReminderNotificationHandlerService.createIntent(app, setAlarms));
        // on air already: it goes off in a minute
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 60000L);

        alarm.operation.send();
        idle();
        assertNotNull("alarm not handed to the handler service",
                jobs.getPendingJob(RecordingReminderNotificationHandlerService.JOB_ID));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(RecordingReminderNotificationHandlerService.class).create().get()
                .onHandleWork(RecordingReminderNotificationHandlerService.createIntent(app, fired.getExtras()));

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Night Harbour", shadowOf(shown).getContentText().toString());
    }

    /**
     * Tapping a reminder's notification opens the reminder list and then the program of the
     * season's first episode, its detail marked as reached from a reminder.
     */
    @Test
    public void tappingTheNotificationOpensTheSeasonsProgram() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        openReminders(DradaTecServiceStandIn.SEASON_ON_AIR);
        app.getPreferences().setInitialSetupDone(true);
        app.getPreferences().setRegionSetupDone(true);
        PopularContent season = new PopularContent();
        season.id = DradaTecServiceStandIn.SEASON_ON_AIR;
        season.programTitle = "Night Harbour";
        new ProgramNotifier(app).notifyReminder(season, null, System.currentTimeMillis(),
                RecordingReminder.NotificationType.NOW, 1000);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);

        // the tap starts the app, which hands the notification's extras to the launcher
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(app, LauncherActivity.class).putExtras(tap.getExtras())).setup().get();
        idle();
        assertTrue(launcher.getCurrentFragment() instanceof RecordingReminderFragment);
        Intent detail = null;
        for (int i = 0; i < 1200 && (detail = shadowOf(launcher).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(DetailActivity.class.getName(),
                detail.resolveActivity(launcher.getPackageManager()).getClassName());
        Bundle program = detail.getBundleExtra("fragment_bundle");
        assertEquals("Night Harbour #1", program.getString("detail_title"));
        assertTrue(program.getBoolean("detail_from_recording_reminder_key"));
    }

    /** A new drama season's episode on air opens as that programme, whose reminder button reminds the season. */
    @Test
    public void theEpisodesReminderButtonRemindsItsSeason() throws Exception {
        LauncherActivity launcher = startWithReminders();
        // the launcher's start takes the new seasons into the trends on a background thread
        ProcessorDbHelper db = ProcessorDbHelper.getInstance();
        RegisteredTv.waitFor(() -> !db.getTrendsItemsBySeasonIds(DradaTecServiceStandIn.SEASON_ON_AIR).data().isEmpty());
        Trend<?> season = db.getTrendsItemsBySeasonIds(DradaTecServiceStandIn.SEASON_ON_AIR).data().get(0);
        TrendLauncher.handleTrendItemClick(launcher, season, ActionLogUtil.Placement.TOPPICKS_FIRST_LAYER, null, -1);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Night Harbour #1", detail.getSupportActionBar().getTitle().toString());
        View reminder = detail.findViewById(R.id.reminder_button);
        // the bar shows once the programme has come in (on another thread)
        RegisteredTv.waitFor(reminder::isShown);

        reminder.performClick();
        for (int i = 0; i < 1200 && !db.containsSeasonId(detail, DradaTecServiceStandIn.SEASON_ON_AIR); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("season not reminded", db.containsSeasonId(detail, DradaTecServiceStandIn.SEASON_ON_AIR));
    }

    /** The footer's Recordings panel offers the reminders: its row opens their list and closes the panel. */
    @Test
    public void theRecordingsPanelsReminderRowOpensTheList() throws Exception {
        LauncherActivity launcher = startWithReminders();
        launcher.findViewById(R.id.footer_menu_recording_reminder).findViewById(R.id.footer_menu_button).performClick();
        idle();
        FunctionListFragment panel = (FunctionListFragment) launcher.getSupportFragmentManager()
                .findFragmentById(R.id.recording_reminder_content);

        panel.recordingReminderView.performClick();
        idle();
        assertTrue(launcher.getCurrentFragment() instanceof RecordingReminderFragment);
        assertFalse("panel not closed", panel.isAdded());
    }

    /**
     * Starts the program in Japan with two favourite channels; top picks were shown once (their tab
     * list, with the new drama seasons, is kept); the given seasons were set as reminders. Opens the
     * reminder function and waits for its list to take in the feed.
     */
    static RecordingReminderFragment openReminders(String... seasonIds) throws Exception {
        LauncherActivity launcher = startWithReminders(seasonIds);
        launcher.launchFunction("service:sony.com:tvsideview:recording_reminder", null, ExecuteType.launcher);
        idle();
        RecordingReminderFragment list = (RecordingReminderFragment) launcher.getCurrentFragment();
        for (int i = 0; i < 1200 && list.adapter.getCount() < seasonIds.length; i++) {
            Thread.sleep(50);
            idle();
        }
        return list;
    }

    /** As openReminders, up to the main screen launched again with the reminders available. */
    static LauncherActivity startWithReminders(String... seasonIds) throws Exception {
        AppConfig.sSharedPreferences.edit().clear().commit();
        if (TopPicksServiceHelper.getInstance() != null) {
            TopPicksServiceHelper.getInstance().release();
        }
        TopPicksFunctionTest.reloadTabList();
        TvSideView app = GuideFunctionTest.startWithChannels("jp");
        new DefaultFeatureProvider(app).setDefaultFeature("service:sony.com:tvsideview:toppicks");
        LauncherActivity topPicks = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 1200 && topPicks.getTabLayout().getTabCount() < 4; i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(TopPicksUpdater.isRecordingReminderAvailable());
        for (String seasonId : seasonIds) {
            assertEquals(0, ProcessorDbHelper.getInstance().insertSeasonId(app, seasonId, false));
        }

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        return launcher;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
