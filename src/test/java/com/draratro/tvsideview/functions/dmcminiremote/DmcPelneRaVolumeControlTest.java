/*
 * Runs the mini remote's volume control under Robolectric. The test binds a
 * LoopbackControlPoint.Service where the app would bind UpnpServiceCp, initializes the app's
 * DmcPelneRaManager and drains the main looper. It then toggles the control twice: after the first
 * toggle the control is shown and visible, and after the second it is hidden, gone and has no
 * children. The manager's initialize and release bracket the whole test.
 */
package com.draratro.tvsideview.functions.dmcminiremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.TvSideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jp.co.prirolix.upnp.LoopbackControlPoint;

/** The mini remote's volume control shown and hidden by its toggle. */
@RunWith(RobolectricTestRunner.class)
public class DmcPelneRaVolumeControlTest {

    /** A second toggle while the control is shown fades it out, and it stays hidden. */
    @Test
    public void toggleWhileShownHidesTheControl() {
        // As on the mini remote's show, the renderer manager is ready before the control shows.
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // Registers LoopbackControlPoint.Devices under DmsProvider's authority, so the app's
        // content queries against that authority reach it.
        Robolectric.setupContentProvider(LoopbackControlPoint.Devices.class, DmsProvider.AUTHORITY);
        // Robolectric returns this service whenever the app binds UpnpServiceCp, so initialize
        // below connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpnpServiceCp.class), new LoopbackControlPoint.Service());
        app.getDmcPelneRaManager().initialize();
        // Delivers the queued main-thread work, the service connection callback among it, before
        // the control is built.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The control is built from code with no attribute set and then made the activity's
        // content, so it is attached to a window.
        DmcPelneRaVolumeControl control = new DmcPelneRaVolumeControl(activity, null);
        activity.setContentView(control);

        control.toggle();
        // idleFor moves the paused main looper's clock on by one second and runs whatever falls
        // due, so any timed steps of showing have finished before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(control.isControlShown());
        assertEquals(View.VISIBLE, control.getVisibility());

        control.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(control.isControlShown());
        assertEquals(View.GONE, control.getVisibility());
        // Besides being gone, the hidden control has dropped all of its child views.
        assertEquals(0, control.getChildCount());
        app.getDmcPelneRaManager().release();
    }
}
