package app.recording.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.txp.csx.CsxConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import app.epg.EpgPreferences;
import app.epg2.GuideFunctionTest;
import app.sync.SyncManager;

import standin.csx.DradaTecServiceStandIn;
import standin.scalar.TvStandIn;

/**
 * Delete a timer: the launcher's timer list shows the timers synced from the registered TV with a
 * recorder; in its delete mode a checked timer is deleted on the TV and leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerDeleteTest {

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        // The sync manager is process-wide and keeps the application it was first made with.
        SyncManager.INSTANCE = null;
        mTv.offerRecording();
        mTv.holdTimer("Evening News", "2026-12-15T20:00:00+0900");
        mTv.holdTimer("Late Movie", "2026-12-15T23:00:00+0900");
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
        SyncManager.INSTANCE = null;
    }

    @Test
    public void aCheckedTimerIsDeletedOnTheTvAndLeavesTheList() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        CsxConfig.setBaseEndPoint(DradaTecServiceStandIn.shared().baseUrl());
        CsxConfig.setSearchApiKey(DradaTecServiceStandIn.SHARED_API_KEY);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        app.getPreferences().setGnAvailableCountries(Collections.singleton("jp"));
        new EpgPreferences().saveCountry("jp");
        app.onTermsAccepted();
        RegisteredTv.found(mTv);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:rectimer", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        TimerListFragment timerList = (TimerListFragment) launcher.getCurrentFragment();
        UserTimerListFragment timers = (UserTimerListFragment) timerList.tabs.get(0).getFragment();
        RegisteredTv.waitFor(() -> timers.listView != null && timers.listView.getAdapter().getCount() == 2);

        // Delete mode, "Late Movie" checked, delete, yes.
        timers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        shadowOf(Looper.getMainLooper()).idle();
        int row = titleAt(timers, 0).equals("Late Movie") ? 0 : 1;
        timers.listView.performItemClick(timers.listView.getChildAt(row), row, row);
        // the check holds once the app has connected to the TV
        ReservationItem checked = (ReservationItem) timers.listView.getAdapter().getItem(row);
        RegisteredTv.waitFor(checked::isSelected);
        View delete = viewWithDescription(launcher, app.getString(R.string.IDMS_TEXT_BTN_DELETE));
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RegisteredTv.waitFor(() -> mTv.getTimers().size() == 1 && timers.listView.getAdapter().getCount() == 1);
        assertEquals("Evening News", mTv.getTimers().get(0).getString("title"));
        assertEquals("Evening News", titleAt(timers, 0));
    }

    private static String titleAt(UserTimerListFragment timers, int position) {
        return ((ReservationItem) timers.listView.getAdapter().getItem(position)).getTitleText();
    }

    /** The shown view (the action mode's delete button) that carries this content description. */
    private static View viewWithDescription(LauncherActivity launcher, String description) {
        ArrayList<View> found = new ArrayList<>();
        launcher.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("no view described " + description, !found.isEmpty());
        return found.get(0);
    }
}
