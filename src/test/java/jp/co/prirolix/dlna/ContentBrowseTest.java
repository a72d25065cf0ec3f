/*
 * Starts a MediaServerStandIn around each test and sends it a Browse request for the root
 * container through UpnpLoopbackClient. The result text is parsed into a ContentContainer, and the
 * folder's id, parent, title, class, child count, restricted flag and UDN are checked.
 */
package jp.co.prirolix.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prirolix.upnp.UpnpLoopbackClient;
import jp.co.prirolix.upnp.cds.BrowseRequest;
import standin.dlna.MediaServerStandIn;

/** Browse a folder of the media server and read its child folder. */
@RunWith(RobolectricTestRunner.class)
public class ContentBrowseTest {

    /**
     * A fresh server for each test instance, started in setUp and stopped in tearDown.
     */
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
    public void browsingTheRootGivesTheVideosFolderWithItsChildCount() throws Exception {
        // Only the object id is set, so the browse flag stays at BrowseRequest's default.
        BrowseRequest request = new BrowseRequest("Browse");
        request.setObjectId(BrowseRequest.ROOT_CONTAINER_ID);
        String result = UpnpLoopbackClient.browse(UpnpLoopbackClient.contentDirectoryControlUrl(), request);

        // The UDN passed in here is the one the parsed folder returns from getUdn.
        ContentContainer folder = new ContentContainer(MediaServerStandIn.UDN, result);

        assertEquals("1", folder.getId());
        // In the UPnP content directory the root's id is "0", so parent "0" places this folder
        // directly under the root.
        assertEquals("0", folder.getParentId());
        assertEquals("Videos", folder.getTitle());
        assertEquals("object.container.storageFolder", folder.getUpnpClass());
        // The child count of 2 comes from the server's reply about this folder, not from browsing
        // into it.
        assertEquals(2, folder.getChildCount());
        assertTrue(folder.getRestricted());
        assertEquals(MediaServerStandIn.UDN, folder.getUdn());
    }
}
