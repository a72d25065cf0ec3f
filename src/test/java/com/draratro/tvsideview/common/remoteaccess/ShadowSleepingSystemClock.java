package com.draratro.tvsideview.common.remoteaccess;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a device: the calling thread sleeps for the time asked. Robolectric's
 * clock returns at once (it only moves its clock on), so RAManager's wait for its engine
 * connection (waitForStableState, with its timeout thread) would end before the engine is bound.
 */
@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
