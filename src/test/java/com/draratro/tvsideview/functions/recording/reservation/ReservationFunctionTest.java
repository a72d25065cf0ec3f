package com.draratro.tvsideview.functions.recording.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.ComponentName;

import com.draratro.huey.dlna.UpnpServiceCp;

import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.DateTimeUtils;

import app.channel.impl.ChannelDaoProvider;
import app.dialog.ProgressDialog2;
import detail.DetailNavigator;
import app.epg2.GuideFunctionTest;
import app.recording.errors.ReservationItem;
import app.recording.errors.TimerListFragment;
import app.recording.errors.UserTimerListFragment;

import standin.scalar.TvStandIn;

/**
 * Reserve a recording: the reservation screen, opened for a program as the program's detail opens
 * it, sends the timer to the registered TV with a recorder; the TV stores it and the timer list
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationFunctionTest {

    public static final String CHANNEL_URI = "tv:isdbt?trip=32736.32736.1024&srvName=Channel%201";

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        // Spinners select as on a device: an empty list (the TV has no destination to choose)
        // selects nothing, where the legacy shadow would report position 0.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        mTv.offerRecording();
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * The program as it runs here (metadata service stand-in, no UPnP engine: no native library on
     * the JVM), in Japan, with the TV registered and found; opens the reservation screen for the
     * program as the program's detail opens it.
     */
    private ReservationActivity openReservation(ReservationData program) throws Exception {
        TvSideView app = startProgram();
        Intent intent = ReservationIntents.createIntent(app, ReservationActivity.ReservationSceneType.Add, program, false);
        ReservationActivity screen = Robolectric.buildActivity(ReservationActivity.class, intent).setup().get();
        // The screen restarted the detection, which finds the TV again.
        answerSearch();
        return screen;
    }

    private TvSideView startProgram() throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        RegisteredTv.found(mTv);
        return app;
    }

    /** OK on the screen: it looks for the TV before it sends anything; the TV answers the search. */
    private AlertDialog pressOk(ReservationActivity screen) throws Exception {
        screen.findViewById(R.id.ok).performClick();
        for (int i = 0; i < 1200 && message() == null; i++) {
            if (i % 10 == 5) {
                answerSearch();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return message();
    }

    /** The TV answers the app's search: the UPnP observer reads its description. */
    private void answerSearch() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getConnectionHelper().assistant.upnpObserver.addDevice(TvStandIn.UDN, TvStandIn.MODEL, mTv.location());
    }

    /** The message dialog on the screen (not a progress spinner), or null. */
    private static AlertDialog message() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog2)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static ReservationData program(String title, String start) {
        return new ReservationData.ReservationBuilder()
                .setTitle(title).setSubTitle("")
                .setChannelId("ch1").setChannelName("Channel 1")
                .setChannelUri(CHANNEL_URI)
                .setStartDateTime(start).setDurSec(3600)
                .setAiringUuid("ch1-" + start).build();
    }

    @Test
    public void okSendsTheTimerToTheTvAndTheListShowsIt() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        ReservationActivity screen = openReservation(program("Evening News", "2026-12-15T20:00:00+0900"));
        // The repeat choice offers the program's weekday every week (the keys run from w1, Monday).
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(java.time.OffsetDateTime.parse("2026-12-15T20:00:00+09:00").toInstant().toEpochMilli());
        SpinnerAdapter repeats = ((android.widget.Spinner) screen.findViewById(R.id.repeat_row).findViewById(R.id.row_item)).getAdapter();
        List<Object> repeatTexts = new ArrayList<>();
        for (int i = 0; i < repeats.getCount(); i++) {
            repeatTexts.add(repeats.getItem(i));
        }
        assertTrue(repeatTexts.toString(), repeatTexts.contains("Every " + start.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH)));

        AlertDialog done = pressOk(screen);
        List<JSONObject> timers = mTv.getTimers();
        assertEquals(String.valueOf(done == null ? null : shadowOf(done).getMessage()), 1, timers.size());
        assertEquals("Evening News", timers.get(0).getString("title"));
        assertEquals(CHANNEL_URI, timers.get(0).getString("uri"));
        assertEquals(3600, timers.get(0).getInt("durationSec"));
        // The TV's timers were synced, then the screen tells the program is reserved.
        assertEquals(app.getString(R.string.IDMR_TEXT_TOAST_RESERVED_TV_PROGRAM), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // The launcher's timer list shows the timer synced from the TV.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:rectimer", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        TimerListFragment timerList = (TimerListFragment) launcher.getCurrentFragment();
        UserTimerListFragment userTimers = (UserTimerListFragment) timerList.tabs.get(0).getFragment();
        RegisteredTv.waitFor(() -> userTimers.listView != null && userTimers.listView.getAdapter().getCount() == 1);
        assertEquals("Evening News", ((ReservationItem) userTimers.listView.getAdapter().getItem(0)).getTitleText());
    }

    /**
     * The program's detail of the airing on air on channel ch1, opened as the guide opens it, with the
     * channel stored as the TV's channel set-up stores it (its broadcast triplet and the TV's URI); once the
     * page shows its record (watch) button, the button is pressed.
     */
    private DetailActivity recordOnTheDetail() throws Exception {
        DetailActivity detail = detailOnAir(mTv);
        detail.findViewById(R.id.watch_button).performClick();
        return detail;
    }

    /**
     * The program in Japan with the TV registered and found; the program's detail of the airing on air
     * on channel ch1, opened as the guide opens it, with the channel stored as the TV's channel set-up
     * stores it (its broadcast triplet and the TV's URI, {@link #CHANNEL_URI}), once it shows its buttons.
     */
    public static DetailActivity detailOnAir(TvStandIn tv) throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        RegisteredTv.found(tv);
        // No UPnP engine on the JVM (native library): the detail's renderer control finds none.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));
        EpgChannel channel = new EpgChannel("ch1", null, "Channel 1", "Channel 1");
        channel.setTripletStr(32736, 32736, 1024);
        channel.setSignal(ChannelTypeMapper.buildIsdbUri(32736, 32736, 1024));
        channel.setUri(CHANNEL_URI);
        channel.setBroadcastingType("TERR");
        channel.setFavorite(true);
        ((ChannelCsxDao) ChannelDaoProvider.getInstance(app).getDefaultDao()).createCache(new EpgChannelList(Collections.singletonList(channel)));

        // The airing stays on air while the test runs: in the last minute of an hour, the next one is taken.
        long now = System.currentTimeMillis();
        if (3600000L - now % 3600000L < 60000L) {
            Thread.sleep(3600000L - now % 3600000L + 1000L);
        }
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        ProgramDetailDataHolder program = new ProgramDetailDataHolder("ch1-" + hour / 1000, "BBC News", "");
        program.airing = new ParceAiring(DateTimeUtils.convertToCsxDateFormat(hour), 3600, "ch1", null);
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        DetailNavigator.showProgramDetail(guide, program, ActionLogUtil.Placement.EPG);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        RegisteredTv.waitFor(() -> detail.findViewById(R.id.watch_button) != null && detail.findViewById(R.id.watch_button).isShown());
        return detail;
    }

    /**
     * Record on the program's detail: the broadcast event of the airing is looked up at the metadata
     * service, and the reservation screen it opens sends the timer for it to the TV; recording it again
     * offers the choice between a new reservation and the stored timer.
     */
    @Test
    public void recordOnTheDetailReservesTheBroadcastEvent() throws Exception {
        DetailActivity detail = recordOnTheDetail();
        RegisteredTv.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ReservationActivity screen = Robolectric.buildActivity(ReservationActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        answerSearch();
        AlertDialog done = pressOk(screen);
        List<JSONObject> timers = mTv.getTimers();
        assertEquals(String.valueOf(done == null ? null : shadowOf(done).getMessage()), 1, timers.size());
        assertTrue(timers.get(0).toString(), timers.get(0).getString("title").startsWith("BBC News at "));
        assertEquals(CHANNEL_URI, timers.get(0).getString("uri"));

        // Record again: the TV holds a timer on that channel at that time, so the choice of the new
        // reservation and the stored timer opens instead.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        detail.findViewById(R.id.watch_button).performClick();
        RegisteredTv.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent choice = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReservationActivity.ReservationSceneType.Select.ordinal(), choice.getIntExtra(ReservationIntents.EXTRA_TYPE, -1));
        ReservationSelectData select = (ReservationSelectData) choice.getSerializableExtra(ReservationIntents.EXTRA_SELECT_DATA);
        assertEquals(1, select.getNumOfNewReservation());
        assertEquals(1, select.getNumModifyReservation());
    }

    /** The TV refuses the timer (already reserved): the screen shows the TV's reason and stays open. */
    @Test
    public void aTimerTheTvRefusesShowsItsReasonAndTheScreenStays() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        mTv.refuseTimers(41233);
        ReservationActivity screen = openReservation(program("Evening News", "2026-12-15T20:00:00+0900"));

        AlertDialog refused = pressOk(screen);
        assertEquals(app.getString(R.string.IDMR_TEXT_TOAST_ALREADY_RESERVED_RECORDING), shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertTrue(mTv.getTimers().isEmpty());
    }

    /** A timer overlapping one the TV holds: the screen names the stored one and asks; cancel sends nothing. */
    @Test
    public void anOverlappingTimerAsksFirstAndCancelSendsNothing() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        ReservationActivity first = openReservation(program("Evening News", "2026-12-15T20:00:00+0900"));
        pressOk(first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = ReservationIntents.createIntent(app, ReservationActivity.ReservationSceneType.Add,
                program("Late Movie", "2026-12-15T20:30:00+0900"), false);
        ReservationActivity second = Robolectric.buildActivity(ReservationActivity.class, intent).setup().get();
        answerSearch();
        AlertDialog conflict = pressOk(second);
        String text = shadowOf(conflict).getMessage().toString();
        assertTrue(text, text.startsWith(app.getString(R.string.IDMR_TEXT_TOAST_EXIST_CONFLICTED_RECORDING)) && text.contains("Evening News"));
        conflict.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isFinishing());
        assertEquals(1, mTv.getTimers().size());
    }

    @Test
    public void theEntryChosenOnTheSelectScreenIsReservedOnTheTv() throws Exception {
        TvSideView app = startProgram();
        // The program detail offers a choice when the program can be reserved in several ways.
        ReservationSelectData choice = new ReservationSelectData();
        choice.addReservationData(Collections.singletonList(program("Late Movie", "2026-12-15T23:00:00+0900")),
                new ArrayList<>(), new ArrayList<>());
        Intent intent = ReservationIntents.createSelectIntent(app, ReservationActivity.ReservationSceneType.Select, choice, false);
        ReservationActivity screen = Robolectric.buildActivity(ReservationActivity.class, intent).setup().get();
        answerSearch();
        ListView list = screen.findViewById(R.id.reservation_select_list);
        list.performItemClick(null, 1, list.getAdapter().getItemId(1)); // row 0 is the header
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog done = pressOk(screen);
        List<JSONObject> timers = mTv.getTimers();
        assertEquals(String.valueOf(done == null ? null : shadowOf(done).getMessage()), 1, timers.size());
        assertEquals("Late Movie", timers.get(0).getString("title"));
    }
}
