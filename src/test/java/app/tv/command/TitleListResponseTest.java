/*
 * Parses a canned X_Browse SOAP reply into a TitleListResponse and checks the envelope counters
 * and the items decoded from the entity-escaped Result document. The second item's
 * scheduledChannelID has no attributes, which covers the path where its parts default.
 */
package app.tv.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.recording5.RecordingInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A recorder's title list: counts come from the envelope, each item from the escaped Result
 * document, with the parts of the scheduledChannelID attributes and its text.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleListResponseTest {

    /**
     * NumberReturned 2, TotalMatches 5 and UpdateID 9 are all distinct, so a counter read into the
     * wrong field would fail its assertion.
     */
    private static final String REPLY = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_BrowseResponse xmlns:u=\"urn:schemas-xsrs-org:service:X_ScheduledRecording:2\">"
            + "<Result>&lt;items&gt;&lt;item id=\"T7\"&gt;&lt;title&gt;News&lt;/title&gt;"
            + "&lt;scheduledChannelID broadcastingType=\"3\" channelType=\"1\" branchNum=\"2\"&gt;0x0400&lt;/scheduledChannelID&gt;"
            + "&lt;titleProtectFlag&gt;1&lt;/titleProtectFlag&gt;&lt;/item&gt;"
            + "&lt;item id=\"T8\"&gt;&lt;scheduledChannelID&gt;0x0500&lt;/scheduledChannelID&gt;&lt;/item&gt;&lt;/items&gt;</Result>"
            + "<NumberReturned>2</NumberReturned><TotalMatches>5</TotalMatches><UpdateID>9</UpdateID>"
            + "</u:X_BrowseResponse></s:Body></s:Envelope>";

    @Test
    public void itemsAndChannelPartsAreRead() {
        TitleListResponse response = new TitleListResponse(false);

        // parseResponse reports success as true; the reply literal is handed over as its UTF-8
        // bytes.
        assertTrue(response.parseResponse(new ByteArrayInputStream(REPLY.getBytes(StandardCharsets.UTF_8))));

        assertEquals(2, response.info.numberReturned);
        assertEquals(5, response.info.totalMatches);
        assertEquals(9, response.info.updateId);
        assertEquals(2, response.info.items.size());

        RecordingInfo first = response.info.items.get(0);
        // The item's id attribute, T7, is what the title getter returns, not the text of the title
        // element.
        assertEquals("T7", first.getTitle());
        // broadcastingType 3, channelType 1 and branchNum 2 come back through getDuration, getSize
        // and getStartTime, in that order.
        assertEquals(3, first.getDuration());
        assertEquals(1, first.getSize());
        assertEquals(2, first.getStartTime());
        // The element text 0x0400 is kept as a string, not parsed as a number.
        assertEquals("0x0400", first.getCategory());
        assertTrue(first.isHd());

        // A channel element without attributes leaves the three parts at 0.
        RecordingInfo second = response.info.items.get(1);
        assertEquals("T8", second.getTitle());
        assertEquals(0, second.getDuration());
        assertEquals(0, second.getSize());
        assertEquals(0, second.getStartTime());
    }
}
