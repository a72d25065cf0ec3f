package com.draratro.tvsideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.draratro.tvsideview.initial.setup.InitialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What MainActivity reads from the preferences the set-up writes, and what it forwards: set-up
 * marked done is not enough while a set-up step (the terms) is still due.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityForwardTest {

    private static final String NEXT_FUNCTION = "EXTRA_NEXT_FUNCTION";

    @Test
    public void setUpDoneWithTermsNotAcceptedGoesBackToSetUpWithTheAllowedExtras() {
        ((TvSideView) RuntimeEnvironment.getApplication()).getPreferences().setSetupDone(true);
        Intent launch = launchIntent();
        launch.putExtra(NEXT_FUNCTION, "service:sony.com:tvsideview:improvedepg");
        launch.putExtra("unknown_extra", "dropped");

        Intent next = forwardOf(launch);

        assertEquals(InitialSetupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("service:sony.com:tvsideview:improvedepg", next.getStringExtra(NEXT_FUNCTION));
        assertFalse(next.hasExtra("unknown_extra"));
    }

    /** A start from the recent apps does not replay the extras of the launch it was first made for. */
    @Test
    public void startFromRecentsForwardsNoExtras() {
        Intent launch = launchIntent();
        launch.putExtra(NEXT_FUNCTION, "service:sony.com:tvsideview:improvedepg");
        launch.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        Intent next = forwardOf(launch);

        assertEquals(InitialSetupActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra(NEXT_FUNCTION));
    }

    private static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Intent forwardOf(Intent launch) {
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
