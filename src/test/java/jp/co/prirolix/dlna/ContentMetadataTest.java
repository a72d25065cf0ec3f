/*
 * Browses object 11's metadata with filter "*" from the media server started around each test, and
 * parses the reply as a ContentVideoItem. It checks the item's fields, its single resource, the
 * fields of the resource's protocolInfo, and that no target resource is chosen yet.
 */
package jp.co.prirolix.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prirolix.upnp.UpnpLoopbackClient;
import jp.co.prirolix.upnp.cds.BrowseFlag;
import jp.co.prirolix.upnp.cds.BrowseRequest;
import standin.dlna.MediaServerStandIn;

/** Read an item's metadata: title, class, genre and its resource's protocolInfo, size and duration. */
@RunWith(RobolectricTestRunner.class)
public class ContentMetadataTest {

    private final MediaServerStandIn mServer = new MediaServerStandIn();

    @Before
    public void setUp() throws Exception {
        mServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    @Test
    public void metadataOfAVideoItemNamesItsResourceAndFormat() throws Exception {
        BrowseRequest request = new BrowseRequest("Browse");
        request.setObjectId("11");
        request.setBrowseFlag(BrowseFlag.BROWSE_METADATA);
        // In UPnP the filter "*" asks for every property, so optional ones such as genre, size,
        // resolution and duration come back in the reply.
        request.setFilter("*");
        String result = UpnpLoopbackClient.browse(UpnpLoopbackClient.contentDirectoryControlUrl(), request);

        ContentVideoItem item = new ContentVideoItem(MediaServerStandIn.UDN, result);

        assertEquals("11", item.getId());
        assertEquals("Stand-in video 11", item.getTitle());
        assertEquals("object.item.videoItem", item.getUpnpClass());
        assertEquals("Documentary", item.getGenre(0));
        assertEquals(1, item.getAllRes().size());

        Res res = item.getRes(0);
        // The resource URI is the server's base URL plus /media/11, so it depends on where this
        // server instance was started.
        assertEquals(mServer.getBaseUrl() + "/media/11", res.getUri().toString());
        assertEquals(4096L, res.getSize());
        assertEquals("352x288", res.getResolution());
        // The cleartext size is expected to be -1 for this resource, while getSize gives 4096.
        assertEquals(-1L, res.getCleartextSize());
        // protocolInfo has four colon-separated fields. The first is the transport protocol, the
        // third holds the MIME type, and the fourth carries the DLNA.ORG_PN profile read by
        // getPnParam.
        ProtocolInfo info = res.getProtocolInfo();
        assertEquals("http-get", info.getFirstField());
        assertEquals("video/mp4", info.getThirdField().getBaseType());
        assertEquals(MediaServerStandIn.PROFILE, info.getFourthField().getPnParam());
        // The duration is read back in milliseconds: 10000 is 10 seconds.
        assertEquals(10000L, res.getDuration().getTimeMillis());
        // No target resource exists until setTargetRes is called, so right after parsing it is
        // null.
        assertNull(item.getTargetRes());
    }
}
