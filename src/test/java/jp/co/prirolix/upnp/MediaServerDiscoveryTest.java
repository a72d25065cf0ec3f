/*
 * Reads the media server's description from the location in the system property, checks its name,
 * UDN and device type, then fetches the SCPD of its first service and checks which
 * ContentDirectory actions ServiceBaseInfo reports. The server from MediaServerStandIn is started
 * before each test and stopped after, so the location reached belongs to that server.
 */
package jp.co.prirolix.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.dlna.MediaServerStandIn;

/** Discover a server: its description and ContentDirectory, from the location the setting gives. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerDiscoveryTest {

    private final MediaServerStandIn mServer = new MediaServerStandIn();

    @Before
    public void setUp() throws Exception {
        // location() reads a system property, so the test depends on that property pointing at
        // this server when the test runs.
        mServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    @Test
    public void serverAtTheLocationIsAMediaServerWithABrowsableContentDirectory() throws Exception {
        String location = UpnpLoopbackClient.location();
        MediaServerInfo info = new MediaServerInfo(UpnpLoopbackClient.get(location), location);

        assertEquals(MediaServerStandIn.FRIENDLY_NAME, info.getValue("friendlyName", 0));
        assertEquals(MediaServerStandIn.UDN, info.getValue("UDN", 0));
        assertEquals("urn:schemas-upnp-org:device:MediaServer:1", info.getValue("deviceType", 0));

        // Index 0 is the description's first service, which this test expects to be
        // ContentDirectory.
        String serviceType = info.getValue("serviceType", 0);
        // The SCPD URL is built like a control URL: URLBase without its trailing slash, then the
        // service's SCPDURL.
        String scpdUrl = info.getValue("URLBase", 0).replaceAll("/$", "") + info.getValue("SCPDURL", 0);
        ServiceBaseInfo cds = new ServiceBaseInfo(UpnpLoopbackClient.get(scpdUrl), serviceType);
        assertEquals(ServiceBaseInfo.SERVICE_TYPE_CDS, cds.getServiceType());
        // Supported actions come from the action list in the SCPD: Browse is listed, CreateObject
        // is not.
        assertTrue(cds.isSupportedAction("Browse"));
        assertFalse(cds.isSupportedAction("CreateObject"));
    }
}
