package com.draratro.tvsideview.functions.remote;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.scalar.TvStandIn;

/** Launch an app on the TV: the remote's apps tab lists the TV's apps and starts the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    private final TvStandIn mTv = new TvStandIn();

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

    @Test
    public void theAppTappedOnTheAppsTabStartsOnTheTv() throws Exception {
        DeviceRecord tv = RegisteredTv.found(mTv);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class).putExtra("EXTRA_UUID", tv.getUuid());
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
        // The screen restarted the detection, which finds the TV again.
        RegisteredTv.announce(mTv);

        for (RemoteTabLayout.TabImageView tab : activity.remoteLayout.tabLayout.tabViews) {
            if (tab.getType() == RemoteTabLayout.TabType.APPS) {
                tab.performClick();
            }
        }
        RegisteredTv.waitFor(() -> activity.findViewById(android.R.id.list) != null);
        activity.findViewById(R.id.remote_layout_retry_icon).performClick();
        ListView apps = activity.findViewById(android.R.id.list);
        RegisteredTv.waitFor(() -> apps.getAdapter().getCount() == 1);

        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        RegisteredTv.waitFor(() -> mTv.getActiveApp() != null);
        assertEquals(TvStandIn.APP_URI, mTv.getActiveApp());
    }
}
