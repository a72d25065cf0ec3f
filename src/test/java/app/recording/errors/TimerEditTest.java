package app.recording.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.recording.reservation.ReservationActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.txp.data.reservation.ReservationStatusType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.epg2.GuideFunctionTest;
import app.recording.core.ReservationStatusResolver;

import standin.scalar.TvStandIn;

/**
 * Modify or delete a timer: the launcher's timer list shows the timers synced from the registered
 * TV with a recorder; a tap opens a timer's editor, where a changed timer is set again on the TV
 * and a deleted one leaves the TV and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerEditTest {

    private static final String CHANNEL_URI = "tv:isdbt?trip=32736.32736.1024&srvName=Channel%201";

    private final TvStandIn mTv = new TvStandIn();
    private LauncherActivity mLauncher;
    /** The start of the Evening News timer (taken once: on a busy machine a second may pass before the test reads it). */
    private String mNewsStart;

    @Before
    public void setUp() throws Exception {
        // Spinners select as on a device: an empty list (the TV has no destination to choose)
        // selects nothing, where the legacy shadow would report position 0.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        mTv.offerRecording();
        mNewsStart = tomorrow(0);
        mTv.holdTimer("Evening News", mNewsStart);
        mTv.holdTimer("Late Movie", tomorrow(3));
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The program as it runs here, in Japan, with the TV registered and found; the launcher's timer list. */
    static LauncherActivity launchTimerList(TvStandIn tv) throws Exception {
        GuideFunctionTest.startIn("jp");
        RegisteredTv.found(tv);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:rectimer", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private UserTimerListFragment openTimers() throws Exception {
        mLauncher = launchTimerList(mTv);
        TimerListFragment timerList = (TimerListFragment) mLauncher.getCurrentFragment();
        UserTimerListFragment timers = (UserTimerListFragment) timerList.tabs.get(0).getFragment();
        RegisteredTv.waitFor(() -> timers.listView != null && timers.listView.getAdapter().getCount() == 2);
        return timers;
    }

    /** A tap on the timer of this title opens its editor. */
    private ReservationActivity openEditor(UserTimerListFragment timers, String title) {
        int row = titleAt(timers, 0).equals(title) ? 0 : 1;
        timers.listView.performItemClick(timers.listView.getChildAt(row), row, row);
        Intent editor = shadowOf(mLauncher).getNextStartedActivity();
        return Robolectric.buildActivity(ReservationActivity.class, editor).setup().get();
    }

    @Test
    public void aTimerChangedInItsEditorIsSetAgainOnTheTv() throws Exception {
        UserTimerListFragment timers = openTimers();

        // repeat daily (the last choice), OK
        ReservationActivity screen = openEditor(timers, "Late Movie");
        Spinner repeat = screen.findViewById(R.id.repeat_row).findViewById(R.id.row_item);
        repeat.setSelection(repeat.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ok).performClick();

        try {
            whileFound(() -> mTv.getTimers().size() == 2 && "d".equals(timer("Late Movie").optString("repeatType")));
        } catch (AssertionError e) {
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            throw new AssertionError("TV " + mTv.getTimers() + ", repeat " + repeat.getSelectedItem() + ", dialog "
                    + (shown instanceof AlertDialog ? shadowOf((AlertDialog) shown).getMessage() : shown));
        }
        assertEquals("1", timer("Evening News").optString("repeatType"));
    }

    @Test
    public void aTimerDeletedInItsEditorLeavesTheTvAndTheList() throws Exception {
        UserTimerListFragment timers = openTimers();

        // delete, yes
        ReservationActivity screen = openEditor(timers, "Late Movie");
        screen.findViewById(R.id.modify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        whileFound(() -> mTv.getTimers().size() == 1 && timers.listView.getAdapter().getCount() == 1);
        assertEquals("Evening News", mTv.getTimers().get(0).getString("title"));
        assertEquals("Evening News", titleAt(timers, 0));
    }

    /**
     * Delete timers from the list: in the menu's edit mode a tap ticks a timer once its TV is
     * connected, and the action bar's delete, confirmed, deletes the ticked timer from the TV and
     * the list.
     */
    @Test
    public void aTimerTickedInTheListIsDeletedFromTheTv() throws Exception {
        UserTimerListFragment timers = openTimers();
        timers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        shadowOf(Looper.getMainLooper()).idle();

        int row = titleAt(timers, 0).equals("Late Movie") ? 0 : 1;
        timers.listView.performItemClick(timers.listView.getChildAt(row), row, row);
        ReservationItem item = (ReservationItem) timers.listView.getAdapter().getItem(row);
        whileFound(item::isSelected);
        // ticked, as the timer is (it connects once: the tick it gets then is no new tap)
        assertTrue(((CheckBox) timers.listView.getChildAt(row).findViewById(R.id.checkbox)).isChecked());
        find(mLauncher.getWindow().getDecorView(), mLauncher.getString(R.string.IDMS_TEXT_BTN_DELETE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        whileFound(() -> mTv.getTimers().size() == 1 && timers.listView.getAdapter().getCount() == 1);
        assertEquals("Evening News", mTv.getTimers().get(0).getString("title"));
        assertEquals("Evening News", titleAt(timers, 0));
    }

    /** The delete task, woken by a timer's result, finds that timer already counted as deleted. */
    @Test
    public void aDeletedTimerIsCountedBeforeTheDeleteTaskWakes() {
        CopyOnWriteArrayList deleted = new CopyOnWriteArrayList();
        AtomicInteger remaining = new AtomicInteger(2);
        DeleteTimersTask task = new DeleteTimersTask(null, new CopyOnWriteArrayList(), new AtomicInteger(), deleted, remaining);
        List<String> seen = new ArrayList<>();
        CountDownLatch latch = new CountDownLatch(2) {
            @Override
            public void countDown() {
                seen.add(deleted.size() + "/" + remaining.get());
                super.countDown();
            }
        };
        new NasneDeleteCallback(task, latch, new ReservationItem(null)).onResult(true);
        new CoreTvDeleteCallback(task, latch, new ReservationItem(null)).onResult(true);
        assertEquals(Arrays.asList("1/1", "2/0"), seen);
    }

    /** The shown view described as this text. */
    private static View find(View view, String description) {
        if (view.getVisibility() == View.VISIBLE && description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until done holds while discovery finds the TV again now and then: the screens connect
     * to the TV before they send anything, which restarts the detection.
     */
    private void whileFound(BooleanSupplier done) throws Exception {
        int[] polls = {0};
        RegisteredTv.waitFor(() -> {
            if (polls[0]++ % 50 == 25) {
                try {
                    RegisteredTv.announce(mTv);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return done.getAsBoolean();
        });
    }

    /** The timer of this title stored on the TV, or an empty one. */
    private JSONObject timer(String title) {
        for (JSONObject timer : mTv.getTimers()) {
            if (title.equals(timer.optString("title"))) {
                return timer;
            }
        }
        return new JSONObject();
    }

    /** This time tomorrow, plus some hours, as the TV writes times (Japan). */
    @Test
    public void syncedTimersMarkTheirProgramsInTheGuide() throws Exception {
        // (the resolver is process-wide and keeps the application it was first made with)
        ReservationStatusResolver.instance = null;
        // the guide's marks, as the guide makes them when it starts drawing
        ReservationStatusResolver marks = ReservationStatusResolver.getInstance(RuntimeEnvironment.getApplication());
        long start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(mNewsStart).getTime();

        openTimers();

        // the stored timers reach the marks through the timer store's change notice
        RegisteredTv.waitFor(() -> marks.getReservationStatus(CHANNEL_URI, 0, null, start, TimeUnit.HOURS.toMillis(1))
                == ReservationStatusType.WHOLE);
    }

    /**
     * A program that the timers cover only at its start (Evening News) and at its end (Late
     * Movie), with the hours between them not recorded, is marked as partly recorded.
     */
    @Test
    public void aProgramTheTimersCoverOnlyAtItsStartAndEndIsMarkedPart() throws Exception {
        ReservationStatusResolver.instance = null;
        ReservationStatusResolver marks = ReservationStatusResolver.getInstance(RuntimeEnvironment.getApplication());
        long start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(mNewsStart).getTime();

        openTimers();

        // both timers are stored: each one's own hour is wholly recorded
        RegisteredTv.waitFor(() -> marks.getReservationStatus(CHANNEL_URI, 0, null, start, TimeUnit.HOURS.toMillis(1))
                == ReservationStatusType.WHOLE && marks.getReservationStatus(CHANNEL_URI, 0, null,
                start + TimeUnit.HOURS.toMillis(3) + TimeUnit.MINUTES.toMillis(1), TimeUnit.MINUTES.toMillis(30)) == ReservationStatusType.WHOLE);
        assertEquals(ReservationStatusType.PART, marks.getReservationStatus(CHANNEL_URI, 0, null, start, TimeUnit.HOURS.toMillis(4)));
    }

    public static String tomorrow(int hours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24 + hours)));
    }

    private static String titleAt(UserTimerListFragment timers, int position) {
        return ((ReservationItem) timers.listView.getAdapter().getItem(position)).getTitleText();
    }
}
