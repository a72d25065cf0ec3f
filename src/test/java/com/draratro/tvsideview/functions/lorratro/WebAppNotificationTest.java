/*
 * Follows a web app announced by a TvStandIn from the TV to the launcher. The test starts
 * LauncherActivity, opens a web app on the TV, registers the TV with RegisteredTv.found and saves
 * it as the last guide device. It waits for a LorraTroNotificationPreCheckService start, runs that
 * service by hand, and picks out the LorraTroNotificationActivity intent. It then confirms that
 * activity's dialog and checks the web app controller's URL and the launcher intent naming the
 * lorratro function. A second test builds the launcher with that function in its extras and no TV
 * registered, and checks that it is not finishing.
 */
package com.draratro.tvsideview.functions.lorratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import app.epg2.GuideFunctionTest;
import standin.scalar.TvStandIn;

/**
 * A web app of the TV's data broadcast: while the program is on screen, the TV under control
 * announces it, the app asks whether to open it, and yes opens it in the launcher's lorratro
 * function.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppNotificationTest {

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        mTv.offerLorraTro();
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
    }

    @Test
    public void aWebAppTheTvOpensIsOfferedAndOpensInTheLauncher() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Picasso's provider and the NoRenderers provider under DmsProvider's authority are set up
        // before any activity is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        mTv.openWebApp("http://127.0.0.1/quiz", "Quiz", "Answer along with the show");
        // found returns the record of the registered TV. Its uuid is saved just below as the last
        // EPG control device.
        DeviceRecord tv = RegisteredTv.found(mTv);
        // the TV is also the one the guide tunes (the last one chosen there)
        new LastControlDeviceStore(app).saveDeviceForType(tv.getUuid(), LastControlDeviceStore.TYPE_EPG);

        Intent[] precheck = new Intent[1];
        // Robolectric records started services without running them. The lambda stores the
        // matching intent in the one-element array, since a lambda cannot assign a local, and
        // waitFor returns once that intent is non-null.
        RegisteredTv.waitFor(() -> (precheck[0] = started(shadowApp.getAllStartedServices(), LorraTroNotificationPreCheckService.class)) != null);
        // Builds the service with that intent and gives it a single start command, with start id
        // 1.
        Robolectric.buildService(LorraTroNotificationPreCheckService.class, precheck[0]).create().startCommand(0, 1);
        Intent prompt = null;
        // Takes the started activities in order until a LorraTroNotificationActivity intent turns
        // up; intents before it are consumed and dropped.
        for (Intent i = shadowApp.getNextStartedActivity(); i != null && prompt == null; i = shadowApp.getNextStartedActivity()) {
            prompt = started(java.util.Collections.singletonList(i), LorraTroNotificationActivity.class);
        }
        assertNotNull("the announced web app is not offered", prompt);

        Robolectric.buildActivity(LorraTroNotificationActivity.class, prompt).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest AlertDialog is the prompt, and its title is the web app's name from
        // openWebApp.
        assertEquals("Quiz", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button and then idling runs the open path before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://127.0.0.1/quiz", app.getWebAppController().currentWebAppInfo.getUrl());
        // The next started activity after the prompt is the launcher, with EXTRA_NEXT_FUNCTION
        // naming the lorratro function.
        Intent launcher = shadowApp.getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("service:sony.com:tvsideview:lorratro", launcher.getStringExtra("EXTRA_NEXT_FUNCTION"));
    }

    @Test
    public void theLauncherOpenedForAWebAppWithNoTvRegisteredStillOpens() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("EXTRA_NEXT_FUNCTION", "service:sony.com:tvsideview:lorratro");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        assertFalse(launcher.isFinishing());
    }

    /**
     * Intents with no component are skipped, and a match compares class names only. Returns the
     * first match, or null.
     */
    private static Intent started(java.util.List<Intent> intents, Class<?> component) {
        for (Intent i : intents) {
            if (i.getComponent() != null && component.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
