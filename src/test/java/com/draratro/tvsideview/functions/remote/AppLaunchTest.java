package com.draratro.tvsideview.functions.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.widget.ListView;

import com.draratro.tvsideview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.devices.ErrorDialogFragment;

import standin.scalar.TvStandIn;

/**
 * Launch an app on the TV: the remote's apps tab lists the TV's apps and starts the one tapped, or
 * shows the launch error where the TV refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    private final TvStandIn mTv = new TvStandIn();
    private RemoteActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // A 2024 model: its apps are listed and launched through the web API.
        mTv.setGeneration("6.0.0");
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
    }

    /** The remote's apps tab after a refresh: the TV's apps listed. */
    private ListView openApps() throws Exception {
        mActivity = RegisteredTv.remoteOf(mTv);
        // The screen restarted the detection, which finds the TV again.
        RegisteredTv.announce(mTv);

        for (RemoteTabLayout.TabImageView tab : mActivity.remoteLayout.tabLayout.tabViews) {
            if (tab.getType() == RemoteTabLayout.TabType.APPS) {
                tab.performClick();
            }
        }
        RegisteredTv.waitFor(() -> mActivity.findViewById(android.R.id.list) != null);
        mActivity.findViewById(R.id.remote_layout_retry_icon).performClick();
        ListView apps = mActivity.findViewById(android.R.id.list);
        RegisteredTv.waitFor(() -> apps.getAdapter().getCount() == 1);
        return apps;
    }

    @Test
    public void theAppTappedOnTheAppsTabStartsOnTheTv() throws Exception {
        ListView apps = openApps();

        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        RegisteredTv.waitFor(() -> mTv.getActiveApp() != null);
        assertEquals(TvStandIn.APP_URI, mTv.getActiveApp());
    }

    /** A launch the TV refuses: the launch error dialog tells so, and the list can be used again. */
    @Test
    public void aLaunchTheTvRefusesShowsTheLaunchError() throws Exception {
        mTv.refuseLaunches(3);
        ListView apps = openApps();

        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        RegisteredTv.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("error_dialog") != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(mActivity.getSupportFragmentManager().findFragmentByTag("error_dialog") instanceof ErrorDialogFragment);
        assertEquals(mActivity.getString(R.string.IDMR_TEXT_LAUNCH_APP_ERROR),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(mTv.getActiveApp());
        RegisteredTv.waitFor(apps::isEnabled);
    }
}
