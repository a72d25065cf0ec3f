package com.draratro.tvsideview.functions.epg.detail;

import static org.junit.Assert.assertEquals;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceTextView;
import com.draratro.tvsideview.functions.recording.reservation.ReservationFunctionTest;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.scalar.TvStandIn;

/**
 * Play on the TV: on the detail of a program on air (opened as the guide opens it) with the
 * registered TV as its device, Play tunes the TV to the program's channel by the channel's URI
 * (avContent's setPlayContent), and the TV shows that channel. The detail's device choice lists the
 * TV once.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayOnTvTest {

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        // the TV shows another channel than the program's, and receives the program's
        mTv.watch("tv:isdbt?trip=32736.32736.1040&srvName=Channel%202", "Channel 2");
        mTv.receive(ReservationFunctionTest.CHANNEL_URI, "011", "Channel 1");
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
    }

    @Test
    public void playOnTheDetailTunesTheTvToTheProgramsChannel() throws Exception {
        DetailActivity detail = ReservationFunctionTest.detailOnAir(mTv);
        SelectDeviceTextView devices = detail.findViewById(R.id.detail_transfer_device_spinner);
        assertEquals(1, devices.getDeviceNum());

        detail.findViewById(R.id.detail_header_play).performClick();

        RegisteredTv.waitFor(() -> "Channel 1".equals(mTv.getShowing()));
    }
}
