/*
 * Checks the free cursor tab end to end against a running RDIS daemon and a TvStandIn that
 * advertises the daemon's port. The remote is opened and the FREE tab clicked. Once the pad is
 * shown and the RemoteManager's RDIS client reports CONNECTED, a tap on the pad must reach the
 * daemon as two mouse events. A second test starts a TV that is never given a daemon port and
 * checks that no FREE tab is built.
 */
package com.draratro.tvsideview.functions.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.remote.freepad.FreePadZone;
import com.draratro.tvsideview.functions.remote.rdis.RdisClientBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.rdis.RdisDaemonStandIn;
import standin.scalar.TvStandIn;

/**
 * Move the TV's cursor: the remote's free cursor tab shows the touch pad, and a tap on it reaches
 * the TV's RDIS daemon as a press and a release of the cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCursorTest {

    private final TvStandIn mTv = new TvStandIn();
    private final RdisDaemonStandIn mRdis = new RdisDaemonStandIn("0000");

    @Before
    public void setUp() throws Exception {
        // The daemon starts first so that its port can be handed to the TV before the TV starts
        // serving its description.
        mRdis.start();
        mTv.offerRdis(mRdis.getPort());
        mTv.start();
    }

    @After
    public void tearDown() throws Exception {
        mTv.stop();
        mRdis.stop();
    }

    @Test
    public void aTapOnTheTouchPadReachesTheTv() throws Exception {
        RemoteActivity activity = RegisteredTv.remoteOf(mTv);

        for (RemoteTabLayout.TabImageView tab : activity.remoteLayout.tabLayout.tabViews) {
            if (tab.getType() == RemoteTabLayout.TabType.FREE) {
                tab.performClick();
            }
        }
        // The pad appears on the main looper after the tab click, and find accepts only a shown
        // FreePadZone, so this waits for it.
        RegisteredTv.waitFor(() -> find(activity.getWindow().getDecorView()) != null);
        FreePadZone pad = find(activity.getWindow().getDecorView());
        RdisClientBase cursor = RemoteManager.getRemoteManager(activity).getRdisClient();
        // Checked before the wait, since a null client would make the wait's condition throw.
        assertNotNull(cursor);
        RegisteredTv.waitFor(() -> cursor.getStatus() == RdisClientBase.RdisStatus.CONNECTED);

        View touchArea = pad.findViewById(R.id.touchpad_main);
        long now = SystemClock.uptimeMillis();
        touchArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up share the down time and the point (10, 10), and the up comes 50 ms later: a
        // tap with no movement.
        touchArea.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        RegisteredTv.waitFor(() -> mRdis.getMouseEvents().size() >= 2);
        // Index 0 of each event is compared exactly (delta 0): 0 for the first event, the press,
        // then 1 for the release; events after the second are not checked.
        assertEquals(0f, mRdis.getMouseEvents().get(0)[0], 0f);
        assertEquals(1f, mRdis.getMouseEvents().get(1)[0], 0f);
    }

    /** A TV whose description names no RDIS daemon takes no cursor input: the remote has no free cursor tab. */
    @Test
    public void aTvWithoutRdisHasNoFreeCursorTab() throws Exception {
        mTv.stop();
        TvStandIn plain = new TvStandIn();
        plain.start();
        try {
            RemoteActivity activity = RegisteredTv.remoteOf(plain);

            // Guards the loop below, which would pass on an empty tab list.
            assertFalse(activity.remoteLayout.tabLayout.tabViews.isEmpty());
            for (RemoteTabLayout.TabImageView tab : activity.remoteLayout.tabLayout.tabViews) {
                assertNotEquals(RemoteTabLayout.TabType.FREE, tab.getType());
            }
        } finally {
            plain.stop();
        }
    }

    /**
     * Depth-first, in child order; returns the first FreePadZone that is shown, or null when none
     * is.
     */
    private static FreePadZone find(View view) {
        if (view instanceof FreePadZone && view.isShown()) {
            return (FreePadZone) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FreePadZone found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
