package com.draratro.tvsideview.widget.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.remote.RemoteActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.scalar.TvStandIn;

/**
 * A widget that sends a remote key: the widget's volume-up request, broadcast to the manifest's
 * widget receiver, is run by the widget service and reaches the registered TV as its IRCC key.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteWidgetKeyTest {

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
    }

    @Test
    public void widgetVolumeUpReachesTheTv() throws Exception {
        RegisteredTv.found(mTv);

        runWidgetRequest(Command.VOL_UP_HIT);

        RegisteredTv.waitFor(() -> !mTv.getPressedKeys().isEmpty());
        assertEquals(Collections.singletonList("VolumeUp"), mTv.getPressedKeys());
    }

    /** The widget's remote button is no key: it opens the remote screen for the TV under control. */
    @Test
    public void widgetRunRemoteOpensTheRemoteScreen() throws Exception {
        DeviceRecord tv = RegisteredTv.found(mTv);
        Application app = RuntimeEnvironment.getApplication();

        runWidgetRequest(Command.RUN_REMOTE);

        RegisteredTv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tv.getUuid(), opened.getStringExtra("EXTRA_UUID"));
        assertTrue(mTv.getPressedKeys().isEmpty());
    }

    /** The request, addressed to the widget receiver as the watch service addresses it; the receiver
     * hands it to the widget service, which the system then starts. */
    private static void runWidgetRequest(Command command) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent(app, RemoteWidgetProvider.class).setAction(RemoteWidgetProvider.WIDGET_ACTION_NAME);
        command.set(request);

        app.sendBroadcast(request);
        shadowOf(Looper.getMainLooper()).idle();

        // Other services the app started (the TV's connection may start one late) are passed over.
        Intent job = shadowOf(app).getNextStartedService();
        while (job != null && !RemoteWidgetService.class.getName().equals(job.getComponent().getClassName())) {
            job = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the widget request did not start the widget service", job);
        Robolectric.buildService(RemoteWidgetService.class, job).create().startCommand(0, 1);
    }
}
