package com.draratro.tvsideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.tvsideview.start.StartSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program starts: the Application comes up from the manifest with the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsWithTheAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.draratro.tvsideview", app.getPackageName());
        assertEquals("TV SideView", app.getString(R.string.app_name));
    }

    @Test
    public void applicationStartUpRan() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TvSideViewApplication);
        TvSideViewApplication tvs = (TvSideViewApplication) app;
        assertTrue(tvs.isInitialized());
        // Start-up opened the device database and created the IR device registry on it.
        assertNotNull(DeviceDbAccessor.getInstance().dbHelper);
        assertNotNull(tvs.getDataManager());
    }

    @Test
    public void freshStartReachesTheFirstRunSetup() {
        Intent next = startLauncher();
        assertEquals(InitialSetupActivity.class.getName(), next.getComponent().getClassName());
        InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class, next).setup().get();
        // the first step: the terms to agree to and the country
        assertNotNull(setup.findViewById(R.id.agreeCheckBox));
        assertNotNull(setup.findViewById(R.id.countrySpinner));
    }

    @Test
    public void setUpCompleteStartReachesTheMainScreen() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setTermsAccepted(true);
        app.getPreferences().setSetupDone(true);
        Robolectric.setupContentProvider(StartSession.NoUpnpDevices.class, DmsProvider.AUTHORITY);
        Intent next = startLauncher();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the main screen: a function in its frame and the footer with the functions
        assertNotNull(launcher.getCurrentFragment());
        assertTrue(launcher.findViewById(R.id.footer_menu).isShown());
        assertTrue(((ViewGroup) launcher.findViewById(R.id.footer_menu_itemholder_layout)).getChildCount() > 0);
    }

    /** Starts the manifest's launcher activity and returns the intent it forwards to. */
    private static Intent startLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        // MainActivity forwards through a PendingIntent sent from the application context
        return shadowOf(app).getNextStartedActivity();
    }
}
