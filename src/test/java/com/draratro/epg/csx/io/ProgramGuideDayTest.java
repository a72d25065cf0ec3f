/*
 * Checks loading one day of programs from an EPG service through Csx and the programs list call of
 * Epg. setUp starts the local HTTPS service mService and installs its client SSL context as the
 * process-wide default socket factory, so HttpsURLConnection accepts it. It also points the static
 * uri, key and channel hash id of Csx at that service. tearDown clears those statics and restores
 * the saved factory before stopping the service. Each test asks for one channel list between
 * DAY_START and 24 hours later, then checks the count, channel, timing and content, or that a
 * refused key throws EpgException.
 */
package com.draratro.epg.csx.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.draratro.epg.Epg;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.epg.EpgServiceStandIn;

/** Load a day's program guide for a channel list from the EPG service. */
@RunWith(RobolectricTestRunner.class)
public class ProgramGuideDayTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000; the L suffix makes later sums with
     * DAY_START long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /** 2026-03-02T00:00:00Z */
    private static final long DAY_START = 1772409600000L;

    private final EpgServiceStandIn mService = new EpgServiceStandIn();
    private SSLSocketFactory mDefaultFactory;

    @Before
    public void setUp() throws Exception {
        mService.start();
        // Saved because the setter below replaces the default for the whole process; tearDown puts
        // it back.
        mDefaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(mService.clientContext().getSocketFactory());
        Csx.uri(mService.uri());
        Csx.key(EpgServiceStandIn.KEY);
        Csx.channelHashId(EpgServiceStandIn.CHANNEL_HASH_ID);
    }

    @After
    public void tearDown() {
        // The Csx settings are static, so they are reset here to keep them from reaching other
        // tests.
        Csx.uri("");
        Csx.key("");
        Csx.channelHashId(null);
        HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultFactory);
        mService.stop();
    }

    private ProgramFeed loadDay(List<Channel> channels) throws EpgException {
        Epg epg = Csx.build("client", "tag");
        // The day runs from DAY_START to DAY_START + 24 × 3,600,000 = DAY_START + 86,400,000 ms.
        // The checks below treat the start as included and the end as excluded.
        Pair<Date, Date> day = new Pair<Date, Date>(new Date(DAY_START), new Date(DAY_START + 24 * HOUR));
        return epg.programs().list(channels, day).execute();
    }

    @Test
    public void dayOfProgramsForTheChannelList() throws Exception {
        Channel one = new Channel("101", "One", "1", null);
        Channel two = new Channel("102", "Two", "2", null);

        ProgramFeed feed = loadDay(Arrays.asList(one, two));

        // the service holds 3 channels under the hash; only those of the list are kept
        assertEquals(48, feed.programs().size());
        // This is an identity comparison: each program must refer to one of the two Channel
        // objects passed in.
        for (Program program : feed.programs()) {
            assertTrue(program.channel() == one || program.channel() == two);
            Airing airing = program.airings().get(0);
            assertTrue(airing.startTime() >= DAY_START && airing.startTime() < DAY_START + 24 * HOUR);
            // Every airing lasts exactly one HOUR, so 24 programs fill each channel's day; with
            // two channels that gives the 48 expected above.
            assertEquals(HOUR, airing.endTime() - airing.startTime());
        }
        // The first program is channel 101's airing at DAY_START, so the feed lists the first
        // channel of the list first, starting from the beginning of the day.
        Program first = feed.programs().get(0);
        assertEquals("Channel 101 at 00:00", first.title());
        assertEquals(DAY_START, first.airings().get(0).startTime());
        assertEquals("The 00:00 program of channel 101", first.description());
        assertEquals("News", first.genres().get(0).name());
        assertTrue(first.hasImage(0));
    }

    @Test
    public void channelWithoutScoresStillLoads() throws Exception {
        // A Channel built from its id alone still yields a full day of 24 hourly programs.
        ProgramFeed feed = loadDay(Arrays.asList(new Channel("103")));

        assertEquals(24, feed.programs().size());
        assertEquals("Channel 103 at 00:00", feed.programs().get(0).title());
    }

    @Test
    public void refusedKeyFailsTheLoad() throws Exception {
        // This overrides the key set in setUp, and tearDown resets it. The service refuses this
        // key, so the load must throw EpgException instead of returning a feed.
        Csx.key("another-key");
        try {
            loadDay(Arrays.asList(new Channel("101")));
            fail("a refused request gives no feed");
        } catch (EpgException expected) {
            // the service answered 403
        }
    }
}
