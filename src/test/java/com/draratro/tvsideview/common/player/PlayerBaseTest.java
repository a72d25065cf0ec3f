package com.draratro.tvsideview.common.player;

import static org.junit.Assert.assertTrue;

import com.draratro.tvsideview.TvSideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A player built while the phone is on its mobile network finds that network usable. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBaseTest {

    @Test
    public void theMobileNetworkThePlayerStartedOnIsUsable() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // (the phone's active network is its mobile data, as Robolectric has it by default)
        assertTrue(new StreamingPlayer(app).isNetworkUsable());
    }
}
