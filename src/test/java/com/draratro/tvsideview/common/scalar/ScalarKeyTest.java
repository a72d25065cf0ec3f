/*
 * Checks when ScalarClient lets a key press reach the TV that mTv serves. That server starts
 * before each test and stops after it. One test records the status of each send through a
 * listener: a key the TV lacks, and a key sent after disconnect, each report a status and never
 * reach the TV. The other test checks that a key the TV has is reported sent.
 */
package com.draratro.tvsideview.common.scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.ircc.IrccResult;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.scalar.TvStandIn;

/** A key is sent only while the TV is connected and has the key; otherwise the listeners hear why. */
@RunWith(RobolectricTestRunner.class)
public class ScalarKeyTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own server.
     */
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
    public void aKeyTheTvLacksOrOneSentAfterDisconnectDoesNotGoOut() throws Exception {
        DeviceRecord tv = RegisteredTv.found(mTv);
        ScalarClient client = ((TvSideView) RuntimeEnvironment.getApplication()).getRemoteClientManager().getScalarClient(tv.getUuid());
        List<StatusCode> heard = new ArrayList<>();
        // The listener records statuses in the order they arrive, which the assertion below
        // compares as a list.
        client.addListener((IrccResult result) -> heard.add(result.status));

        client.sendKey("Netflix", Control.HIT, 1);
        client.disconnect();
        client.sendKey("VolumeUp", Control.HIT, 1);

        // This is asserted with no wait, so both sends must report before they return: the missing
        // key as ApplicationException and the send after disconnect as Unknown.
        assertEquals(Arrays.asList(StatusCode.ApplicationException, StatusCode.Unknown), heard);
        // Gives any request that did go out 300 ms to reach the TV before its pressed-key list is
        // checked as empty.
        Thread.sleep(300);
        assertTrue(mTv.getPressedKeys().isEmpty());
    }

    @Test
    public void aKeyTheTvHasIsReportedSent() throws Exception {
        DeviceRecord tv = RegisteredTv.found(mTv);
        ScalarClient client = ((TvSideView) RuntimeEnvironment.getApplication()).getRemoteClientManager().getScalarClient(tv.getUuid());

        assertTrue(client.sendKey("VolumeUp", Control.HIT, 1));
    }
}
