/*
 * Feeds RenderingEventParser hand-built LastChange XML and checks what it reports. A
 * TransportState sets the AVTransport change flag and maps to a DmrAvtStateData.AvtStatus, with
 * NO_MEDIA_PRESENT mapping to STOPPED. A Master Volume sets the RenderingControl flag and the
 * volume.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The renderer's LastChange events, as the mini remote's DmrPlayerController reads them. */
@RunWith(RobolectricTestRunner.class)
public class RenderingEventParserTest {

    /**
     * Wraps body in an Event in the AVTransport namespace with InstanceID 0. The Volume test
     * reuses this same namespace.
     */
    private static String event(String body) {
        return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">" + body
                + "</InstanceID></Event>";
    }

    @Test
    public void transportStateOfTheRendererIsRead() {
        RenderingEventParser parser = new RenderingEventParser();
        assertTrue(parser.parseString(event("<TransportState val=\"PAUSED_PLAYBACK\"/>")));
        assertTrue(parser.isAvtChanged());
        // An event that carries only a transport state leaves the RenderingControl flag false.
        assertFalse(parser.isRcsChanged());
        assertEquals(DmrAvtStateData.AvtStatus.PAUSED_PLAYBACK, parser.getAvtState().status);
    }

    @Test
    public void aRendererWithNoMediaIsNotTakenAsPlaying() {
        RenderingEventParser parser = new RenderingEventParser();
        assertTrue(parser.parseString(event("<TransportState val=\"NO_MEDIA_PRESENT\"/>")));
        assertEquals(DmrAvtStateData.AvtStatus.STOPPED, parser.getAvtState().status);
    }

    @Test
    public void volumeChangeIsReportedAsRenderingControl() {
        RenderingEventParser parser = new RenderingEventParser();
        // The volume is taken from the val attribute as an integer, here 12.
        assertTrue(parser.parseString(event("<Volume channel=\"Master\" val=\"12\"/>")));
        assertTrue(parser.isRcsChanged());
        assertEquals(12, parser.getRcsState().getVolume());
    }
}
