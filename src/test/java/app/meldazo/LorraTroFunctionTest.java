/*
 * A Robolectric test of the launcher's broadcast link function against a TvStandIn started before
 * the test and stopped after it. The TV is registered, found and saved as the guide's last device.
 * Launching the function then starts a settings-detail activity, which the test builds from the
 * recorded intent. After the TV is announced, the test waits for the web app controller to take
 * the TV's id. The TV then opens a web app. The test runs the pre-check service and the prompt
 * activity that follow, since Robolectric only records those starts, and confirms the prompt.
 * Finally it checks the page's web view.
 */
package app.meldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.content.DialogInterface;
import android.view.View;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.lorratro.LorraTroNotificationActivity;
import com.draratro.tvsideview.functions.lorratro.LorraTroNotificationPreCheckService;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import app.epg2.GuideFunctionTest;
import standin.scalar.TvStandIn;

/**
 * The launcher's broadcast link function: its screen connects to the registered TV, and the web
 * app the TV then opens (once the user says yes to it) shows in the screen's page.
 */
@RunWith(RobolectricTestRunner.class)
public class LorraTroFunctionTest {

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        // The function is offered before start, so it is in place once the TV answers.
        mTv.offerLorraTro();
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
    }

    @Test
    public void theWebAppTheTvOpensShowsOnTheBroadcastLinkScreen() throws Exception {
        // Registers NoRenderers under DmsProvider's authority, so content queries to that
        // authority reach it during the test.
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        DeviceRecord tv = RegisteredTv.found(mTv);
        // the TV is the one last used in the guide
        new LastControlDeviceStore(RuntimeEnvironment.getApplication()).saveDeviceForType(tv.getUuid(), LastControlDeviceStore.TYPE_EPG);
        // setup() takes the activity through create, start and resume.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        launcher.launchFunction("service:sony.com:tvsideview:lorratro", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the first activity start the launcher recorded, which launching the function
        // produced.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsDetailedActivity.class.getName(), next.getComponent().getClassName());
        SettingsDetailedActivity screen = Robolectric.buildActivity(SettingsDetailedActivity.class, next).setup().get();
        // the screen looks for the TV on the network, and discovery finds it
        RegisteredTv.announce(mTv);

        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // waitFor polls the condition until it holds, once discovery lets the controller bind to
        // the registered TV.
        RegisteredTv.waitFor(() -> tv.getUuid().equals(app.getWebAppController().getDeviceId()));

        // the TV opens a web app; the app asks whether to show it, and yes shows it on the screen
        mTv.openWebApp("http://127.0.0.1/quiz", "Quiz", "Answer along with the show");
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] precheck = new Intent[1];
        RegisteredTv.waitFor(() -> (precheck[0] = started(shadowOf(app).getAllStartedServices(), LorraTroNotificationPreCheckService.class)) != null);
        // The service is built from the recorded intent and given one start with flags 0 and
        // startId 1.
        Robolectric.buildService(LorraTroNotificationPreCheckService.class, precheck[0]).create().startCommand(0, 1);
        Intent prompt = null;
        // Pops the application's recorded activity starts one at a time until the prompt's intent
        // is found. Starts passed over are discarded, and prompt stays null if none matches.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && prompt == null; i = shadowOf(app).getNextStartedActivity()) {
            prompt = started(Collections.singletonList(i), LorraTroNotificationActivity.class);
        }
        Robolectric.buildActivity(LorraTroNotificationActivity.class, prompt).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = screen.findViewById(R.id.broadcast_link_web);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The loaded URL is the web app's address with a host-params query appended.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1/quiz?host-params="));
    }

    /**
     * Returns the first intent whose explicit component has this class name. Intents without a
     * component are skipped, and the result is null when none matches.
     */
    private static Intent started(List<Intent> intents, Class<?> component) {
        for (Intent i : intents) {
            if (i.getComponent() != null && component.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
