package app.recording.errors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.recording.title.RecDeviceInfoActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import standin.scalar.TvStandIn;

/**
 * Recording errors of a recorder: the timer list's error tab lists the recordings the registered
 * TV's recorder failed, and a tap tells the reason the TV gave; the tab's menu shows the recording
 * devices' information.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingErrorListTest {

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        mTv.offerRecording();
        mTv.holdFailedRecording("Morning Drama", "2026-12-14T08:00:00+0900", 2, "The disc was full.");
        mTv.start();
    }

    @After
    public void tearDown() throws Exception {
        mTv.stop();
    }

    @Test
    public void theErrorTabListsTheFailedRecordingWithItsReason() throws Exception {
        LauncherActivity launcher = TimerEditTest.launchTimerList(mTv);
        TimerListFragment timerList = (TimerListFragment) launcher.getCurrentFragment();
        // The error list is the last of the timer list's tabs.
        int last = timerList.tabs.size() - 1;
        ErrorListFragment errors = (ErrorListFragment) timerList.tabs.get(last).getFragment();
        timerList.viewPager.setCurrentItem(last);

        // Polls until the sync has filled the list with its one row. listView and its adapter are
        // null-checked because the fragment may not have created its view yet.
        RegisteredTv.waitFor(() -> errors.listView != null && errors.listView.getAdapter() != null
                && errors.listView.getAdapter().getCount() == 1);
        ListView list = errors.listView;
        // A ListView creates child rows only during layout, so getChildAt(0) needs this measure
        // and a 480 by 800 layout.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Morning Drama", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The dialog's message is the reason text the TV holds for the failed recording.
        assertEquals("The disc was full.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void theErrorTabsMenuShowsTheRecordingDevicesNameAndModel() throws Exception {
        LauncherActivity launcher = TimerEditTest.launchTimerList(mTv);
        TimerListFragment timerList = (TimerListFragment) launcher.getCurrentFragment();
        int last = timerList.tabs.size() - 1;
        ErrorListFragment errors = (ErrorListFragment) timerList.tabs.get(last).getFragment();
        timerList.viewPager.setCurrentItem(last);
        // The menu is used once the sync has ended (the list holds the failed recording).
        RegisteredTv.waitFor(() -> errors.listView != null && errors.listView.getAdapter() != null
                && errors.listView.getAdapter().getCount() == 1);

        // Selects the launcher's menu item with id 104; it is expected to start the device
        // information activity.
        shadowOf(launcher).clickMenuItem(104);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RecDeviceInfoActivity.class.getName(), started.getComponent().getClassName());

        RecDeviceInfoActivity info = Robolectric.buildActivity(RecDeviceInfoActivity.class, started).setup().get();
        ListView list = info.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // One row, for the single registered TV.
        assertEquals(1, list.getAdapter().getCount());
        // The app named the TV after its model when it registered it.
        assertEquals(TvStandIn.MODEL, ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // text2 shows the same model name as text1.
        assertEquals(TvStandIn.MODEL, ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
    }
}
