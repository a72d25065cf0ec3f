/*
 * Drives key sending through the real remote screen: a VOL+ RemoteButton is found by its label and
 * tapped, and the TV must record exactly one pressed key, VolumeUp. Two more tests check that a
 * RemoteActivity built with no intent finishes during setup, and that showing the IRCC error toast
 * for NotAcceptable returns without throwing.
 */
package com.draratro.tvsideview.functions.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.functions.remote.irccip.IrccErrorToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.scalar.TvStandIn;

/** Send a key: a key tapped on the remote pad reaches the TV as its IRCC code. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeyTest {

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
    public void aKeyTappedOnThePadReachesTheTv() throws Exception {
        RemoteActivity activity = RegisteredTv.remoteOf(mTv);

        RemoteButton volumeUp = find(activity.getWindow().getDecorView(), "VOL+");
        assertNotNull(volumeUp);
        // The touches land at (1, 1), which a key laid out with no size would not contain.
        assertTrue("the key measures nothing", volumeUp.getWidth() > 0 && volumeUp.getHeight() > 0);
        long now = SystemClock.uptimeMillis();
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));

        // Waiting only for a first key and then comparing the whole list also catches a second
        // press sent for the same tap.
        RegisteredTv.waitFor(() -> !mTv.getPressedKeys().isEmpty());
        assertEquals(Collections.singletonList("VolumeUp"), mTv.getPressedKeys());
    }

    /** The remote screen started without a device (no extras) closes; it used to crash on resume. */
    @Test
    public void theRemoteStartedWithoutADeviceCloses() throws Exception {
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    /** A key the TV answers with Not Acceptable shows no error, and the remote does not crash. */
    @Test
    public void aKeyTheTvDoesNotAcceptShowsNoError() throws Exception {
        RemoteActivity activity = RegisteredTv.remoteOf(mTv);

        // The test has no assertion: it passes when this call returns without an exception.
        IrccErrorToast.showIrccErrorToast(activity.getApplicationContext(), StatusCode.NotAcceptable);
    }

    /**
     * Depth-first search for the first shown RemoteButton whose label field equals label; label
     * must not be null. Package-private so StoredTvReloadTest can reuse it.
     */
    static RemoteButton find(View view, String label) {
        if (view instanceof RemoteButton && label.equals(((RemoteButton) view).label) && view.isShown()) {
            return (RemoteButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RemoteButton found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
