/*
 * Checks that asking for the removal confirmation from a worker thread, once the activity's window
 * refuses new windows, ends in exactly one cancel callback. The GoneWindow shadow makes addView
 * throw while its static flag is set. The test sets that flag only after the activity is built,
 * runs the request on a worker thread, and then drains the main looper before counting.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The removal confirmation asked for from a worker thread after the activity's window is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationDialogsTest {

    @Test
    @Config(shadows = ReservationDialogsTest.GoneWindow.class)
    public void aConfirmOnAGoneWindowAskedFromAWorkerReportsCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set after setup so the activity's own window is still added; only windows added later
        // throw.
        GoneWindow.gone = true;
        // A one-element array lets the anonymous callback change the count from inside the inner
        // class.
        final int[] cancelled = {0};
        final ReservationDialogs.DialogCallback callback = new ReservationDialogs.DialogCallback() {
            @Override
            public void onConfirmed() {
            }

            @Override
            public void onCancelled() {
                cancelled[0]++;
            }
        };

        Thread worker = new Thread(() -> ReservationDialogs.showDeviceDialog("BD", activity, callback));
        worker.start();
        // Joining first means anything the worker queued on the main looper is already there when
        // idle runs.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, cancelled[0]);
    }

    /** The window manager, which once the activity's window is gone refuses new windows. */
    @Implements(WindowManagerImpl.class)
    public static class GoneWindow extends ShadowWindowManagerImpl {
        /**
         * Static because Robolectric creates the shadow instances itself, so the test can reach
         * only the class.
         */
        static boolean gone;

        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (gone) {
                // This is the exception Android raises when a window's token is no longer valid.
                throw new WindowManager.BadTokenException("Unable to add window -- token null is not valid");
            }
            super.addView(view, params);
        }

        /**
         * Robolectric calls this between tests, so the flag does not carry over into other tests.
         */
        @org.robolectric.annotation.Resetter
        public static void reset() {
            gone = false;
            ShadowWindowManagerImpl.reset();
        }
    }
}
